/*
 * No-op callback used while no real callback is set, so the fragment can raise its event without
 * null checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

/**
 * Callback void implementation.
 */
final class MedicationScanInstructionsFragment$Fallback implements MedicationScanInstructionsFragment$Callback {

    public static final MedicationScanInstructionsFragment$Callback INSTANCE = new MedicationScanInstructionsFragment$Fallback();

    private MedicationScanInstructionsFragment$Fallback() {}

    @Override
    public void onInstructionDialogOkButtonClicked() {

    }
}
