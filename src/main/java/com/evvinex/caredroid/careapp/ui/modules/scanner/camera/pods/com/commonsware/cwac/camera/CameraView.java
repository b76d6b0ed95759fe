package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Shows the live preview of an android.hardware.Camera. onResume opens the camera its CameraHost
 * names, the preview starts once the surface exists, onPause releases the camera. takePicture
 * hands the JPEG to the host.
 */
public class CameraView extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = "CameraView";

    private final SurfaceView mSurfaceView;
    private CameraHost mHost;
    private Camera mCamera;
    private int mCameraId = -1;
    private Camera.Size mPreviewSize;
    private boolean mSurfaceReady;
    private boolean mInPreview;
    private boolean mFrontFacing;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
        mSurfaceView.getHolder().addCallback(this);
    }

    public CameraHost getHost() {
        return mHost;
    }

    public void setHost(CameraHost host) {
        mHost = host;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /** Opens the camera; the preview starts as soon as the surface is ready. */
    public void onResume() {
        if (mCamera != null || mHost == null) {
            return;
        }
        if (Camera.getNumberOfCameras() <= 0) {
            mHost.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        mCameraId = mHost.getCameraId();
        if (mCameraId < 0) {
            mHost.onCameraFail(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
            return;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera.open() failed", e);
            mCamera = null;
            mHost.onCameraFail(CameraHost.FailureReason.UNKNOWN);
            return;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        mFrontFacing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mCamera.setDisplayOrientation(displayOrientation(info));
        requestLayout();
        if (mSurfaceReady) {
            startPreview();
        }
    }

    /** Stops the preview and releases the camera for other apps. */
    public void onPause() {
        if (mCamera == null) {
            return;
        }
        stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private int displayOrientation(Camera.CameraInfo info) {
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        if (wm != null) {
            switch (wm.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default: degrees = 0; break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The supported preview size closest in shape to the view, preferring the larger. */
    private Camera.Size bestPreviewSize(Camera.Parameters parameters, int width, int height) {
        final List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty() || width == 0 || height == 0) {
            return parameters.getPreviewSize();
        }
        final double target = (double) Math.max(width, height) / Math.min(width, height);
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            final double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            final double diff = Math.abs(ratio - target);
            if (best == null || diff < bestDiff - 0.01 || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private void startPreview() {
        if (mCamera == null || mInPreview) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            mPreviewSize = bestPreviewSize(parameters, getWidth(), getHeight());
            if (mPreviewSize != null) {
                parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
            }
            parameters = mHost.adjustPreviewParameters(parameters);
            mCamera.setParameters(parameters);
            mPreviewSize = mCamera.getParameters().getPreviewSize();
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
            mInPreview = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start the preview", e);
            mHost.onCameraFail(CameraHost.FailureReason.START_PREVIEW_FAILED);
            return;
        }
        requestLayout();
        mHost.autoFocusAvailable();
    }

    public void stopPreview() {
        if (mCamera != null && mInPreview) {
            mInPreview = false;
            mHost.autoFocusUnavailable();
            mCamera.stopPreview();
        }
    }

    /** Starts the preview again, e.g. after a picture in single-shot mode. */
    public void restartPreview() {
        if (mSurfaceReady) {
            startPreview();
        }
    }

    public void autoFocus() {
        if (mCamera != null && mInPreview) {
            mCamera.autoFocus(mHost);
        }
    }

    public void cancelAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
        }
    }

    /** Takes a picture and hands its JPEG bytes to the host. */
    public void takePicture() {
        if (mCamera == null || !mInPreview) {
            throw new IllegalStateException("Preview mode must have started before you can take a picture");
        }
        mInPreview = false;
        mCamera.takePicture(null, null, (data, camera) -> {
            mHost.saveImage(data);
            if (!mHost.useSingleShotMode()) {
                startPreview();
            } else {
                mHost.autoFocusUnavailable();
            }
        });
    }

    public boolean isFrontFacing() {
        return mFrontFacing;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
        stopPreview();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = r - l;
        final int height = b - t;
        int previewWidth = width;
        int previewHeight = height;
        if (mPreviewSize != null && width > 0 && height > 0) {
            // The camera reports landscape sizes; a portrait view swaps them.
            final boolean portrait = height > width;
            previewWidth = portrait ? mPreviewSize.height : mPreviewSize.width;
            previewHeight = portrait ? mPreviewSize.width : mPreviewSize.height;
        }
        final boolean fill = mHost != null && mHost.useFullBleedPreview();
        final boolean widerView = (long) width * previewHeight > (long) height * previewWidth;
        int childWidth;
        int childHeight;
        if (widerView == fill) {
            // Scale to the view's width.
            childWidth = width;
            childHeight = previewWidth == 0 ? height : (int) ((long) previewHeight * width / previewWidth);
        } else {
            // Scale to the view's height.
            childHeight = height;
            childWidth = previewHeight == 0 ? width : (int) ((long) previewWidth * height / previewHeight);
        }
        final int left = (width - childWidth) / 2;
        final int top = (height - childHeight) / 2;
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        mSurfaceView.layout(left, top, left + childWidth, top + childHeight);
    }
}
