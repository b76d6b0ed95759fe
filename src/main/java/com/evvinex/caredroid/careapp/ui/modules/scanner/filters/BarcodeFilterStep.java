/*
 * Filter step that hands each camera preview frame to the Firebase ML Kit barcode detector and
 * reports the outcome through a Callback. process only stores the raw frame bytes in a single
 * reused BarcodeResult. finished then wraps those bytes with metadata built once from the host's
 * preview size and runs detection asynchronously, with every listener posted to the main thread.
 * terminate closes the detector.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.graphics.ImageFormat;

import androidx.core.util.Preconditions;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.io.IOException;
import java.util.List;

public class BarcodeFilterStep extends FilterStep<BarcodeFilterStep.BarcodeResult> {

    public static final String TAG = BarcodeFilterStep.class.getSimpleName();

    /**
     * Set up in the constructor with the requested barcode formats, and closed in terminate.
     */
    public final FirebaseVisionBarcodeDetector mBarcodeDetector;
    /**
     * Describes every frame as NV21 with rotation 0 and the preview width and height read at
     * construction, so each frame handed to finished is wrapped with these values.
     */
    public final FirebaseVisionImageMetadata mImageMetadata;
    /**
     * Never null after construction, because a null callback is replaced by Callback.FALLBACK.
     */
    public Callback mCallback;

    /* Encapsulates the reusable barcode result. */
    public final BarcodeResult mResult = new BarcodeResult();

    /**
     * Despite its name, it returns a fully built step, the same as calling the constructor.
     */
    public static BarcodeFilterStep builder(BaseScanCameraHost cameraHost, Callback callback, int format, int ... extraFormats) {
        return new BarcodeFilterStep(cameraHost, callback, format, extraFormats);
    }

    public BarcodeFilterStep(BaseScanCameraHost cameraHost, Callback callback, int format, int ... extraFormats) {
        super(cameraHost);

        /* Prepare barcode detector */
        FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder().setBarcodeFormats(format, extraFormats).build();
        mBarcodeDetector = FirebaseVision.getInstance().getVisionBarcodeDetector(options);

        /* Prepare low level vision pipeline */
        int rotation = 0;
        Preconditions.checkArgument(true);
        @FirebaseVisionImageMetadata.ImageFormat int imageFormat = ImageFormat.NV21;
        int imageWidth = mCameraHost.getPreviewSize().width();
        // checkArgument throws IllegalArgumentException with this message when the preview width
        // is zero or negative, so the host must know its preview size before the step is built.
        Preconditions.checkArgument(imageWidth > 0, "Image buffer width should be positive.");
        int imageHeight = mCameraHost.getPreviewSize().height();
        Preconditions.checkArgument(imageHeight > 0, "Image buffer height should be positive.");
        mImageMetadata = new FirebaseVisionImageMetadata(imageWidth, imageHeight, rotation, imageFormat, null);

        if (callback == null) {
            callback = Callback.FALLBACK;
        }
        mCallback = callback;
    }

    @Override
    public void terminate() {
        // An IOException from close is swallowed, so terminate never throws it.
        try {
            mBarcodeDetector.close();
        } catch (IOException e) {
            // Do nothing
        }
    }

    @Override
    public void finished(final BarcodeResult result) {
        try {

            FirebaseVisionImage image = FirebaseVisionImage.fromByteArray(result.mFrame, mImageMetadata);

            // Detection runs asynchronously, so finished returns at once and the listeners below
            // report the outcome later.
            final Task<List<FirebaseVisionBarcode>> task = mBarcodeDetector.detectInImage(image);
            // This listener runs on every outcome, so the callback can get more than one call per
            // frame. A match yields this call with false plus the true call from the success
            // listener. A failure yields this call plus the failure listener's call with a null
            // result.
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, new OnCompleteListener<List<FirebaseVisionBarcode>>() {
                @Override
                public void onComplete(Task<List<FirebaseVisionBarcode>> task) {
                    /* Notify controller that the detection completed */
                    mCallback.onBarcodeAnalysisDone(false, result);
                }
            });
            task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                @Override
                public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                    // A null or empty list leads to no further call. Only the first barcode is
                    // kept and any others are dropped.
                    if ((barcodes != null) && (barcodes.size() > 0)) {
                        /* Bingo! */
                        result.mBarcode = barcodes.get(0);
                        mCallback.onBarcodeAnalysisDone(true, result);
                    }
                }
            });
            task.addOnFailureListener(TaskExecutors.MAIN_THREAD, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    CareDroidBugReport.report("Barcode recognizer (detectInImage) failed:", e);
                    // The result passed here is null, so Callback implementations must accept a
                    // null result.
                    mCallback.onBarcodeAnalysisDone(false, null);
                }
            });
        } catch (Exception e) {
            // Reached when building the image or starting detection throws synchronously. No
            // listener runs in that case, and the callback gets onBarcodeAnalysisCancelled
            // instead.
            CareDroidBugReport.report("Failed to invoke the barcode recognizer", e);
            mCallback.onBarcodeAnalysisCancelled();
        }
    }

    @Override
    public void cancelled() {
        /* Nothing to do */
    }

    @Override
    public BarcodeResult process(byte[] frameData) {
        /* Reuse the result to reduce GC, only the frame is replaced */
        mResult.setFrame(frameData);
        return mResult;
    }

    /**
     * The result of the filter; mBarcode holds the first detected barcode, if any.
     */
    public static class BarcodeResult extends FilterResult {

        /**
         * Set only by the success listener in finished, to the first barcode in the list.
         */
        public FirebaseVisionBarcode mBarcode;

    }

    /**
     * This callback allows a party to be notified of the barcode analysis events
     */
    public interface Callback {

        /**
         * Called when a barcode analysis ends; matchingFrame is true when a barcode was found.
         */
        void onBarcodeAnalysisDone(boolean matchingFrame, BarcodeResult result);

        /**
         * Called when the barcode recognizer could not be invoked
         */
        void onBarcodeAnalysisCancelled();

        /* The fallback callback is used when the step is built with null as callback */
        Callback FALLBACK = new Callback() {
            @Override
            public void onBarcodeAnalysisDone(boolean status, BarcodeResult result) {
                /* Do nothing */
            }

            @Override
            public void onBarcodeAnalysisCancelled() {
                /* Do nothing */
            }
        };
    }

}
