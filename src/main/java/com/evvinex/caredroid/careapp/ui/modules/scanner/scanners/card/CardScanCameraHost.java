/*
 * Sets up the camera for card scanning: focus mode and preview frame rate go onto the camera
 * parameters, and the preview size is replaced by a size computed from the screen.
 * ajustCameraUiParameters works out a framing rect centred on the screen. Its size comes from
 * ScanCameraHostUtils.findDimensionInRange using the screen size and the MIN/MAX frame bounds. The
 * rect is then rescaled from screen pixels into camera-preview pixels. The scaled rect is copied
 * into the preview-frame, picture and landscape-crop rects of the UI parameters, so all three stay
 * identical.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;

public class CardScanCameraHost extends BaseScanCameraHost {

    public static final double CARD_SIZE_WIDTH = 355.0;
    /**
     * The float literal 211f is widened to double; 211 is exact in float, so no precision is lost.
     */
    public static final double CARD_SIZE_HEIGHT = 211f;
    /**
     * Height over width, 211 / 355 ≈ 0.594.
     */
    public static final double CARD_SIZE_RATIO = CARD_SIZE_HEIGHT / CARD_SIZE_WIDTH;

    public static int getCardSizeWidth(Context ctx) {
        // Converts the dp width to pixels with the screen density, e.g. 355 × 2.0 = 710; the int
        // cast truncates any fraction.
        return (int) (CARD_SIZE_WIDTH * ctx.getResources().getDisplayMetrics().density);
    }

    public static int getCardSizeHeight(Context ctx) {
        return (int) (CARD_SIZE_HEIGHT * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Bounds passed to findDimensionInRange for the framing rect, in screen pixels.
     */
    public static final int MIN_FRAME_WIDTH = 240;
    public static final int MIN_FRAME_HEIGHT = 240;
    public static final int MAX_FRAME_WIDTH = 1200;
    public static final int MAX_FRAME_HEIGHT = 675;

    /**
     * Constructor.
     * @param context           The host application context
     */
    public CardScanCameraHost(Context context, ScanSessionManager sessionManager) {
        super(context, sessionManager);
    }

    @Override
    public void ajustCameraParameters(Camera.Parameters params) {
        ScanCameraHostUtils.setFocus(params, ScannerConstants.AUTO_FOCUS, ScannerConstants.ENABLE_CONTINUOUS_FOCUS, true);
        ScanCameraHostUtils.setBestPreviewFPS(params);
    }

    @Override
    public void ajustCameraUiParameters(CameraUiParameters uiParams) {
        final int trueWidth = ScanCameraHostUtils.findDimensionInRange(mScreenRect.width(), MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
        final int trueHeight = ScanCameraHostUtils.findDimensionInRange(mScreenRect.height(), MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);

        // Centres the frame; integer division drops an odd pixel, e.g. screen 1080 wide and frame
        // 1000 gives left offset 40 and right edge 1040.
        final int leftOffset = (mScreenRect.width() - trueWidth) / 2;
        final int topOffset = (mScreenRect.height() - trueHeight) / 2;

        uiParams.mPreviewFrameRect.set(leftOffset, topOffset, leftOffset + trueWidth, topOffset + trueHeight);

        ScanLog.d("Calculated framing rect: " + uiParams.mPreviewFrameRect);

        // Scale the framing rect from screen coordinates to camera preview coordinates
        final Rect previewFrameUiRect = new Rect(uiParams.mPreviewFrameRect);

        // Multiplying before dividing keeps integer precision, e.g. camera width 1920, screen
        // width 1080, left 40 gives 76800 / 1080 = 71; a zero screen size would throw
        // ArithmeticException.
        previewFrameUiRect.left = mCameraRect.width() * previewFrameUiRect.left / mScreenRect.width();
        previewFrameUiRect.right = mCameraRect.width() * previewFrameUiRect.right / mScreenRect.width();
        previewFrameUiRect.top = mCameraRect.height() * previewFrameUiRect.top / mScreenRect.height();
        previewFrameUiRect.bottom = mCameraRect.height() * previewFrameUiRect.bottom / mScreenRect.height();

        uiParams.mPreviewFrameUiRect.set(previewFrameUiRect);

        ScanLog.d("Calculated framing rect in preview: " + uiParams.mPreviewFrameUiRect);

        // The picture rect and landscape crop rect reuse the preview rect unchanged, so they match
        // it exactly.
        uiParams.mPictureSizeUiRect.set(uiParams.mPreviewFrameUiRect);

        ScanLog.d("Calculated picture rect in preview: " + uiParams.mPictureSizeUiRect);
        uiParams.mLandscapeCropFramingRect.set(uiParams.mPreviewFrameUiRect);
    }

    @Override
    public boolean overrideRecommendedPreviewSize(Camera.Parameters params, Rect previewRect) {
        ScanLog.d("Recommended preview size: " + previewRect.toShortString());
        // The value logged afterwards is read back from previewRect, and mScreenRect is the screen
        // size this call works from.
        ScanCameraHostUtils.computeBestPreviewSizeValue(params, mScreenRect, previewRect, false);
        ScanLog.d("Computed preview size: " + previewRect.toShortString());
        // Returns true whatever size was computed.
        return true;
    }
}
