/*
 * Binds the pharmacy marketing page's root FrameLayout to the fragment's rootView field, and
 * unbind clears it; the layout must contain that id or binding fails.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class OnboardingFlowPharmacyMarketingFragment_ViewBinding implements Unbinder {
  public OnboardingFlowPharmacyMarketingFragment target;

  @UiThread
  public OnboardingFlowPharmacyMarketingFragment_ViewBinding(OnboardingFlowPharmacyMarketingFragment target,
      View source) {
    this.target = target;

    target.rootView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_pharmacy_marketing_root, "field 'rootView'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingFlowPharmacyMarketingFragment target = this.target;
    // Throws when unbind runs a second time, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
  }
}
