/*
 * Connects the pharmacy marketing onboarding page's two buttons to its handlers. The constructor
 * looks up the try and not-now buttons in the given root view and sends their clicks to
 * onTryClicked and onNotNowClicked through debouncing listeners. It keeps each button so that
 * unbind can detach it later. Both views are required, so a missing id makes the constructor fail.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowPharmacyMarketingFragment_ViewBinding implements Unbinder {
  private OnboardingFlowPharmacyMarketingFragment target;

  private View tryButtonView;

  private View notNowButtonView;

  public OnboardingFlowPharmacyMarketingFragment_ViewBinding(
      final OnboardingFlowPharmacyMarketingFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_pharmacy_marketing_try_button, "method 'onTryClicked'");
    tryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTryClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_pharmacy_marketing_not_now_button, "method 'onNotNowClicked'");
    notNowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNotNowClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners drops their captured reference to the fragment, so the buttons no
    // longer keep it alive.
    tryButtonView.setOnClickListener(null);
    tryButtonView = null;
    notNowButtonView.setOnClickListener(null);
    notNowButtonView = null;
  }
}
