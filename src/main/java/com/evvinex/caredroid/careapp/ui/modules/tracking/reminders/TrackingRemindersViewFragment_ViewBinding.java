/*
 * Binds TrackingRemindersViewFragment's avatar and title fields and wires its skip, snooze and
 * record buttons to the matching handlers. The button views are kept so unbind() can detach their
 * listeners. The constructor needs a view that contains all five ids, and unbind() may run only
 * once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;

public class TrackingRemindersViewFragment_ViewBinding implements Unbinder {
  public TrackingRemindersViewFragment target;

  public View viewSkipButton;

  public View viewSnoozeButton;

  public View viewRecordButton;

  @UiThread
  public TrackingRemindersViewFragment_ViewBinding(final TrackingRemindersViewFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.module_tracking_reminders_view_avatar, "field 'mAvatarView'", AvatarCircleView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_tracking_reminders_view_title, "field 'mTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_skip_bton, "method 'onSkipButtonClickAsked'");
    viewSkipButton = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before it re-enables itself,
    // so a quick double tap calls each handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSkipButtonClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_snooze_bton, "method 'onSnoozeButtonClickAsked'");
    viewSnoozeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSnoozeButtonClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_reminders_view_record_bton, "method 'onRecordButtonClickAsked'");
    viewRecordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRecordButtonClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackingRemindersViewFragment target = this.target;
    // A second unbind fails here instead of quietly clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAvatarView = null;
    target.mTitleView = null;

    // Listeners are removed so the views no longer reference the fragment once it is unbound.
    viewSkipButton.setOnClickListener(null);
    viewSkipButton = null;
    viewSnoozeButton.setOnClickListener(null);
    viewSnoozeButton = null;
    viewRecordButton.setOnClickListener(null);
    viewRecordButton = null;
  }
}
