/*
 * Attaches debounced click listeners from the welcome fragment's two choice views to
 * onMyOwnClicked and onSomeoneElseClicked; no fields are bound. unbind removes both listeners and
 * drops the stored views, and calling it a second time throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowWelcomeFragment_ViewBinding implements Unbinder {
  private OnboardingFlowWelcomeFragment target;

  private View view7f0a05f8;

  private View view7f0a05fa;

  public OnboardingFlowWelcomeFragment_ViewBinding(final OnboardingFlowWelcomeFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_welcome_my_own, "method 'onMyOwnClicked'");
    // The view is stored so unbind can remove its listener later.
    view7f0a05f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyOwnClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_welcome_someone_else, "method 'onSomeoneElseClicked'");
    view7f0a05fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSomeoneElseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the views makes a repeated unbind fail fast at the check above.
    target = null;

    view7f0a05f8.setOnClickListener(null);
    view7f0a05f8 = null;
    view7f0a05fa.setOnClickListener(null);
    view7f0a05fa = null;
  }
}
