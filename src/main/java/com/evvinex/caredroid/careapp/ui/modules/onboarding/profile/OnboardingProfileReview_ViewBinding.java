/*
 * Binds an OnboardingProfileReview to its layout by copying the subtitle view into the fragment's
 * mSubTitle field, and clears that field on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class OnboardingProfileReview_ViewBinding implements Unbinder {
  private OnboardingProfileReview target;

  public OnboardingProfileReview_ViewBinding(OnboardingProfileReview target, View source) {
    this.target = target;

    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_review_sub_title, "field 'mSubTitle'", SpannableTextView.class);
  }

  @Override
  public void unbind() {
    OnboardingProfileReview target = this.target;
    // A repeated unbind throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubTitle = null;
  }
}
