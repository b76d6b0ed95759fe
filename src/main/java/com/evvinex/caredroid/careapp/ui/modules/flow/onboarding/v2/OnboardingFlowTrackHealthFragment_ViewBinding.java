/*
 * Binds the track-health fragment's tracker ListView from the inflated view and clears it on
 * unbind. unbind may run once; a second call throws IllegalStateException because the target
 * reference was already cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class OnboardingFlowTrackHealthFragment_ViewBinding implements Unbinder {
  private OnboardingFlowTrackHealthFragment target;

  public OnboardingFlowTrackHealthFragment_ViewBinding(OnboardingFlowTrackHealthFragment target, View source) {
    this.target = target;

    target.mTrackersList = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_health_list, "field 'mTrackersList'", ListView.class);
  }

  @Override
  public void unbind() {
    OnboardingFlowTrackHealthFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrackersList = null;
  }
}
