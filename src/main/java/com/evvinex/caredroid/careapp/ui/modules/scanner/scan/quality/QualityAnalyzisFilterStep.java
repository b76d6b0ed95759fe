/*
 * Runs native quality analysis on the region of interest of each preview frame and judges focus
 * and brightness from a running average. process keeps up to three samples in a list. On the call
 * after the list is full, it averages those samples into mAverageImageQuality and clears the list,
 * so the average is refreshed every fourth frame and the frame that triggers it is not counted.
 * finished compares that shared average with thresholds read from preferences and lets the chain
 * continue only when both pass. It then reports to the callback, while cancelled only forwards the
 * cancellation.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.quality;

import com.evvinex.caredroid.CareScanJniWrapper;
import com.evvinex.caredroid.careapp.CareAppPrefs;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common.AnalyzisFilterStep;

import java.util.ArrayList;
import java.util.List;

public class QualityAnalyzisFilterStep extends AnalyzisFilterStep<CareScanJniWrapper.ImageQuality> {

    private static final int MAX_AVERAGE_COUNT = 3;

    QualityAnalyzisFilterStep$Callback mCallback;

    private List<CareScanJniWrapper.ImageQuality> mAverageImagesQuality;

    /**
     * Holds the averaged grades that finished reads. It keeps its initial values until the first
     * average is computed, so verdicts given before that point use those values.
     */
    private CareScanJniWrapper.ImageQuality mAverageImageQuality;

    private int mSharpnessGradeThreshold;

    private int mLuminanceGradeThreshold;

    protected QualityAnalyzisFilterStep(BaseScanCameraHost cameraHost, QualityAnalyzisFilterStep$Callback callback) {
        super(cameraHost);
        mAverageImageQuality = new CareScanJniWrapper.ImageQuality();
        mAverageImagesQuality = new ArrayList<CareScanJniWrapper.ImageQuality>();
        CareAppPrefs cdPrefs = CareAppPrefs.peekInstance();
        mSharpnessGradeThreshold = cdPrefs.getInt("SCAN_SHARPNESS_GRADE_THRESHOLD");
        mLuminanceGradeThreshold = cdPrefs.getInt("SCAN_LUMNINANCE_GRADE_THRESHOLD");
        // A null callback becomes the no-op fallback, so finished and cancelled can call mCallback
        // unconditionally.
        mCallback = callback != null ? callback : QualityAnalyzisFilterStep$Callback$Fallback.INSTANCE;
    }

    public static QualityAnalyzisFilterStep builder(BaseScanCameraHost cameraHost, QualityAnalyzisFilterStep$Callback callback) {
        return new QualityAnalyzisFilterStep(cameraHost, callback);
    }

    @Override
    protected CareScanJniWrapper.ImageQuality process(byte[] data) {
        int previewFormat = mCameraHost.getPreviewFormat();
        int sourceLen = mCameraHost.getPreviewBufferSize();

        // Quality - Analyze the region of interest of the preview frame
        CareScanJniWrapper.ImageQuality imageQuality = CareScanJniWrapper.nativeQualityAnalyzis(previewFormat,
                data, sourceLen,
                mPreviewWidth, mPreviewHeight,
                mRoiX, mRoiY, mRoiWidth, mRoiHeight);

        // Best shot - Compute average over several images quality
        int averageCount = mAverageImagesQuality.size();
        if (MAX_AVERAGE_COUNT > averageCount) {
            mAverageImagesQuality.add(imageQuality);
        } else {
            double sharpness = 0, brightness = 0;
            for (CareScanJniWrapper.ImageQuality currentImageQuality : mAverageImagesQuality) {
                sharpness += currentImageQuality.mSharpnessGrade;
                brightness += currentImageQuality.mLuminanceGrade;
            }

            // Average
            averageCount = mAverageImagesQuality.size();
            // The else branch is reached only when the list holds at least MAX_AVERAGE_COUNT
            // entries, so the division never divides by zero.
            sharpness /= averageCount;
            brightness /= averageCount;

            // And store it
            mAverageImageQuality.mSharpnessGrade = (int) sharpness;
            mAverageImageQuality.mLuminanceGrade = (int) brightness;

            // Reset list
            mAverageImagesQuality.clear();
        }

        // Returns this frame's own result, not the average. The average is shared only through
        // mAverageImageQuality.
        return imageQuality;
    }

    @Override
    protected void finished(CareScanJniWrapper.ImageQuality resultObj) {
        // The verdicts use the averaged grades rather than resultObj, so one sharp frame cannot
        // pass on its own.
        boolean isInFocus = !CareScanJniWrapper.ImageQuality.isOutOfFocus(mAverageImageQuality.mSharpnessGrade, mSharpnessGradeThreshold);
        boolean isLuminanceOk = !CareScanJniWrapper.ImageQuality.isTooDark(mAverageImageQuality.mLuminanceGrade, mLuminanceGradeThreshold);
        setChainNextAnalyzisIfNeeded(isInFocus && isLuminanceOk);
        mCallback.onQualityAnalyzisDone(resultObj, mAverageImageQuality, isInFocus, isLuminanceOk);
    }

    @Override
    protected void cancelled() {
        mCallback.onQualityAnalyzisCancelled();
    }
}
