package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.view.View;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;

public class MedicationRemindersCardAddTime$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MedicationRemindersCardAddTime target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, so the card layout must keep
    // this view.
    view = finder.findRequiredView(source, R.id.medication_card_add_time, "method 'addMedicationReminderTimeAsked'");
    view.setOnClickListener(new MedicationRemindersCardAddTime$$ViewInjector$1(target));
  }

  /**
   * Nothing is unbound because inject stores no view fields on the target.
   */
  public static void reset(MedicationRemindersCardAddTime target) {
  }
}
