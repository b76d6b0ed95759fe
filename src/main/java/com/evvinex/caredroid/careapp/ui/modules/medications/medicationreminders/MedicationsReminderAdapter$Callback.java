/*
 * Listener the reminder adapter calls once a medication's checkbox change passes its checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.medicationreminders;

import com.evvinex.caredroid.careapp.model.Medication;

public interface MedicationsReminderAdapter$Callback {
    public void onMedicationReminderChecked(Medication medication, boolean checked);
}
