package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost$CameraUiParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanSessionManager;

/**
 * Camera host for pill scan.
 */
public class MedicationsScanCameraHost extends BaseScanCameraHost {

    // Constants
    public static final int OUTER_FRAMING_RECT_CROP_MARGIN = 50;
    public static final int MIN_FRAME_WIDTH = 200;
    public static final int MIN_FRAME_HEIGHT = 200;
    public static final int MAX_FRAME_WIDTH = 675;
    public static final int MAX_FRAME_HEIGHT = 1200;

    // Construction

    public MedicationsScanCameraHost(Context context, ScanSessionManager sessionManager) {
        super(context, sessionManager);
    }

    // BaseScanCameraHost

    @Override
    protected boolean overrideRecommendedPreviewSize(Camera.Parameters parameters, Rect screenSize) {
        // Keep the recommended preview size
        return false;
    }

    /**
     * Lays out the on-screen frame, maps it into camera preview space, and derives the picture
     * crop and an outer crop margin.
     */
    @Override
    protected void ajustCameraUiParameters(BaseScanCameraHost$CameraUiParameters parameters) {

        // Compute the frame rect dimensions
        final int width = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
        // Each dimension is bounded by the MIN and MAX frame constants, width 200 to 675 and
        // height 200 to 1200.
        final int height = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);

        // Center the frame for the screen
        final int left = (mScreenRect.width() - width) / 2;
        // Centers the frame: a 1080 px wide screen with a 675 px frame gives left = 202.
        final int top = (mScreenRect.height() - height) / 2;

        parameters.mPreviewFrameRect.set(left, top, left + width, top + height);
        ScanLog.d("Calculated framing rect: " + parameters.mPreviewFrameRect);

        // Compute the frame rect within the preview buffer space.
        Rect frameRectInPreview = new Rect(parameters.mPreviewFrameRect);

        // Scale the horizontal bounds to the camera space
        frameRectInPreview.left = ((frameRectInPreview.left) * mCameraRect.width()) / mScreenRect.width();
        // Multiply before dividing so integer division does not lose precision: left 202 on a 1080
        // screen with a 1920 camera width gives 359.
        frameRectInPreview.right = ((frameRectInPreview.right) * mCameraRect.width()) / mScreenRect.width();

        // Scale the vertical bounds to the camera space
        frameRectInPreview.top = ((frameRectInPreview.top) * mCameraRect.height()) / mScreenRect.height();
        frameRectInPreview.bottom = ((frameRectInPreview.bottom) * mCameraRect.height()) / mScreenRect.height();

        // Store in camera space
        parameters.mPreviewFrameUiRect.set(frameRectInPreview);
        ScanLog.d("Calculated framing rect in preview: " + parameters.mPreviewFrameUiRect);

        // Compute the crop for the picture
        final int pictureFrameWidth = (width * mPictureSize.width()) / mScreenRect.width();
        final int pictureFrameHeight = (height * mPictureSize.height()) / mScreenRect.height();
        final int pictureFrameLeft = (mPictureSize.width() - pictureFrameWidth) / 2;
        // The picture crop scales the screen frame size to picture space, centered in the picture.
        final int pictureFrameTop = (mPictureSize.height() - pictureFrameHeight) / 2;
        parameters.mPictureSizeUiRect.set(
                pictureFrameLeft,
                pictureFrameTop,
                pictureFrameLeft + pictureFrameWidth,
                pictureFrameTop + pictureFrameHeight);
        ScanLog.d("Calculated picture cropped rect: " + parameters.mPictureSizeUiRect);

        // Compute the bounding outside area for cropping clearly the image
        parameters.mCropFramingRect.set(parameters.mPreviewFrameUiRect);
        // Widens the crop by 50 px on each side; near the preview edges this can go negative or
        // past the buffer bounds.
        parameters.mCropFramingRect.left -= OUTER_FRAMING_RECT_CROP_MARGIN;
        parameters.mCropFramingRect.top -= OUTER_FRAMING_RECT_CROP_MARGIN;
        parameters.mCropFramingRect.right += OUTER_FRAMING_RECT_CROP_MARGIN;
        parameters.mCropFramingRect.bottom += OUTER_FRAMING_RECT_CROP_MARGIN;
    }
}
