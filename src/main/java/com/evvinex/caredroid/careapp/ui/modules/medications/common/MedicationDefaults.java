package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import com.evvinex.caredroid.careapp.model.Medication;

/**
 * Stand-in values for a screen that has no medication to show.
 */
public final class MedicationDefaults {

    private MedicationDefaults() {
    }

    /**
     * No medication: callers test for null and wait for one.
     */
    public static Medication nullMedication() {
        return null;
    }
}
