/*
 * Captures one medication scan into the scan cache and records its metadata. The private
 * constructor, reached through builder, reads the preview size and frame rect from the camera
 * host. It asks the native wrapper to save the picture under the session and scan ids and stores
 * the returned luminance and sharpness grades. It then turns those grades into focus and light
 * flags using the thresholds carried by the result and writes the serialized metadata to an info
 * file. Any failure surfaces as one exception wrapping the cause.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import android.graphics.Rect;

import com.evvinex.caredroid.CareScanJniWrapper;
import com.evvinex.caredroid.CareScanJniWrapper$ImageQuality;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanInfo$Type;
import com.evvinex.caredroid.careapp.utils.IOUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Pill scan information.
 */
public class MedicationScanInfo extends ScanInfo {

    // Original information
    @Expose @SerializedName("size")
    private int mSize;
    /**
     * Width and height of the camera preview, copied from getPreviewSize; a 1280 by 720 preview
     * stores 1280 and 720.
     */
    @Expose @SerializedName("original_width")
    private int mOriginalWidth;
    @Expose @SerializedName("original_height")
    private int mOriginalHeight;

    // Encoded information
    @Expose @SerializedName("luminance_grade")
    private int mLuminanceGrade;
    @Expose @SerializedName("sharpness_grade")
    private int mSharpnessGrade;
    /**
     * Each flag is the negation of the native out-of-focus or too-dark test against the threshold
     * carried by the result.
     */
    @Expose @SerializedName("is_focus_estimation_is_good")
    private boolean mIsFocusEstimationIsGood;
    @Expose @SerializedName("is_light_estimation_is_good")
    private boolean mIsLightEstimationIsGood;

    // Construction

    private MedicationScanInfo(BaseScanCameraHost cameraHost, MedicationScanResult result) throws Exception {
        // Requires a current session, since its id is read before anything else.
        super(cameraHost.getScanSessionManager().getSession().getId(),
                ScanInfo$Type.MEDICATION_SCAN
        );

        // Declared outside the try so the finally block can close it; it stays null if a failure
        // happens before the info file is opened.
        FileOutputStream infoOSW = null;
        try {
            // Get the scan cache
            final ScanCache scanCache = ScanCache.get(cameraHost.getScanSessionManager().getContext());

            // Get current scan original size
            final Rect originalSize = cameraHost.getPreviewSize();
            // Its left, top, width and height are passed to the native save call below.
            final Rect uiFrameRect = cameraHost.getPreviewFrameUiRect();

            // Get the current scan information
            mSize = cameraHost.getPreviewBufferSize();
            mOriginalWidth = originalSize.width();
            mOriginalHeight = originalSize.height();

            // Time the computation
            final long before = System.currentTimeMillis();

            // Take the original picture
            ScanLog.format("Save save medication scan / info @ %d ms", diffTime(before));
            // Saves the picture to this session's and scan's cache image path and returns quality
            // grades along with a result code.
            final CareScanJniWrapper$ImageQuality imageQuality = CareScanJniWrapper.nativeTakePicture(
                    cameraHost.getPreviewFormat(),
                    result.mCurrentFrame, cameraHost.getPreviewBufferSize(),
                    mOriginalWidth, mOriginalHeight,
                    uiFrameRect.left, uiFrameRect.top, uiFrameRect.width(), uiFrameRect.height(),
                    true,
                    scanCache.getImageFileName(mSessionId, mScanId));
            // A non-zero result code stops the save before any metadata is written; the catch
            // below wraps the exception.
            if (imageQuality.mResult != 0) {
                throw new Exception("Failed to save the scan");
            }

            // Store the encoded information
            mLuminanceGrade = imageQuality.getLuminanceGrade();
            mSharpnessGrade = imageQuality.getSharpnessGrade();
            // The thresholds are filled by the save filter step from preferences.
            mIsFocusEstimationIsGood = !CareScanJniWrapper$ImageQuality.isOutOfFocus(
                    imageQuality.mSharpnessGrade, result.mSharpnessGradeThreshold);
            mIsLightEstimationIsGood = !CareScanJniWrapper$ImageQuality.isTooDark(
                    imageQuality.mLuminanceGrade, result.mLuminanceGradeThreshold);

            // Write the information file
            final File infoFile = scanCache.getInfoFile(mSessionId, mScanId);
            // Serialization runs after every field is set, so the file holds the final grades and
            // flags; moving it earlier would write default values.
            infoOSW = new FileOutputStream(infoFile);
            infoOSW.write(serialize().getBytes());
            ScanLog.format("Saved in %d ms", diffTime(before));
        }
        catch(Exception e) {
            ScanLog.e(e);
            // Every failure, including the result-code check above, is logged and rethrown as one
            // wrapped exception.
            throw new Exception("Failed to add the scan", e);
        } finally {
            IOUtils.closeQuietly(infoOSW);
        }
    }

    /**
     * Builds a scan information and saves it in cache.
     */
    public static MedicationScanInfo builder(BaseScanCameraHost cameraHost, MedicationScanResult result) throws Exception {
        // Building has side effects: it saves the picture and writes the info file to disk.
        return new MedicationScanInfo(cameraHost, result);
    }

    // ScanInfo

    @Override
    public String serialize() {
        // A fresh builder is created on every call, so no serializer state is shared between
        // instances.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.a();
        return gsonBuilder.b().b(this, MedicationScanInfo.class);
    }

    // Getters / Setters

    public int getSize() {
        return mSize;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public int getSharpnessGrade() {
        return mSharpnessGrade;
    }

    public int getLuminanceGrade() {
        return mLuminanceGrade;
    }

    public boolean isFocusEstimationIsGood() {
        return mIsFocusEstimationIsGood;
    }

    public boolean isLightEstimationIsGood() {
        return mIsLightEstimationIsGood;
    }

    // Display


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MedicationScanInfo");
        sb.append("{mSize=").append(mSize);
        sb.append(", mOriginalWidth=").append(mOriginalWidth);
        sb.append(", mOriginalHeight=").append(mOriginalHeight);
        sb.append(", mSharpnessGrade=").append(mSharpnessGrade);
        sb.append(", mLuminanceGrade=").append(mLuminanceGrade);
        sb.append(", mIsFocusEstimationIsGood=").append(mIsFocusEstimationIsGood);
        sb.append(", mIsLightEstimationIsGood=").append(mIsLightEstimationIsGood);
        sb.append('}');
        return sb.toString();
    }
}
