package com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A CameraHost with plain defaults: back camera, preview fitted in the view, pictures saved as
 * JPEG files in the app's pictures folder. Subclasses change what they need; the Builder sets the
 * camera id and the full-bleed preview.
 */
public class SimpleCameraHost implements CameraHost {

    private static final String TAG = "SimpleCameraHost";

    private final Context mHostContext;
    private int mCameraId = -1;
    private boolean mUseFullBleedPreview;
    private File mLastSavedImage;

    public SimpleCameraHost(Context context) {
        mHostContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static class Builder {
        private final SimpleCameraHost mHost;

        public Builder(Context context) {
            this(new SimpleCameraHost(context));
        }

        public Builder(SimpleCameraHost host) {
            mHost = host;
        }

        public Builder useFullBleedPreview(boolean useFullBleedPreview) {
            mHost.mUseFullBleedPreview = useFullBleedPreview;
            return this;
        }

        public Builder cameraId(int cameraId) {
            mHost.mCameraId = cameraId;
            return this;
        }

        public CameraHost build() {
            return mHost;
        }
    }

    public Context getContext() {
        return mHostContext;
    }

    @Override
    public int getCameraId() {
        if (mCameraId >= 0) {
            return mCameraId;
        }
        final int wanted = useFrontFacingCamera() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) {
                return i;
            }
        }
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public boolean useFullBleedPreview() {
        return mUseFullBleedPreview;
    }

    @Override
    public Camera.Parameters adjustPreviewParameters(Camera.Parameters parameters) {
        return parameters;
    }

    @Override
    public void autoFocusAvailable() {
    }

    @Override
    public void autoFocusUnavailable() {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void onCameraFail(FailureReason reason) {
        Log.e(TAG, "Camera access failed: " + reason);
    }

    @Override
    public boolean useSingleShotMode() {
        return false;
    }

    @Override
    public boolean scanSavedImage() {
        return true;
    }

    @Override
    public boolean mirrorFFC() {
        return false;
    }

    /** The folder pictures are saved in. */
    protected File getPhotoDirectory() {
        final File dir = mHostContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir : new File(mHostContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
    }

    /** A new file name for the next picture. */
    protected File getPhotoPath() {
        final String name = "Photo_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        return new File(getPhotoDirectory(), name);
    }

    /** The file the last picture was saved to, or null. */
    public File getLastSavedImage() {
        return mLastSavedImage;
    }

    @Override
    public void saveImage(byte[] image) {
        final File photo = getPhotoPath();
        final File dir = photo.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "Cannot create " + dir);
            return;
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(image);
            mLastSavedImage = photo;
        } catch (IOException e) {
            Log.e(TAG, "Exception saving the picture", e);
            return;
        }
        if (scanSavedImage()) {
            MediaScannerConnection.scanFile(mHostContext, new String[]{photo.getPath()}, new String[]{"image/jpeg"}, null);
        }
    }
}
