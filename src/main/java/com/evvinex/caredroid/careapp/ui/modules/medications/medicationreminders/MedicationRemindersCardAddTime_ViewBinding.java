package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

public class MedicationRemindersCardAddTime_ViewBinding implements Unbinder {
  private MedicationRemindersCardAddTime target;

  public MedicationRemindersCardAddTime_ViewBinding(final MedicationRemindersCardAddTime target, View source) {
    this.target = target;
    View view;
    // findRequiredView fails when the id is missing from the layout, so the card layout must keep
    // this view.
    view = Utils.findRequiredView(source, R.id.medication_card_add_time, "method 'addMedicationReminderTimeAsked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      // DebouncingOnClickListener ignores rapid repeat clicks, so one tap asks for a single add action.
      @Override public final void doClick(View view) {
        // Every click on the bound view lands here, whatever view is passed in.
        target.addMedicationReminderTimeAsked();
      }
    });
  }

  /**
   * Nothing is unbound because inject stores no view fields on the target.
   */
  @Override
  public void unbind() {
  MedicationRemindersCardAddTime target = this.target;
  }
}
