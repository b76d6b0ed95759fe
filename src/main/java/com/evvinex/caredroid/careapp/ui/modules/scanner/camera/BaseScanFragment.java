package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHostProvider;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;

/**
 * The base fragment for use by child classes.
 */
public abstract class BaseScanFragment extends CameraFragment {
    // =============================================================================================
    // Constants
    // =============================================================================================

    /** Tag for logging */
    public static final String TAG = BaseScanFragment.class.getCanonicalName();

    // =============================================================================================
    // Runtime
    // =============================================================================================

    /** Callback to the hosting module. */
    public ScanCallback mScanCallback = ScanCallback.FALLBACK;

    /**
     * Camera view utils.
     */
    public CameraView mCameraView;
    /**
     * Taken from the view in setupCamera; stays null until then, so the callback wrappers do
     * nothing.
     */
    public Camera mCamera;
    public boolean mInitialized;
    /**
     * Resolved in onCreate from the callback, so setScanCallback must be called before onCreate or
     * this is null.
     */
    public BaseScanCameraHost mCameraHost;

    // State
    public boolean mIsPaused = false;

    // =============================================================================================
    // Callbacks
    // =============================================================================================

    /** Callback interface for the host of the scan fragment. */
    public interface ScanCallback extends CameraHostProvider, ModuleCallback {
        /** The default callback **/
        ScanCallback FALLBACK = new ScanCallback() {
            // No-op callback that keeps mScanCallback non-null before a host is set and after it
            // is removed.
            @Override
            public void onModuleActionAsked(final Uri uri) {
                // Nothing
            }

            @Override
            public void onFinishActionAsked(final Uri uri, ScannerEvent.ScannerResults results) {
                // Nothing
            }

            @Override
            public void onFinishActionAsked(final Uri uri) {
                // Nothing
            }

            @Override
            public void onFinishAsked(final ScannerEvent.ScannerResults results) {
                // Nothing
            }

            @Override
            public void onFinishCancelledAsked(final Uri uri) {
                // Nothing
            }

            @Override
            public CameraHost getCameraHost() {
                // With the fallback in place, mCameraHost becomes null and later calls through it
                // will fail.
                return null;
            }
        };

        /**
         * Finish asked provide data.
         *
         * @param uri uri to go
         * @param results the result of the scan to return to the opening activity
         */
        void onFinishActionAsked(final Uri uri, final ScannerEvent.ScannerResults results);

        /**
         * Finish asked for end UI.
         *
         * @param uri uri to go
         */
        void onFinishActionAsked(final Uri uri);

        /**
         * Cancel asked for end UI.
         *
         * @param uri optional uri to go
         */
        void onFinishCancelledAsked(final Uri uri);

        /**
         * Finish asked provide scan results.
         *
         * @param results {@link ScannerEvent.ScannerResults}
         */
        void onFinishAsked(final ScannerEvent.ScannerResults results);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host given by the callback to be a BaseScanCameraHost.
        mCameraHost = (BaseScanCameraHost) mScanCallback.getCameraHost();
    }

    // =============================================================================================
    // Scan session
    // =============================================================================================

    /**
     * Return scanner results when available
     * @return the scanner results otherwise null
     */
    public ScannerEvent.ScannerResults getScannerResults() {
        return null;
    }

    /**
     * Override back pressed.
     *
     * @return true if event has been consumed, false otherwise
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Scanner session cancelled.
     *
     * @return uri to go to
     */
    public abstract Uri onScanSessionCancelled();

    /**
     * Cancel scan session confirmed.
     *
     * @return uri to go to
     */
    public abstract Uri onScanSessionCancelConfirmed();

    /**
     * Cancel of the scan session declined; the session continues.
     */
    public abstract void onScanSessionCancelContinued();

    // =============================================================================================
    // Public
    // =============================================================================================

    /**
     * Set the camera view and its camera
     *
     * @param cameraView view holding the camera
     */
    public void setupCamera(final CameraView cameraView) {
        try {
            mCameraView = cameraView;
            mCamera = mCameraView.getCamera();
            // Clears any one-shot callback left from an earlier camera; errors are reported
            // instead of stopping the fragment.
            setCameraCallback(null);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to setupCamera()", e);
        }
    }

    /**
     * Unset camera: stop auto focus and clear the preview callbacks.
     */
    public void unsetCamera() {
        // Cleared first so frames arriving during teardown are treated as uninitialized.
        mInitialized = false;
        mCameraHost.stopAutoFocus(mCameraView);
        setCameraCallback(null);
        // Both callback kinds are cleared because a subclass may have used either.
        setCameraCallbackWithBuffer(null);
    }

    /**
     * Wrapper for simple camera callback.
     *
     * @param previewCallback callback
     */
    public void setCameraCallback(final Camera.PreviewCallback previewCallback) {
        if (mCamera != null) {
            try {
                // Any exception from the camera, such as after it was released, is logged and
                // ignored.
                mCamera.setOneShotPreviewCallback(previewCallback);
            } catch (Exception e) {
                ScanLog.e("setCameraCallback()", e);
            }
        }
    }

    /**
     * Wrapper for buffer camera callback.
     *
     * @param previewCallback callback
     */
    public void setCameraCallbackWithBuffer(final Camera.PreviewCallback previewCallback) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallbackWithBuffer(previewCallback);
            } catch (Exception e) {
                ScanLog.e("setCameraCallbackWithBuffer()", e);
            }
        }
    }

    // =============================================================================================
    // Navigation
    // =============================================================================================

    @Override
    public Uri getUri() {
        // Without arguments the empty URI is returned instead of null.
        return getArguments() != null ? (Uri) getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG) : Uri.EMPTY;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsPaused = false;
    }

    // =============================================================================================
    // Getter and setter
    // =============================================================================================

    public void setScanCallback(final ScanCallback scanCallback) {
        // Null resets to the fallback, so callers never have to null-check mScanCallback.
        this.mScanCallback = scanCallback != null ? scanCallback : ScanCallback.FALLBACK;
    }
}
