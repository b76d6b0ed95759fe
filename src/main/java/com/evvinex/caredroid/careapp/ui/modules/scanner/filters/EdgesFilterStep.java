/*
 * Finds drug-cylinder edges in one camera preview frame by passing the frame's ByteBuffer, the
 * preview format and size, and two portrait regions of interest to
 * CareVision.nativeCylinderLocate. The constructor creates a single EdgesScanResult, fills its
 * camera intrinsics from the host, and reuses it for every frame. Each process() call sets that
 * object's frame, clears its error, hands its intrinsics and edges objects to the native call, and
 * returns the same instance. finished() and cancelled() forward to a Callback, which falls back to
 * a no-op when null is given. The host must be a MedicationsScanCameraHost because the constructor
 * casts it.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationsScanCameraHost;
import com.evvinex.carevision.CareVision;

import java.nio.ByteBuffer;
import java.util.Map;

public class EdgesFilterStep extends FilterStep<EdgesFilterStep.EdgesScanResult> {

    /*
     * @def DEBUG_TAGs
     */
    public static final String TAG = EdgesFilterStep.class.getSimpleName(); //$NON-NLS-1$

    /*
     * @def Callbacks
     */
    public static interface Callback {
        public void onEdgesAnalysisDone(EdgesScanResult aEdgesScanResult);
        public void onEdgesAnalysisCancelled();

        /**
         * Shared no-op implementation, so the step can call its callback without null checks.
         */
        public final static class Fallback implements EdgesFilterStep.Callback {
            public final static EdgesFilterStep.Callback INSTANCE = new Fallback();
            @Override
            public void onEdgesAnalysisDone(EdgesScanResult aEdgesScanResult) {
                // Fallback
            }
            @Override
            public void onEdgesAnalysisCancelled() {
                // Fallback
            }
        }
    }
    /**
     * Never null after construction, but it is public and not final, so later assignments replace
     * it without the fallback check.
     */
    public Callback mCallback;

    /*
     * @def Properties
     */
    public final Rect mRoiRight;
    /**
     * Both regions are the host's own Rect objects taken by reference, so changes the host makes
     * to them apply to later frames.
     */
    public final Rect mRoiLeft;
    /**
     * The same instance is returned for every frame, so a caller that keeps an earlier result will
     * see it change when the next frame is processed.
     */
    public final EdgesScanResult mEdgesScanResult;

    @Override
    public EdgesScanResult process(byte[] aFrame) {

        // Prepare a new result
        mEdgesScanResult.setFrame(aFrame);
        // Needed because the result object is reused: without this reset, one failed frame would
        // leave its error on every later result.
        mEdgesScanResult.mError = null;

        // Execute CareVision processing
        try {

            // Use aFrame byte[] to retrieve a {@link java.nio.ByteBuffer} bytebuffer reference
            final Map<byte[], ByteBuffer> frame2ByteBuffer = mCameraHost.getByteBufferMapping();

            // Perform analyzis if mapping is definitely reachable
            if (frame2ByteBuffer.containsKey(aFrame)) {

                // Find Drug cylinder Edges
                final ByteBuffer currentByteBuffer = frame2ByteBuffer.get(aFrame);
                // Runs only when the frame array is a key in the host's mapping; otherwise mError
                // stays null and mEdges keeps whatever the previous call left in it.
                final int retFindDrugCylinders = CareVision.nativeCylinderLocate(
                        mCameraHost.getPreviewFormat(), currentByteBuffer,
                        mCameraHost.getPreviewBufferSize(), true,
                        mPreviewWidth, mPreviewHeight,
                        mRoiLeft, mRoiRight,
                        mEdgesScanResult.mIntrinsics, mEdgesScanResult.mEdges
                );
                // A non-success code becomes an exception so that it lands in mError through the
                // catch below, like every other failure.
                if (retFindDrugCylinders != CareVision.RESULT_CS_SUCCESS) {
                    throw new Exception(
                            "Failed to execute nativeCylinderLocate(): ret=" + retFindDrugCylinders); //$NON-NLS-1$
                }
            }


        } catch (Exception e) {
            // Errors are stored, not rethrown, so process() always returns the result and callers
            // must check mError.
            mEdgesScanResult.mError = e;
        }

        return mEdgesScanResult;
    }

    @Override
    public void finished(EdgesScanResult aEdgesScanResult) {
        // Hands over the shared result object, not a copy.
        mCallback.onEdgesAnalysisDone(aEdgesScanResult);
    }

    @Override
    public void cancelled() {
        mCallback.onEdgesAnalysisCancelled();
    }

    @Override
    public void terminate() {
    }

    /*
     * @def Result
     */
    public class EdgesScanResult extends FilterResult {

        public CareVision.Intrinsics mIntrinsics;
        public CareVision.CylinderEdges mEdges;
        public Exception mError;

        /**
         * Uses the no-argument FilterResult constructor, so mFrame stays null until process()
         * calls setFrame.
         */
        public EdgesScanResult() {
            mIntrinsics = new CareVision.Intrinsics();
            mEdges = new CareVision.CylinderEdges();
        }
    }

    /*
     * @def Builders
     */
    public static EdgesFilterStep builder(BaseScanCameraHost aCameraHost, EdgesFilterStep.Callback aCallback) {
        return new EdgesFilterStep(aCameraHost, aCallback);
    }

    /**
     * Throws ClassCastException when the host is not a MedicationsScanCameraHost.
     */
    public EdgesFilterStep(BaseScanCameraHost aCameraHost, EdgesFilterStep.Callback aCallback) {

        // Header
        super(aCameraHost);

        // Cast cameraHost
        final MedicationsScanCameraHost medicationsCameraHost = (MedicationsScanCameraHost) aCameraHost;

        // Retrieve Roi Left/Right
        mRoiLeft = medicationsCameraHost.mPortraitRoiLeft;
        mRoiRight = medicationsCameraHost.mPortraitRoiRight;

        // Define callback (if necessary)
        mCallback = (aCallback != null ? aCallback : EdgesFilterStep.Callback.Fallback.INSTANCE);

        // Prepare default empty object for furtive usages
        mEdgesScanResult = new EdgesScanResult();
        mEdgesScanResult.mIntrinsics.mFu = medicationsCameraHost.getNormalizedFocalLengthXFov();
        mEdgesScanResult.mIntrinsics.mFv = medicationsCameraHost.getNormalizedFocalLengthYFov();
        // The principal point is the centre of the camera rect, computed in float: a 1280x720 rect
        // gives mU0 640.0 and mV0 360.0.
        mEdgesScanResult.mIntrinsics.mU0 = medicationsCameraHost.getCameraRect().width() / 2.0f;
        mEdgesScanResult.mIntrinsics.mV0 = medicationsCameraHost.getCameraRect().height() / 2.0f;
    }
    /*
     * !Builders
     */
}
