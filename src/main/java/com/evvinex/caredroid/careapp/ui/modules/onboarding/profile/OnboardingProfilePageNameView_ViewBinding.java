/*
 * Binds an OnboardingProfilePageNameView to its inflated layout: the constructor copies the title
 * view and the name edit view from the source view into the fragment's fields, and unbind later
 * clears them.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;

public class OnboardingProfilePageNameView_ViewBinding implements Unbinder {
  private OnboardingProfilePageNameView target;

  public OnboardingProfilePageNameView_ViewBinding(OnboardingProfilePageNameView target,
      View source) {
    this.target = target;

    // Each lookup requires the id to exist in the source view with a matching type.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_name_title, "field 'mTitleView'", TextView.class);
    target.mEditView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_name_edit, "field 'mEditView'", ClearEditText.class);
  }

  @Override
  public void unbind() {
    OnboardingProfilePageNameView target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mEditView = null;
  }
}
