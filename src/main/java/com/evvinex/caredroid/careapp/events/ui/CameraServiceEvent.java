/*
 * Reports a camera failure to subscribers as one of five failure kinds. Each static factory maps
 * one failure case to its FailureType. cameraNotAvailable and cameraPermissionDenied take no
 * exception, and the constructor keeps only the type.
 */
package com.evvinex.caredroid.careapp.events.ui;

import com.squareup.otto.Produce;

/**
 * Camera service Event object.
 *
 */
public class CameraServiceEvent {

    /**
     * Each constant is produced by exactly one factory below.
     */
    public enum FailureType {
        CAMERA_FAILURE,
        CAMERA_BUSY,
        CAMERA_NOT_AVAILABLE,
        START_PREVIEW_FAILED,
        CAMERA_PERMISSION_DENIED
    }

    public final FailureType mFailureType;

    @Produce
    public static CameraServiceEvent cameraFailure(Exception exception) {
        return new CameraServiceEvent(FailureType.CAMERA_FAILURE, exception);
    }

    @Produce
    public static CameraServiceEvent cameraBusy(Exception exception) {
        return new CameraServiceEvent(FailureType.CAMERA_BUSY, exception);
    }

    @Produce
    public static CameraServiceEvent cameraNotAvailable() {
        return new CameraServiceEvent(FailureType.CAMERA_NOT_AVAILABLE, null);
    }

    @Produce
    public static CameraServiceEvent cameraStartPreviewFailed(Exception exception) {
        return new CameraServiceEvent(FailureType.START_PREVIEW_FAILED, exception);
    }

    @Produce
    public static CameraServiceEvent cameraPermissionDenied() {
        return new CameraServiceEvent(FailureType.CAMERA_PERMISSION_DENIED, null);
    }

    /**
     * The exception parameter is accepted but not stored, so subscribers see only mFailureType.
     */
    public CameraServiceEvent(FailureType failureType, Exception exception) {
        this.mFailureType = failureType;
    }
}
