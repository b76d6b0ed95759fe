/*
 * Sets up the camera preview for insurance-card scanning: the preview size is recomputed in place
 * through ScanCameraHostUtils, then a card-sized frame is centred on the screen and scaled into
 * camera coordinates. It relies on mScreenRect, mCameraRect and mMetrics from BaseScanCameraHost,
 * and that one camera-space frame is reused as the preview frame, picture rect and crop rect.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost.CameraUiParameters;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanSessionManager;

public class InsuranceCardScanCameraHost extends BaseScanCameraHost {

    private static final String TAG = InsuranceCardScanCameraHost.class.getCanonicalName();

    /**
     * Card dimensions in density-independent pixels; they are multiplied by the display density
     * before use.
     */
    public static final int CARD_SIZE_HEIGHT = 211;

    public static final int CARD_SIZE_WIDTH = 355;
    
    public InsuranceCardScanCameraHost(Context context, ScanSessionManager manager){
        super(context, manager);
    }

    @Override
    protected boolean overrideRecommendedPreviewSize(Camera.Parameters parameters, Rect usableRect) {
        Log.e(TAG, "Recommended preview size: " + usableRect.toShortString());
        // Overwrites usableRect in place, so the second log shows the computed size.
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, mScreenRect, usableRect, true);
        Log.e(TAG, "Computed preview size: " + usableRect.toShortString());
        return true;
    }

    @Override
    protected void ajustCameraUiParameters(CameraUiParameters params) {
        // Center a card-sized frame on the screen
        int cardWidth = (int)(CARD_SIZE_WIDTH * mMetrics.density);
        int cardHeight = (int)(CARD_SIZE_HEIGHT * mMetrics.density);
        // With density 2 the card is 710 x 422 px, so on a 1080-wide screen the left offset is
        // (1080 - 710) / 2 = 185.
        int leftOffset = (mScreenRect.width() - cardWidth) / 2;
        int topOffset = (mScreenRect.height() - cardHeight) / 2;
        params.mPreviewFrameRect.set(leftOffset, topOffset, leftOffset + cardWidth, topOffset + cardHeight);
        ScanLog.d("Calculated framing rect: " + params.mPreviewFrameRect);

        // Scale the frame from screen to camera coordinates
        Rect insets = new Rect(params.mPreviewFrameRect);
        // Multiplying before dividing keeps integer precision: 185 * 1920 / 1080 gives 328 for a
        // 1920-wide camera.
        insets.left = insets.left * mCameraRect.width() / mScreenRect.width();
        insets.right = insets.right * mCameraRect.width() / mScreenRect.width();
        insets.top = insets.top * mCameraRect.height() / mScreenRect.height();
        insets.bottom = insets.bottom * mCameraRect.height() / mScreenRect.height();

        params.mPreviewFrameUiRect.set(insets);
        ScanLog.d("Calculated framing rect in preview: " + params.mPreviewFrameUiRect);

        params.mPictureSizeUiRect.set(params.mPreviewFrameUiRect);
        ScanLog.d("Calculated picture rect in preview: " + params.mPictureSizeUiRect);

        // The crop uses the same camera-space rect as the on-screen frame.
        params.mCropFramingRect.set(params.mPreviewFrameUiRect);
    }
    
}
