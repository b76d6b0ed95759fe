/*
 * Binds DebugOptionsJsonFragment's editor and save button fields from the inflated layout. It also
 * sets debounced click listeners on save and cancel that call the fragment's handlers. Both
 * clickable views are kept so unbind can detach their listeners. unbind clears everything once and
 * throws if called again.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class DebugOptionsJsonFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  public DebugOptionsJsonFragment target;

  public View view7f0a047a;

  public View view7f0a0477;

  public DebugOptionsJsonFragment_ViewBinding(final DebugOptionsJsonFragment target, View source) {
    this.target = target;

    View view;
    target.mOptionsJsonEdit = Utils.findRequiredViewAsType(source, R.id.debug_options_json_edit, "field 'mOptionsJsonEdit'", EditText.class);
    // The save view is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.module_cancel_save_control_save_bton, "field 'mSaveButton' and method 'onSaveButtonClicked'");
    target.mSaveButton = Utils.castView(view, R.id.module_cancel_save_control_save_bton, "field 'mSaveButton'", LinearLayout.class);
    view7f0a047a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveButtonClicked();
      }
    });
    // Cancel has no field; only its listener is bound.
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
    DebugOptionsJsonFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptionsJsonEdit = null;
    target.mSaveButton = null;

    view7f0a047a.setOnClickListener(null);
    view7f0a047a = null;
    view7f0a0477.setOnClickListener(null);
    view7f0a0477 = null;
  }
}
