/*
 * Saves one camera frame into the current scan session as a medication scan. process() builds a
 * new MedicationScanResult for each frame. When the host's session manager has a session, it
 * attaches the frame and both quality thresholds, then stores the scan info returned by
 * ScanSession.addMedicationScan. Without a session, the result goes back with no frame and no scan
 * info. Exceptions are caught into mError with mScanInfo cleared, so process() does not throw. The
 * result or a cancellation is then passed to a callback, which is a no-op when none is given.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.carevision.CareVision;

public class MedicationScanSaveFilterStep extends FilterStep<MedicationScanResult> {

    /*
     * @def Callbacks
     */
    public static interface Callback {
        public void onSavePictureDone(MedicationScanResult aMedicationScanResult);
        public void onSavePictureCancelled();

        public static final Callback FALLBACK = new Callback() {
            @Override public void onSavePictureDone(MedicationScanResult aMedicationScanResult) {}
            @Override public void onSavePictureCancelled() {}
        };
    }
    /**
     * Set to the no-op fallback when null is passed.
     */
    public Callback mCallback;

    /*
     * @def Properties
     */
    public final int mSharpnessGradeThreshold;
    /**
     * Both thresholds are ints read once in the constructor, so later changes to CareVision's
     * thresholds do not reach this step.
     */
    public final int mLuminanceGradeThreshold;

    @Override
    public MedicationScanResult process(byte[] aCurrentFrame) {

        // Prepare a new result object
        final MedicationScanResult medicationScanResult = new MedicationScanResult();

        // Retrieve current SessionManager
       try {

            // To be continued after a new Session instance is created (if needed)
            final ScanSession scanSession = mCameraHost.getScanSessionManager().getSession();
            // With no session the result is still returned, with no frame, no thresholds and no
            // error, so callers can only tell this case by the missing scan info.
            if (null != scanSession) {

                // Provide the current frame stocked
                medicationScanResult.mCurrentFrame = aCurrentFrame;

                // Thresholds are not mandatory, but useful
                medicationScanResult.mSharpnessGradeThreshold = mSharpnessGradeThreshold;
                // These thresholds are copied onto the result before it is handed to the session.
                medicationScanResult.mLuminanceGradeThreshold = mLuminanceGradeThreshold;

                // Insert the new medication scan result in current session
                medicationScanResult.mScanInfo = scanSession.addMedicationScan(mCameraHost, medicationScanResult);
            }
        } catch (Exception e) {
           // Clears scan info that might already be set, so a failed save never reports scan info
           // together with an error.
           medicationScanResult.mScanInfo = null;
           medicationScanResult.mError = e;
        }

        return medicationScanResult;
    }

    @Override
    public void finished(MedicationScanResult aMedicationScanResult) {
        // Receives a new result object for each frame, unlike the edge step.
        mCallback.onSavePictureDone(aMedicationScanResult);
    }

    @Override
    public void cancelled() {
        mCallback.onSavePictureCancelled();
    }

    @Override
    public void terminate() {
    }

    /*
     * @def Builders
     */
    public static MedicationScanSaveFilterStep builder(BaseScanCameraHost aCameraHost, Callback aCallback) {
        return new MedicationScanSaveFilterStep(aCameraHost, aCallback);
    }

    public MedicationScanSaveFilterStep(BaseScanCameraHost aCameraHost, Callback aCallback) {
        // Header
        super(aCameraHost);

        DebugPrefs.get();
        // Read from CareVision at construction, the same source the focus step uses for its
        // threshold.
        mSharpnessGradeThreshold = CareVision.ImageQuality.getSharpnessGradeThreshold();
        mLuminanceGradeThreshold = CareVision.ImageQuality.getLuminanceGradeThreshold();

        // Define callback (if necessary)
        mCallback = (aCallback != null ? aCallback : Callback.FALLBACK);
    }
    /*
     * !Builders
     */
}
