package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.graphics.Rect;
import android.util.Log;

import com.evvinex.caredroid.CareScanJniWrapper;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common.AnalyzisFilterStep;

import java.util.List;

/**
 * Detect the insurance card in the image.
 */
public class InsuranceCardFilterStep extends AnalyzisFilterStep<List<Rect>> {

    private static final String TAG = InsuranceCardFilterStep.class.getCanonicalName();

    /** The callback for results of the insurance card detection. **/
    Callback mCallback;

    protected InsuranceCardFilterStep(BaseScanCameraHost cameraHost, Callback callback) {
        super(cameraHost);
        // A null callback is replaced by the quiet fallback, so the finished and cancelled paths
        // never need a null check.
        mCallback = (callback == null) ? Callback.Fallback.INSTANCE : callback;
    }

    /**
     * Creates a new insurance card detection step. The detection is done natively through
     * {@link CareScanJniWrapper}.
     * 
     * @param callback The callback for result processing
     * @return A {@link InsuranceCardFilterStep} ready to detect an insurance card.
     */
    public static InsuranceCardFilterStep builder(BaseScanCameraHost cameraHost, Callback callback) {
        return new InsuranceCardFilterStep(cameraHost, callback);
    }

    @Override
    protected List<Rect> process(byte[] frame) {
        // The region of interest and preview size are fields of the base step; the detection only
        // looks inside that region.
        List<Rect> cardRects = CareScanJniWrapper.nativeInsuranceCardScan(mCameraHost.getPreviewFormat(), frame,
                mCameraHost.getPreviewBufferSize(), false, mPreviewWidth, mPreviewHeight, mRoiX, mRoiY, mRoiWidth,
                mRoiHeight);
        return cardRects;
    }

    @Override
    protected void finished(List<Rect> rects) {
        // Starts as an empty rect, so with no detections or only zero-area ones the result stays 0
        // x 0 and is reported as not detected.
        Rect biggestRect = new Rect();
        for (Rect rect : rects) {
            // Strict comparison keeps the first of several rects with equal area.
            if (rect.width() * rect.height() > biggestRect.width() * biggestRect.height()) {
                biggestRect.set(rect);
            }
        }

        // Discard a detection that is too small to be a card
        if (biggestRect.width() < 200 && biggestRect.height() < 320) {
            // Both sides must be under the limits to discard, so a rect 150 x 400 is kept while
            // 150 x 300 is dropped.
            biggestRect.set(0, 0, 0, 0);
        }

        Log.e(TAG, biggestRect.width() + " x " + biggestRect.height());
        // Detected means both sides are positive, so a discarded rect is always reported as false
        // with empty bounds.
        mCallback.onInsuranceCardScanDone(biggestRect.width() > 0 && biggestRect.height() > 0, biggestRect);
    }

    @Override
    protected void cancelled() {
        mCallback.onInsuranceCardScanCancelled();
    }

    /**
     * The {@link Callback} interface handles the insurance card detection callbacks.
     */
    public interface Callback {

        /**
         * The detection of an insurance card has been done.
         * 
         * @param insuranceCardDetected <code>true</code> if an insurance card is detected.
         * @param cardBounds The bounds of the detected card.
         */
        public void onInsuranceCardScanDone(final boolean insuranceCardDetected, Rect cardBounds);

        /**
         * The detection of an insurance card was cancelled.
         */
        public void onInsuranceCardScanCancelled();

        /**
         * Quiet empty implementation of the {@link Callback} interface that will be used by default if no
         * interface is provided to handle callbacks from the {@link InsuranceCardFilterStep} filter step.
         */
        public static final class Fallback implements Callback {

            /** Quiet, empty fallback instance. **/
            public static final Callback INSTANCE = new Fallback();

            @Override
            public final void onInsuranceCardScanDone(final boolean insuranceCardDetected, Rect cardBounds) {
                // Nothing to do.
            }

            @Override
            public final void onInsuranceCardScanCancelled() {
                // Nothing to do.
            }

        }
    }

}
