/*
 * Filter step that saves a camera frame as a medication scan in the current session. process fills
 * a result with the frame and thresholds and hands it to the session. finished and cancelled
 * forward to the callback, which is a no-op fallback when none is given.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import com.evvinex.caredroid.careapp.CareAppPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common.AnalyzisFilterStep;

/**
 * Camera frame filter.
 */
public class MedicationScanSaveFilterStep extends AnalyzisFilterStep<MedicationScanResult> {

    // Members
    MedicationScanSaveFilterStep$Callback mCallback;
    private final int mSharpnessGradeThreshold;
    private final int mLuminanceGradeThreshold;

    // Construction

    private MedicationScanSaveFilterStep(BaseScanCameraHost cameraHost, MedicationScanSaveFilterStep$Callback callback) {
        super(cameraHost);

        // Init
        final CareAppPrefs prefs = CareAppPrefs.peekInstance();
        // The thresholds are read once at construction, so later preference changes do not affect
        // this step.
        mSharpnessGradeThreshold = prefs.getInt("SCAN_SHARPNESS_GRADE_THRESHOLD");
        mLuminanceGradeThreshold = prefs.getInt("SCAN_LUMNINANCE_GRADE_THRESHOLD");

        // Setup
        mCallback = callback == null ? MedicationScanSaveFilterStep$Callback$Fallback.INSTANCE : callback;
    }

    public static MedicationScanSaveFilterStep builder(BaseScanCameraHost cameraHost, MedicationScanSaveFilterStep$Callback callback) {
        return new MedicationScanSaveFilterStep(cameraHost, callback);
    }

    @Override
    protected MedicationScanResult process(byte[] frame) {
        final MedicationScanResult result = new MedicationScanResult();
        try {
            final ScanSession scanSession = mCameraHost.getScanSessionManager().getSession();
            // With no session, the result comes back with no frame, no scan info and no error.
            if (scanSession != null) {
                // The frame and thresholds are set before the session call because
                // MedicationScanInfo reads all three from this result.
                result.mCurrentFrame = frame;
                result.mSharpnessGradeThreshold = mSharpnessGradeThreshold;
                result.mLuminanceGradeThreshold = mLuminanceGradeThreshold;
                result.mScanInfo = scanSession.addMedicationScan(mCameraHost, result);
            }
        } catch (Exception error) {
            // Errors are stored rather than thrown, so finished still receives a result; callers
            // must check mError.
            result.mError = error;
            result.mScanInfo = null;
        }
        return result;
    }


    @Override
    protected void finished(MedicationScanResult result) {
        mCallback.onSavePictureDone(result);
    }

    @Override
    protected void cancelled() {
        mCallback.onSavePictureCancelled();
    }
}
