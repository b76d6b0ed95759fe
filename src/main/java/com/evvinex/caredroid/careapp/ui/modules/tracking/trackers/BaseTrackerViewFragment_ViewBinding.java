/*
 * Binds the views of a tracker card layout to fields of BaseTrackerViewFragment and routes clicks
 * on four of them to the fragment's handler methods. The constructor looks up each required view
 * in the source view and casts it where a typed field needs that. It then attaches debounced
 * listeners that call back into the fragment. unbind later nulls those fields and detaches the
 * listeners, so each binding is created once per inflated view and unbound once.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseTrackerViewFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private BaseTrackerViewFragment target;

  /**
   * These four fields keep each view that received a click listener, so unbind can detach it after
   * the fragment's own fields are cleared.
   */
  private View view2131297320;

  private View view2131297323;

  private View view2131297301;

  private View view2131297321;

  /**
   * The source must contain every listed id; the ButterKnife lookup helpers throw when an id is
   * missing or has the wrong type, using the quoted description in the message.
   */
  public BaseTrackerViewFragment_ViewBinding(final BaseTrackerViewFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_title, "field 'mTitleView'", TextView.class);
    target.mEmptyStateView = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_empty_state_root, "field 'mEmptyStateView'");
    target.mIconView = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_empty_state_icon, "field 'mIconView'", ImageView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_empty_state_description, "field 'mDescriptionView'", TextView.class);
    // The graph container stays a plain View with no cast, and its clicks go to
    // onTrackerItemClickAsked.
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_graph_container, "field 'mGraphContainerView' and method 'onTrackerItemClickAsked'");
    target.mGraphContainerView = view;
    view2131297320 = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap calls the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerItemClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_reminder_icon, "field 'mReminderView' and method 'onTrackerReminderIconClickAsked'");
    // The view is fetched untyped first so the same instance can be cast into the field and also
    // kept for listener removal.
    target.mReminderView = Utils.castView(view, R.id.module_tracking_tracker_view_reminder_icon, "field 'mReminderView'", ImageView.class);
    view2131297323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerReminderIconClickAsked();
      }
    });
    target.mLastRecordTxt = Utils.findRequiredViewAsType(source, R.id.module_tracking_tracker_view_last_record, "field 'mLastRecordTxt'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_bton_add_data, "field 'mAddDataBton' and method 'onTrackerViewDataClickAsked'");
    target.mAddDataBton = Utils.castView(view, R.id.module_tracking_tracker_view_bton_add_data, "field 'mAddDataBton'", Button.class);
    view2131297301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerViewDataClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_bton_view_data, "field 'mViewDataBton' and method 'onTrackerAddDataClickAsked'");
    target.mViewDataBton = Utils.castView(view, R.id.module_tracking_tracker_view_bton_view_data, "field 'mViewDataBton'", Button.class);
    view2131297321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackerAddDataClickAsked();
      }
    });
    target.mBtonSeparator = Utils.findRequiredView(source, R.id.module_tracking_tracker_view_bton_separator, "field 'mBtonSeparator'");
  }

  @Override
  public void unbind() {
    BaseTrackerViewFragment target = this.target;
    // A second call throws here, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields keeps it from holding onto views after they are released.
    target.mTitleView = null;
    target.mEmptyStateView = null;
    target.mIconView = null;
    target.mDescriptionView = null;
    target.mGraphContainerView = null;
    target.mReminderView = null;
    target.mLastRecordTxt = null;
    target.mAddDataBton = null;
    target.mViewDataBton = null;
    target.mBtonSeparator = null;

    // The anonymous listeners capture the fragment, so removing them breaks the reference from the
    // views back to it.
    view2131297320.setOnClickListener(null);
    view2131297320 = null;
    view2131297323.setOnClickListener(null);
    view2131297323 = null;
    view2131297301.setOnClickListener(null);
    view2131297301 = null;
    view2131297321.setOnClickListener(null);
    view2131297321 = null;
  }
}
