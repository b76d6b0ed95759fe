package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;

/**
 * A fragment holding a CameraView: gives it its host (set here, or from a CameraHostProvider
 * activity), opens the camera on resume and releases it on pause.
 */
public class CameraFragment extends BaseFragment {

    private CameraView mCameraView;
    private CameraHost mHost;

    public CameraView getCameraView() {
        return mCameraView;
    }

    public void setCameraView(CameraView cameraView) {
        mCameraView = cameraView;
        if (cameraView != null) {
            cameraView.setHost(getCameraHost());
        }
    }

    public CameraHost getCameraHost() {
        if (mHost == null) {
            if (getActivity() instanceof CameraHostProvider) {
                mHost = ((CameraHostProvider) getActivity()).getCameraHost();
            }
            if (mHost == null && getActivity() != null) {
                mHost = new SimpleCameraHost(getActivity());
            }
        }
        return mHost;
    }

    public void setHost(CameraHost host) {
        mHost = host;
        if (mCameraView != null) {
            mCameraView.setHost(host);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCameraView != null) {
            mCameraView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mCameraView != null) {
            mCameraView.onPause();
        }
        super.onPause();
    }

    public void takePicture() {
        mCameraView.takePicture();
    }

    public void autoFocus() {
        mCameraView.autoFocus();
    }

    public void cancelAutoFocus() {
        mCameraView.cancelAutoFocus();
    }
}
