/*
 * Connects OnboardingFlowTrackHealthFragment to its layout. The constructor finds the trackers
 * ListView by id and stores it in the fragment. unbind clears that field and forgets the fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowTrackHealthFragment_ViewBinding implements Unbinder {
  public OnboardingFlowTrackHealthFragment target;

  public OnboardingFlowTrackHealthFragment_ViewBinding(OnboardingFlowTrackHealthFragment target,
      View source) {
    this.target = target;

    // Throws if the id is missing from the source view or the view is not a ListView. The quoted
    // field name is used in that error.
    target.mTrackersList = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_health_list, "field 'mTrackersList'", ListView.class);
  }

  @Override public void unbind() {
    OnboardingFlowTrackHealthFragment target = this.target;
    // Only one unbind is allowed: target is set to null right after this check, so a second call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrackersList = null;
  }
}
