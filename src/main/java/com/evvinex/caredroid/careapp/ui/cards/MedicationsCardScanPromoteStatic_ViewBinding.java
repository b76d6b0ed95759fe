/*
 * Wires MedicationsCardScanPromoteStatic's action view to a ButterKnife DebouncingOnClickListener
 * that calls addMedicationButtonClicked, and keeps the view so unbind can remove the listener.
 * unbind clears the target first and throws IllegalStateException on a second call.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationsCardScanPromoteStatic_ViewBinding implements Unbinder {
  public MedicationsCardScanPromoteStatic target;

  public View viewAction;

  public MedicationsCardScanPromoteStatic_ViewBinding(final MedicationsCardScanPromoteStatic target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the description names the bound method
    // in that error.
    view = Utils.findRequiredView(source, R.id.medication_card_scan_promote_static_action, "method 'addMedicationButtonClicked'");
    viewAction = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addMedicationButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MedicationsCardScanPromoteStatic target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewAction.setOnClickListener(null);
    viewAction = null;
  }
}
