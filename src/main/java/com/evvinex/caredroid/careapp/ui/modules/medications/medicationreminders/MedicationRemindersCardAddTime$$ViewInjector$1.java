package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * DebouncingOnClickListener ignores rapid repeat clicks, so one tap asks for a single add action.
 */
final class MedicationRemindersCardAddTime$$ViewInjector$1 extends DebouncingOnClickListener {
  private MedicationRemindersCardAddTime card;

  MedicationRemindersCardAddTime$$ViewInjector$1(MedicationRemindersCardAddTime card) {
    super();
    this.card = card;
  }

  @Override public final void doClick(View view) {
    // Every click on the bound view lands here, whatever view is passed in.
    card.addMedicationReminderTimeAsked();
  }
}
