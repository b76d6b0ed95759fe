/*
 * Receives the outcome of a medication save step: a finished result or cancellation.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

public interface MedicationScanSaveFilterStep$Callback {

        public void onSavePictureDone(MedicationScanResult result);

        public void onSavePictureCancelled();
    }
