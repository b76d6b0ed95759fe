/*
 * Binds the dialog's radio group by id to its radioGroup field, failing if it is absent. unbind
 * clears it and throws when called twice.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class TrackingPrintSelectorDialogFragment_ViewBinding implements Unbinder {
  public TrackingPrintSelectorDialogFragment target;

  public TrackingPrintSelectorDialogFragment_ViewBinding(final TrackingPrintSelectorDialogFragment target, View source) {
    this.target = target;

    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.module_tracking_print_selector_dialog_bton_group, "field 'radioGroup'", RadioGroup.class);
  }

  @Override
  public void unbind() {
    TrackingPrintSelectorDialogFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.radioGroup = null;
  }
}
