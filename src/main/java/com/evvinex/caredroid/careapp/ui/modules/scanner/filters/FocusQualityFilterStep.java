/*
 * Measures how sharp each preview frame is inside the step's region of interest with
 * CareVision.nativeFocusAnalyzisWithByteArray, and keeps a batch average that decides whether the
 * pipeline goes on. process() records each measurement in a list until it holds MAX_AVERAGE_COUNT
 * entries. On the next call it averages their sharpness into the shared mAverageQuality and clears
 * the list. finished() compares that average with the sharpness threshold, sets the chain flag
 * read by FilterPipeline, and passes the per-frame result to the callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.carevision.CareVision;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FocusQualityFilterStep extends FilterStep<FocusQualityFilterStep.ImageQualityResult> {

    /*
     * @def CONSTANTs
     */
    public static final int MAX_AVERAGE_COUNT = 5;

    /*
     * @def Results
     */
    public class ImageQualityResult extends FilterResult {

        /**
         * Sharpness measured for this frame alone.
         */
        public CareVision.ImageQuality mImageQuality;
        /**
         * Points to the step's shared mAverageQuality, so it shows the latest average, not a
         * snapshot from when this result was made.
         */
        public CareVision.ImageQuality mAverageImageQuality;
        public boolean mIsAverageFocusEstimationIsGood;

        public ImageQualityResult(byte[] aCurrentFrame ){
            super(aCurrentFrame);
        }
    }

    /*
     * @def Callbacks
     */
    public static interface Callback {
        public void onQualityAnalysisDone(FocusQualityFilterStep.ImageQualityResult aImageQualityResult);
        public void onQualityAnalysisCancelled();

        public static final Callback FALLBACK = new Callback() {
            @Override public void onQualityAnalysisDone(ImageQualityResult aImageQualityResult) {}
            @Override public void onQualityAnalysisCancelled() {   }
        };
    }
    public Callback mCallback;

    /*
     * @def Properties
     */
    public final CareVision.ImageQuality mAverageQuality;
    /**
     * Collects at most MAX_AVERAGE_COUNT measurements between two averages.
     */
    public List<CareVision.ImageQuality> mAverageQualityList;
    /**
     * Public and mutable; finished() reads it on every call.
     */
    public int mSharpnessGradeThreshold;

    @Override
    public ImageQualityResult process(byte[] aFrame) {

        final ImageQualityResult result = new ImageQualityResult(aFrame);
        result.mAverageImageQuality = mAverageQuality;
        
        result.mImageQuality = CareVision.nativeFocusAnalyzisWithByteArray(
                mCameraHost.getPreviewFormat(), aFrame, mCameraHost.getPreviewBufferSize(),
                mPreviewWidth, mPreviewHeight,
                mRoiX, mRoiY, mRoiWidth, mRoiHeight
        );

        // The size is read before any add, so in the else branch it is at least MAX_AVERAGE_COUNT
        // and the division below never divides by zero.
        final int size = mAverageQualityList.size();
        // With a limit of 5, calls one to five fill the list and the sixth averages and clears it.
        // The sixth frame's own measurement is not added, so a new average appears every sixth
        // frame.
        if (MAX_AVERAGE_COUNT > size) {

            // Add result to average computation
            mAverageQualityList.add(result.mImageQuality);

        } else {

            // Compute average result and reset list
            double sum = 0.;
            for (Iterator<CareVision.ImageQuality> iter = mAverageQualityList.iterator(); iter.hasNext(); ) {
                final CareVision.ImageQuality t  = iter.next();
                sum += t.mSharpnessGrade;
            }
            // Truncates toward zero: grades 10, 20, 31, 40 and 51 sum to 152, and 152 / 5 = 30.4
            // becomes 30.
            mAverageQuality.mSharpnessGrade = (int) (sum / size);
            mAverageQualityList.clear();
        }

        return result;
    }

    @Override
    public void finished(ImageQualityResult imageQualityResult) {
        // Focus estimated from average focus grade
        final boolean averageFocusEstimationIsGood = !CareVision.ImageQuality.isOutOfFocus(mAverageQuality.mSharpnessGrade, mSharpnessGradeThreshold);
        // Until the first average is computed, the check uses the grade a new
        // CareVision.ImageQuality starts with.
        setChainNextAnalyzisIfNeeded(averageFocusEstimationIsGood);
        imageQualityResult.mIsAverageFocusEstimationIsGood = averageFocusEstimationIsGood;
        // Provide instant result
        mCallback.onQualityAnalysisDone(imageQualityResult);
    }

    @Override
    public void cancelled() {
        mCallback.onQualityAnalysisCancelled();
    }

    @Override
    public void terminate() {
    }

    /*
     * @def Builders
     */
    public static FocusQualityFilterStep builder(BaseScanCameraHost aCameraHost, Callback aCallback) {
        return new FocusQualityFilterStep(aCameraHost, aCallback);
    }

    public FocusQualityFilterStep(BaseScanCameraHost aCameraHost, Callback aCallback) {

        // Header
        super(aCameraHost);

        // Average focus parameters
        mAverageQuality = new CareVision.ImageQuality();
        mAverageQualityList = new ArrayList<CareVision.ImageQuality>();
        // Read once here, but the field is public and can be changed later.
        mSharpnessGradeThreshold = CareVision.ImageQuality.getSharpnessGradeThreshold();

        // Define callback (if necessary)
        mCallback = (aCallback != null ? aCallback: Callback.FALLBACK);
    }
    /*
     * !Builders
     */
}
