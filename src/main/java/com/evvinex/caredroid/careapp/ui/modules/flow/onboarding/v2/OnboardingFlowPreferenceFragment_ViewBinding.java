/*
 * Connects an onboarding preference fragment to its inflated layout. The constructor looks up the
 * button list and the explore button in the source view and stores the list on the fragment.
 * Explore taps are routed to the fragment's onExploreThisApp. unbind undoes both steps and may run
 * only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public final class OnboardingFlowPreferenceFragment_ViewBinding implements Unbinder {
  private OnboardingFlowPreferenceFragment target;

  private View viewSource;

  public OnboardingFlowPreferenceFragment_ViewBinding(final OnboardingFlowPreferenceFragment target, View source) {
    this.target = target;

    View view;
    target.buttonsList = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_preference_buttons, "field 'buttonsList'", StaticListView.class);
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_preference_button_explore_this_app, "method 'onExploreThisApp'");
    // The button is kept so that unbind can detach its listener, which otherwise keeps a reference
    // to the fragment.
    viewSource = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExploreThisApp();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingFlowPreferenceFragment target = this.target;
    // The first unbind nulls target, so a second call fails here instead of clearing fields on a
    // fragment that is already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonsList = null;

    viewSource.setOnClickListener(null);
    viewSource = null;
  }
}
