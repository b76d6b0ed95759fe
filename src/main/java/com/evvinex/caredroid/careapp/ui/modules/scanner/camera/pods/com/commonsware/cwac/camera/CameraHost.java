package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.hardware.Camera;

/**
 * What a CameraView asks of its owner: which camera, how to set up the preview, what to do with a
 * picture, and the notices of focus and failure.
 */
public interface CameraHost extends Camera.AutoFocusCallback {

    enum FailureReason {
        NO_CAMERAS_REPORTED, UNKNOWN, START_PREVIEW_FAILED
    }

    /** The id of the camera to open, or -1 when there is none to open. */
    int getCameraId();

    boolean useFrontFacingCamera();

    /** Whether the preview fills the whole view (cropping it) instead of fitting in it. */
    boolean useFullBleedPreview();

    /** Last chance to change the preview parameters before the preview starts. */
    Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters);

    /** The preview runs: auto focus may be asked for. */
    void autoFocusAvailable();

    /** The preview stopped: no more auto focus. */
    void autoFocusUnavailable();

    void onCameraFail(FailureReason reason);

    /** Whether the preview stays stopped after a picture is taken. */
    boolean useSingleShotMode();

    /** Receives a taken picture (JPEG bytes). */
    void saveImage(byte[] image);

    /** Whether a saved picture is handed to the media scanner. */
    boolean scanSavedImage();

    /** Whether front-facing camera pictures are mirrored like the preview. */
    boolean mirrorFFC();
}
