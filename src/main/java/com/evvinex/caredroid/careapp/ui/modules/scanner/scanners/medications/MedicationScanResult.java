package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

/**
 * Holder for one pill frame saved by MedicationScanSaveFilterStep; the thresholds are copied here
 * so the saved image is graded against the values in force when it was taken.
 */
public class MedicationScanResult {

    public byte[] mCurrentFrame;
    public Exception mError;

    public int mSharpnessGradeThreshold;
    public int mLuminanceGradeThreshold;

    public MedicationScanInfo mScanInfo;
}
