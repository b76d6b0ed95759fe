/*
 * Binds OnboardingProfilePageGenderView to its layout with ButterKnife by finding the gender
 * spinner by id and assigning it to mGenderView, with no click handler. unbind clears that field
 * and throws IllegalStateException if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.HighlightSelectedSpinner;

public class OnboardingProfilePageGenderView_ViewBinding implements Unbinder {
  private OnboardingProfilePageGenderView target;

  @UiThread
  public OnboardingProfilePageGenderView_ViewBinding(OnboardingProfilePageGenderView target,
      View source) {
    this.target = target;

    // Fails with an exception if the id is missing or the view is not a HighlightSelectedSpinner.
    target.mGenderView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_gender_spinner, "field 'mGenderView'", HighlightSelectedSpinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingProfilePageGenderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGenderView = null;
  }
}
