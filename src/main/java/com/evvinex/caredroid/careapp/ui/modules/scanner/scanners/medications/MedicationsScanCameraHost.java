package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

/**
 * Camera host for medication scanning: sizes a centered scan frame and derives the two edge
 * regions, in landscape and portrait, that bound it in preview coordinates.
 */
public class MedicationsScanCameraHost extends BaseScanCameraHost
{
    public static final String TAG = MedicationsScanCameraHost.class.getCanonicalName();

    /**
     * The camera frame maximum width.
     */
    public static final int MAX_FRAME_WIDTH = 675;
    /**
     * The camera frame maximum height.
     */
    public static final int MAX_FRAME_HEIGHT = 1200;
    /**
     * The camera frame minimum width.
     */
    public static final int MIN_FRAME_WIDTH = 200;
    /**
     * The camera frame minimum height.
     */
    public static final int MIN_FRAME_HEIGHT = 200;

    /**
     * Edges ROI in camera picture, with landscape picture size.
     */
    public Rect mLandscapeRoiLeft = new Rect();
    public Rect mLandscapeRoiRight = new Rect();
    public Rect mLandscapeCropRoiLeft = new Rect();
    public Rect mLandscapeCropRoiRight = new Rect();

    /**
     * Edges ROI in camera picture, with portrait picture size.
     */
    public Rect mPortraitRoiLeft = new Rect();
    public Rect mPortraitRoiRight = new Rect();
    public Rect mPortraitCropRoiLeft = new Rect();
    public Rect mPortraitCropRoiRight = new Rect();

    public MedicationsScanCameraHost(Context context, ScanSessionManager sessionManager)
    {
        super(context, sessionManager);
    }

    @Override
    public boolean overrideRecommendedPreviewSize(Camera.Parameters parameters, Rect previewSize)
    {
        // Returning false keeps the recommended preview size unchanged.
        return false;
    }

    @Override
    public void ajustCameraParameters(Camera.Parameters parameters)
    {
        ScanCameraHostUtils.setFocus(parameters, ScannerConstants.AUTO_FOCUS, ScannerConstants.ENABLE_CONTINUOUS_FOCUS, true);
    }

    @Override
    public void ajustCameraUiParameters(CameraUiParameters cameraUiParams)
    {
        // The framing rect is the section of the screen where the preview is streamed, centered on the screen.
        final int pictureWidth = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
        final int pictureHeight = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
        final Rect framingRect = new Rect();
        // Integer division centers the frame and drops any odd pixel; a 1080-wide screen with a
        // 675-wide frame gives left = 202.
        framingRect.left = (mScreenRect.width() - pictureWidth) / 2;
        framingRect.top = (mScreenRect.height() - pictureHeight) / 2;
        framingRect.right = framingRect.left + pictureWidth;
        framingRect.bottom = framingRect.top + pictureHeight;
        cameraUiParams.mPreviewFrameRect.set(framingRect);
        ScanLog.d("Calculated framing rect: " + cameraUiParams.mPreviewFrameRect);

        // The previewFrameUiRect is the framing rect scaled to the camera preview coordinates.
        final Rect previewFrameUiRect = new Rect();
        previewFrameUiRect.set(cameraUiParams.mPreviewFrameRect);
        // Multiplication happens before division so integer math keeps precision; on a 1080-wide
        // screen with a 1920-wide camera, left 202 maps to 1920*202/1080 = 359.
        previewFrameUiRect.left = mCameraRect.width() * previewFrameUiRect.left / mScreenRect.width();
        previewFrameUiRect.right = mCameraRect.width() * previewFrameUiRect.right / mScreenRect.width();
        previewFrameUiRect.top = mCameraRect.height() * previewFrameUiRect.top / mScreenRect.height();
        previewFrameUiRect.bottom = mCameraRect.height() * previewFrameUiRect.bottom / mScreenRect.height();
        cameraUiParams.mPreviewFrameUiRect.set(previewFrameUiRect);
        ScanLog.d("Calculated framing rect in preview: " + previewFrameUiRect);

        // The pictureUiRect is the frame centered in the picture size coordinates.
        final Rect pictureUiRect = new Rect();
        // Centered on the picture size using the unscaled frame dimensions, so it matches the
        // screen frame only when the picture and screen sizes agree.
        pictureUiRect.left = (mPictureSize.width() - pictureWidth) / 2;
        pictureUiRect.top = (mPictureSize.height() - pictureHeight) / 2;
        pictureUiRect.right = pictureUiRect.left + pictureWidth;
        pictureUiRect.bottom = pictureUiRect.top + pictureHeight;
        cameraUiParams.mPictureSizeUiRect.set(pictureUiRect);

        ScanLog.d("Calculated picture rect UI in preview: " + pictureUiRect);

        // ROI in landscape
        getEdgesRoi(cameraUiParams.mPreviewFrameUiRect, true, mLandscapeRoiLeft, mLandscapeRoiRight);

        // The landscape crop rect runs from the top of the right ROI (top edge) to the bottom of
        // the left ROI (bottom edge), so it encloses both edge bands plus the frame between them.
        cameraUiParams.mLandscapeCropFramingRect.left = mLandscapeRoiRight.left;
        cameraUiParams.mLandscapeCropFramingRect.top = mLandscapeRoiRight.top;
        cameraUiParams.mLandscapeCropFramingRect.right = mLandscapeRoiLeft.right;
        cameraUiParams.mLandscapeCropFramingRect.bottom = mLandscapeRoiLeft.bottom;

        mLandscapeCropRoiLeft.set(mLandscapeRoiLeft);
        // The crop ROIs are the edge ROIs shifted into crop-rect coordinates, so the crop's own
        // origin becomes (0,0).
        mLandscapeCropRoiLeft.left -= cameraUiParams.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiLeft.top -= cameraUiParams.mLandscapeCropFramingRect.top;
        mLandscapeCropRoiLeft.right -= cameraUiParams.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiLeft.bottom -= cameraUiParams.mLandscapeCropFramingRect.top;

        mLandscapeCropRoiRight.set(mLandscapeRoiRight);
        mLandscapeCropRoiRight.left -= cameraUiParams.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiRight.top -= cameraUiParams.mLandscapeCropFramingRect.top;
        mLandscapeCropRoiRight.right -= cameraUiParams.mLandscapeCropFramingRect.left;
        mLandscapeCropRoiRight.bottom -= cameraUiParams.mLandscapeCropFramingRect.top;

        // ROI in Portrait
        getEdgesRoi(cameraUiParams.mPreviewFrameUiRect, false, mPortraitRoiLeft, mPortraitRoiRight);

        // In portrait the left ROI sits at the top and the right ROI at the bottom, so the crop
        // rect spans from the left ROI's top-left corner to the right ROI's bottom-right corner.
        cameraUiParams.mPortraitCropFramingRect.left = mPortraitRoiLeft.left;
        cameraUiParams.mPortraitCropFramingRect.top = mPortraitRoiLeft.top;
        cameraUiParams.mPortraitCropFramingRect.right = mPortraitRoiRight.right;
        cameraUiParams.mPortraitCropFramingRect.bottom = mPortraitRoiRight.bottom;

        mPortraitCropRoiLeft.set(mPortraitRoiLeft);
        mPortraitCropRoiLeft.left -= cameraUiParams.mPortraitCropFramingRect.left;
        mPortraitCropRoiLeft.top -= cameraUiParams.mPortraitCropFramingRect.top;
        mPortraitCropRoiLeft.right -= cameraUiParams.mPortraitCropFramingRect.left;
        mPortraitCropRoiLeft.bottom -= cameraUiParams.mPortraitCropFramingRect.top;

        mPortraitCropRoiRight.set(mPortraitRoiRight);
        mPortraitCropRoiRight.left -= cameraUiParams.mPortraitCropFramingRect.left;
        mPortraitCropRoiRight.top -= cameraUiParams.mPortraitCropFramingRect.top;
        mPortraitCropRoiRight.right -= cameraUiParams.mPortraitCropFramingRect.left;
        mPortraitCropRoiRight.bottom -= cameraUiParams.mPortraitCropFramingRect.top;
    }

    /**
     * Horizontal focal length in pixels, taken from the horizontal view angle and the camera
     * width.
     */
    public double getNormalizedFocalLengthXFov()
    {
        return getNormalizedFocalLengthFov(getViewAngleX(), mCameraRect.width());
    }

    public double getNormalizedFocalLengthYFov()
    {
        return getNormalizedFocalLengthFov(getViewAngleY(), mCameraRect.height());
    }

    /**
     * Returns the camera focal length normalized to the image size.
     */
    public double getNormalizedFocalLengthFov(double fov, int size)
    {
        // tan(fov/2) = size/(2*focalLength)
        // focalLength = size / (2*tan(fov*pi/180/2))
        return size / 2.0f / Math.tan(fov * (Math.PI / 180.) / 2.);
    }

    /**
     * Get the 2 edges ROI for a scan frame.
     *
     * @param inFrame     [in] The frame rect in the camera.
     * @param isLandscape [in] Set if the frame is landscape. false if portrait.
     * @param outRoiLeft  [out] The left ROI.
     * @param outRoiRight [out] The right ROI.
     */
    public static void getEdgesRoi(Rect inFrame, final boolean isLandscape, Rect outRoiLeft, Rect outRoiRight)
    {
        // ROI size is a fixed percentage of the frame height.
        float edgeFrameWidthPct = 0.25f;
        // The frame height is used as the reference width for both orientations, so the ROI
        // thickness is a quarter of the frame height either way; for a 600-pixel-high frame each
        // ROI is 150 pixels thick.
        float frameWidth = inFrame.height(); // ~ The frame width, with landscape orientation of the picture considered.
        final float roiWidthHalf = edgeFrameWidthPct * frameWidth * .5f; // 1/2 the ROI width.
        final float leftFrame = isLandscape ? inFrame.left : inFrame.top;
        final float rightFrame = isLandscape ? inFrame.right : inFrame.bottom; // Simply swap if portrait so that "left" is top, "right" is bottom.
        final float topFrame = isLandscape ? inFrame.top : inFrame.left;
        final float bottomFrame = isLandscape ? inFrame.bottom : inFrame.right;

        if (isLandscape)
        {
            final int roiLeft = (int) leftFrame;
            final int roiRight = (int) rightFrame;
            // In landscape the "left" ROI straddles the bottom edge and the "right" ROI the top
            // edge, each spanning the full frame width and centered on its edge line.
            outRoiLeft.set(roiLeft, Math.round(bottomFrame - roiWidthHalf), roiRight, Math.round(bottomFrame + roiWidthHalf));
            outRoiRight.set(roiLeft, Math.round(topFrame - roiWidthHalf), roiRight, Math.round(topFrame + roiWidthHalf));
        }
        else
        {
            final int roiTop = (int) topFrame;
            final int roiBottom = (int) bottomFrame;
            // In portrait the swapped coordinates make the ROIs straddle the top and bottom frame
            // edges while spanning the full frame width.
            outRoiLeft.set(Math.round(leftFrame - roiWidthHalf), roiTop, Math.round(leftFrame + roiWidthHalf), roiBottom);
            outRoiRight.set(Math.round(rightFrame - roiWidthHalf), roiTop, Math.round(rightFrame + roiWidthHalf), roiBottom);
        }
    }
}
