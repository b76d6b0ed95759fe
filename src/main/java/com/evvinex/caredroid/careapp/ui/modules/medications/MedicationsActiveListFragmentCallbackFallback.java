package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.net.Uri;

/**
 * No-op callback used until the parent fragment is set.
 */
final class MedicationsActiveListFragmentCallbackFallback implements MedicationsActiveListFragment$Callback {
    @Override
    public final void onNoActiveMedsAvailable() {
        // Nothing to do by default
    }

    @Override
    public final void onModuleActionAsked(final Uri moduleContentUri) {
        // Nothing to do by default
    }

    @Override
    public final void onActiveMedsAvailable() {
        // Nothing to do by default
    }

    @Override
    public final void onAddMedicationClicked(boolean mayImportPrescription) {
        // Nothing to do by default
    }
}
