/*
 * Connects TrackingSetupFragment to its layout. The constructor looks up the drag-sort list and
 * the OK and Cancel buttons under source, fails when one of these ids is absent, and hands the
 * list to the fragment. Each button gets a DebouncingOnClickListener that calls the matching
 * fragment handler, and the buttons are kept so that unbind can detach them. unbind clears the
 * fragment field and both listeners, and a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.dslv.DragSortListView;

public class TrackingSetupFragment_ViewBinding implements Unbinder {
  public TrackingSetupFragment target;

  public View mOkButtonView;
  public View mCancelButtonView;

  public TrackingSetupFragment_ViewBinding(final TrackingSetupFragment target, View source) {
    this.target = target;

    View view;
    target.mTrackersList = Utils.findRequiredViewAsType(source, R.id.module_tracking_setup_list, "field 'mTrackersList'", DragSortListView.class);
    // The descriptive string is used only in the error raised when the OK button id cannot be
    // found.
    view = Utils.findRequiredView(source, R.id.module_tracking_setup_button_ok, "method 'onSetupButtonOkClickAsked'");
    mOkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupButtonOkClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_setup_button_cancel, "method 'onSetupButtonCancelClickAsked'");
    mCancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSetupButtonCancelClickAsked();
      }
    });
  }

  @Override
  public void unbind() {
    TrackingSetupFragment target = this.target;
    // Clearing target first makes any later unbind call fail rather than act on released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTrackersList = null;

    // Listeners are removed so the buttons stop holding the fragment once it is unbound.
    mOkButtonView.setOnClickListener(null);
    mOkButtonView = null;
    mCancelButtonView.setOnClickListener(null);
    mCancelButtonView = null;
  }
}
