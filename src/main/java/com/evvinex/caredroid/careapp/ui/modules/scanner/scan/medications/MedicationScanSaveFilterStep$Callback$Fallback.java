/*
 * Shared no-op callback used in place of a null callback, so the save step can report done or
 * cancelled without null checks.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

public final class MedicationScanSaveFilterStep$Callback$Fallback implements MedicationScanSaveFilterStep$Callback {

    public static final MedicationScanSaveFilterStep$Callback INSTANCE = new MedicationScanSaveFilterStep$Callback$Fallback();

    @Override
    public final void onSavePictureDone(MedicationScanResult result) { }

    @Override
    public final void onSavePictureCancelled() { }
}
