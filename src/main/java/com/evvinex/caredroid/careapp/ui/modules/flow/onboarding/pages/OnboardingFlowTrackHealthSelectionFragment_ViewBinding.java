/*
 * Binds the selection page's views: the constructor looks up the title, the remind-later button
 * and the tracker list in the source view and stores them in the target's fields. It also attaches
 * a debounced click listener that calls onRemindMeLaterBtonClickAsked. unbind clears those fields
 * and the listener, and it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

public class OnboardingFlowTrackHealthSelectionFragment_ViewBinding implements Unbinder {
  public OnboardingFlowTrackHealthSelectionFragment target;

  /**
   * Keeps the remind-later button so that unbind can remove its listener.
   */
  public View view7f0a0710;

  public OnboardingFlowTrackHealthSelectionFragment_ViewBinding(
      final OnboardingFlowTrackHealthSelectionFragment target, View source) {
    this.target = target;

    View view;
    // The required lookups fail when the id is missing from the layout or the view has the wrong
    // type.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_track_health_selection_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton, "field 'mRemindMeLater' and method 'onRemindMeLaterBtonClickAsked'");
    target.mRemindMeLater = Utils.castView(view, R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton, "field 'mRemindMeLater'", TextView.class);
    view7f0a0710 = view;
    // The debouncing listener drops rapid repeat clicks, so one tap opens one dialog.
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
    // A second unbind throws, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mRemindMeLater = null;
    target.mTrackersList = null;

    view7f0a0710.setOnClickListener(null);
    view7f0a0710 = null;
  }
}
