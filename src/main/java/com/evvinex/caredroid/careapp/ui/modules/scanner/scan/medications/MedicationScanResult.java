/*
 * Carries one frame through the save step: the input frame and thresholds, then either the saved
 * scan info or the error.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;

public class MedicationScanResult {

    public byte[] mCurrentFrame;
    public Exception mError;

    public int mSharpnessGradeThreshold;
    public int mLuminanceGradeThreshold;

    public MedicationScanInfo mScanInfo;
}
