package com.evvinex.caredroid.careapp.ui.modules.medications;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

public interface MedicationsActiveListFragment$Callback extends ModuleCallback {
    /**
     * Shared stateless instance; every method does nothing.
     */
    MedicationsActiveListFragment$Callback FALLBACK = new MedicationsActiveListFragmentCallbackFallback();

    /**
     * Be notified when there are no time in the session by medication list
     */
    void onNoActiveMedsAvailable();

    /**
     * Be notified when there is at least 1 time in the session by medication list
     */
    void onActiveMedsAvailable();

    /**
     * Asked to add a medication
     *
     * @param mayImportPrescription tells if the user can import prescriptions in the
     *                              process of adding the medication
     */
    void onAddMedicationClicked(boolean mayImportPrescription);
}
