/*
 * Binds the preference page: the StaticListView of choice buttons goes to buttonsList, and the
 * explore-this-app button's clicks call onExploreThisApp through a debounced listener. unbind
 * clears the field and the listener, and a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public final class OnboardingFlowPreferenceFragment_ViewBinding implements Unbinder {
  public OnboardingFlowPreferenceFragment target;

  public View exploreButtonView;

  @UiThread
  public OnboardingFlowPreferenceFragment_ViewBinding(final OnboardingFlowPreferenceFragment target,
      View source) {
    this.target = target;

    target.buttonsList = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_preference_buttons, "field 'buttonsList'", StaticListView.class);
    View view;
    // The explore button is stored only in exploreButtonView, not on the fragment, so unbind can
    // detach its listener.
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_preference_button_explore_this_app, "method 'onExploreThisApp'");
    exploreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExploreThisApp();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnboardingFlowPreferenceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonsList = null;

    // Detaching the listener drops its reference to the fragment.
    exploreButtonView.setOnClickListener(null);
    exploreButtonView = null;
  }
}
