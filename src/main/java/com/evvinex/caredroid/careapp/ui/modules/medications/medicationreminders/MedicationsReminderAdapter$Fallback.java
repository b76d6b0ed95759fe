/*
 * Supplies one shared do-nothing callback, and its private constructor prevents more copies, so
 * callers can invoke a callback without checking for null.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import com.evvinex.caredroid.careapp.model.Medication;

/**
 * No-op callback used when the adapter is given none.
 */
final class MedicationsReminderAdapter$Fallback implements MedicationsReminderAdapter$Callback {

    /**
     * Has no state, so every adapter can share this single instance.
     */
    public static final MedicationsReminderAdapter$Callback instance = new MedicationsReminderAdapter$Fallback();

    private MedicationsReminderAdapter$Fallback() {
    }

    @Override
    public final void onMedicationReminderChecked(Medication medication, boolean checked) {
    }
}
