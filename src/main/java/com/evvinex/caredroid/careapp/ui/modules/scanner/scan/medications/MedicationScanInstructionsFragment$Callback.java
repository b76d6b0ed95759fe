package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

/**
 * Callback for instruction fragment events.
 */
public interface MedicationScanInstructionsFragment$Callback {

    /**
     * Raised when the user acknowledges the instructions, either by the button or by tapping the
     * screen.
     */
    void onInstructionDialogOkButtonClicked();
}
