/*
 * Binds BaseTrackerEditFragment to its editing layout. The constructor assigns fourteen view
 * fields and fails on any missing id or wrong widget type. The collapse/expand root and the
 * preview caret each serve as both a field and a click target, calling onCollapseExpandClicked and
 * onClearValues through debouncing listeners. Those two views are also kept here so unbind can
 * detach their listeners after nulling every fragment field. unbind runs only once, and a repeat
 * call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.FloatingHintEditText;

public class BaseTrackerEditFragment_ViewBinding implements Unbinder {
  public BaseTrackerEditFragment target;

  /**
   * Kept only so unbind can clear the caret's click listener.
   */
  public View mPreviewCaretView;
  public View mCollapseExpandRootView;

  public BaseTrackerEditFragment_ViewBinding(final BaseTrackerEditFragment target, View source) {
    this.target = target;

    // These two backgrounds are bound as plain View, with no type check.
    target.mBackground = Utils.findRequiredView(source, R.id.module_tracking_edit_background, "field 'mBackground'");
    target.mTitleBackground = Utils.findRequiredView(source, R.id.module_tracking_edit_collapse_expand_root_bg, "field 'mTitleBackground'");
    // One lookup serves both the field and the click handler, so the error string names both.
    View view = Utils.findRequiredView(source, R.id.module_tracking_edit_collapse_expand_root, "field 'mCollapseExpandView' and method 'onCollapseExpandClicked'");
    // castView checks that the view already found is a ViewGroup before it is stored in the field.
    target.mCollapseExpandView = Utils.castView(view, R.id.module_tracking_edit_collapse_expand_root, "field 'mCollapseExpandView'", ViewGroup.class);
    mCollapseExpandRootView = view;
    // The debouncing listener drops clicks that arrive too close together, so a quick double tap
    // runs onCollapseExpandClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCollapseExpandClicked();
      }
    });
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_title, "field 'mTitleView'", TextView.class);
    target.mPreviewViewRoot = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_preview_root, "field 'mPreviewViewRoot'", ViewGroup.class);
    // Tapping the preview caret calls onClearValues, not a preview toggle.
    view = Utils.findRequiredView(source, R.id.module_tracking_edit_preview_caret, "field 'mPreviewCaret' and method 'onClearValues'");
    target.mPreviewCaret = Utils.castView(view, R.id.module_tracking_edit_preview_caret, "field 'mPreviewCaret'", ImageView.class);
    mPreviewCaretView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearValues();
      }
    });
    target.mRemovableViews = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_removable_views, "field 'mRemovableViews'", ViewGroup.class);
    target.mSpacingView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_space, "field 'mSpacingView'", Space.class);
    target.mInputsView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_inputs, "field 'mInputsView'", ViewGroup.class);
    target.mSampleDateView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_date, "field 'mSampleDateView'", Button.class);
    target.mSampleTimeView = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time, "field 'mSampleTimeView'", Button.class);
    target.mSampleTimeContainer = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time_container, "field 'mSampleTimeContainer'", LinearLayout.class);
    target.mDateTimeWarning = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_time_warning, "field 'mDateTimeWarning'", TextView.class);
    // The notes field must be a FloatingHintEditText, or the type check fails.
    target.mNotes = Utils.findRequiredViewAsType(source, R.id.module_tracking_edit_note, "field 'mNotes'", FloatingHintEditText.class);
  }

  @Override
  public void unbind() {
    BaseTrackerEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a repeat call stops at the check above.
    this.target = null;

    target.mBackground = null;
    target.mTitleBackground = null;
    target.mCollapseExpandView = null;
    target.mTitleView = null;
    target.mPreviewViewRoot = null;
    target.mPreviewCaret = null;
    target.mRemovableViews = null;
    target.mSpacingView = null;
    target.mInputsView = null;
    target.mSampleDateView = null;
    target.mSampleTimeView = null;
    target.mSampleTimeContainer = null;
    target.mDateTimeWarning = null;
    target.mNotes = null;

    // The listeners are removed after the fields, so neither click handler can reach the fragment
    // once unbind returns.
    mCollapseExpandRootView.setOnClickListener(null);
    mCollapseExpandRootView = null;
    mPreviewCaretView.setOnClickListener(null);
    mPreviewCaretView = null;
  }
}
