/*
 * Connects the editor fragment to its inflated layout by looking up its five views and its save
 * and cancel buttons under source, then routing button clicks to the fragment's handlers. unbind
 * reverses this by clearing the fields and listeners; it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class TrackingEditFragment_ViewBinding implements Unbinder {
  public TrackingEditFragment target;

  /**
   * The button fields are kept only so unbind can detach their listeners.
   */
  public View view7f0a047a;

  public View view7f0a0477;

  @UiThread
  public TrackingEditFragment_ViewBinding(final TrackingEditFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired lookup throws if the id is missing, or for the AsType variants if the view
    // is not a ViewGroup.
    target.mTrackersControlRoot = Utils.findRequiredView(source, R.id.module_tracking_edit_trackers_control_root, "field 'mTrackersControlRoot'");
    target.mTrackersRoot = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_root, "field 'mTrackersRoot'", ViewGroup.class);
    target.mTrackersTop = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_top, "field 'mTrackersTop'", ViewGroup.class);
    target.mTrackersBottom = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_trackers_bottom, "field 'mTrackersBottom'", ViewGroup.class);
    target.mDivider = Utils.findRequiredView(source, R.id.module_tracking_edit_trackers_divider, "field 'mDivider'");
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_save_bton, "method 'onSaveButtonClicked'");
    view7f0a047a = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap on save reaches
    // onSaveButtonClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_cancel_bton, "method 'onCancelButtonClicked'");
    view7f0a0477 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TrackingEditFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrackersControlRoot = null;
    target.mTrackersRoot = null;
    target.mTrackersTop = null;
    target.mTrackersBottom = null;
    target.mDivider = null;

    // Removing the listeners stops the buttons from calling a fragment whose bindings have been
    // cleared.
    view7f0a047a.setOnClickListener(null);
    view7f0a047a = null;
    view7f0a0477.setOnClickListener(null);
    view7f0a0477 = null;
  }
}
