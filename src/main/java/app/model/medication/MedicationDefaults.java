/*
 * Offers one static accessor whose result is always a null Medication reference.
 */
package app.model.medication;

import com.evvinex.caredroid.careapp.model.Medication;

public final class MedicationDefaults {
    public static Medication getNullMedication() {
        return null;
    }
}
