/*
 * Connects the fragment's three view fields to views found in the source layout and routes clicks
 * on the remind-me-later view to onRemindMeLaterBtonClickAsked through a debouncing listener.
 * Every lookup is required and type-checked. unbind nulls the fields, removes the click listener,
 * and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowTrackHealthSelectionFragment_ViewBinding implements Unbinder {
  private OnboardingFlowTrackHealthSelectionFragment target;

  /**
   * Keeps the clickable view so unbind can remove its listener.
   */
  private View view7f0a05e3;

  public OnboardingFlowTrackHealthSelectionFragment_ViewBinding(final OnboardingFlowTrackHealthSelectionFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_health_selection_title, "field 'mTitle'", TextView.class);
    // One lookup serves both the field and the click binding.
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton, "field 'mRemindMeLater' and method 'onRemindMeLaterBtonClickAsked'");
    target.mRemindMeLater = Utils.castView(view, R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton, "field 'mRemindMeLater'", TextView.class);
    view7f0a05e3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemindMeLaterBtonClickAsked();
      }
    });
    target.mTrackersList = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_health_selection_buttons, "field 'mTrackersList'", StaticListView.class);
  }

  @Override
  public void unbind() {
    OnboardingFlowTrackHealthSelectionFragment target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRemindMeLater = null;
    target.mTrackersList = null;

    // Removing the listener stops clicks from reaching a fragment that is no longer bound.
    view7f0a05e3.setOnClickListener(null);
    view7f0a05e3 = null;
  }
}
