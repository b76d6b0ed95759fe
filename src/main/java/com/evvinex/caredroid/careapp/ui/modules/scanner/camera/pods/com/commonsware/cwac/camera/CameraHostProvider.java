package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

/**
 * Implemented by the activity that gives a CameraFragment its CameraHost.
 */
public interface CameraHostProvider {
    CameraHost getCameraHost();
}
