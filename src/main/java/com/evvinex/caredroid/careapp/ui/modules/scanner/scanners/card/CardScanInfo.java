/*
 * Records one scanned insurance card side and writes it to the scan cache. The constructor reads
 * the preview size, buffer size and preview frame rect from the camera host. It compresses a
 * region of the current preview frame to a JPEG image file through the native encoder. Only if
 * that succeeds does it write the JSON of the @Expose fields to the scan's info file. Any failure
 * is logged and rethrown wrapped, and the output stream is closed in every case.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.graphics.Rect;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.carevision.CareVision;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class CardScanInfo extends ScanInfo {

    public static final String TAG = "com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo";

    /**
     * Gson writes enum constants by name, so the JSON side is "FRONT" or "BACK".
     */
    public enum Side {FRONT, BACK}

    @Expose @SerializedName("copays") public String mCopays;
    @Expose @SerializedName("bin") public String mBin;
    @Expose @SerializedName("pbm") public String mPbm;
    @Expose @SerializedName("group") public String mGroup;
    @Expose @SerializedName("member") public String mMember;
    @Expose @SerializedName("identification") public String mIdentification;
    @Expose @SerializedName("rxgroup") public String mRxGroup;
    @Expose @SerializedName("side") public Side mSide;
    @Expose @SerializedName("size") public int mSize;
    @Expose @SerializedName("original_width") public int mOriginalWidth;
    @Expose @SerializedName("original_height") public int mOriginalHeight;

    /**
     * Create a new card insurance scan info and save its image and info files.
     *
     * @param host   The camera host
     * @param side   The card side
     * @param result The scan result holding the current frame
     */
    public CardScanInfo(BaseScanCameraHost host, Side side, CardScanResult result) throws Exception {
        // The session id comes from the host's current session; mSessionId and mScanId used below
        // are inherited from ScanInfo.
        super(host.getScanSessionManager().getSession().getId(), ScanType.INSURANCE_SCAN);

        ////////////////////////////////////////
        // Save the original picture

        FileOutputStream fileOutputStream = null;

        try {
            final ScanCache scanCache = ScanCache.get(host.getScanSessionManager().getContext());
            // The region of interest is in camera-preview pixels, the same space as mOriginalWidth
            // and mOriginalHeight.
            final Rect roi = host.getPreviewFrameUiRect();
            final Rect previewSize = host.getPreviewSize();
            mSide = side;
            mSize = host.getPreviewBufferSize();
            mOriginalWidth = previewSize.width();
            mOriginalHeight = previewSize.height();

            final long now = System.currentTimeMillis();
            ScanLog.format("Save save insurance scan / info @ %d ms", diffTime(now));

            // The region given to the encoder is the ROI moved 50 px left and up and grown by 50
            // px in each size, e.g. left 100, top 80, 600x400 becomes 50, 30, 650x450.
            final int IMAGE_MARGIN = 50;

            final int result_code = CareVision.nativeCompressToJpeg(host.getPreviewFormat(), result.mCurrentFrame,
                    host.getPreviewBufferSize(), mOriginalWidth, mOriginalHeight,
                    roi.left - IMAGE_MARGIN, roi.top - IMAGE_MARGIN, roi.width() + IMAGE_MARGIN, roi.height() + IMAGE_MARGIN, false,
                    scanCache.getImageFileName(mSessionId, mScanId));

            // Any non-success code aborts before the info file is written, so no info file is
            // created without its image.
            if (result_code != CareVision.RESULT_CS_SUCCESS) {
                throw new Exception("Failed to save the scan: ret=" + result_code + "mOriginalWidth=" + mOriginalWidth + "mOriginalHeight=" + mOriginalHeight + "roi=" + roi.toShortString());
            }

            fileOutputStream = new FileOutputStream(scanCache.getInfoFile(mSessionId, mScanId));
            final String jsonInfo = serialize();
            // getBytes uses the platform default charset.
            fileOutputStream.write(jsonInfo.getBytes());

            ScanLog.format("Saved in %d ms", diffTime(now));

        } catch (Exception ex) {
            // The catch also wraps the encoder failure thrown above, so callers always receive
            // "Failed to add the scan" with the original cause.
            ScanLog.e(ex);
            throw new Exception("Failed to add the scan", ex);
        } finally {
            // closeQuietly accepts null, which covers failures that happen before the stream is
            // opened.
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Return new CardScanInfo
     *
     * @param host       The camera host
     * @param side       The card side
     * @param scanResult The scan result holding the current frame
     * @return The scan info object
     */
    public static CardScanInfo builder(BaseScanCameraHost host, Side side, CardScanResult scanResult) throws Exception {
        // Equivalent to calling the constructor; it saves the files and can throw the same way.
        return new CardScanInfo(host, side, scanResult);
    }

    /**
     * Getters
     */
    public int getOriginalHeight() {
        return mOriginalHeight;
    }

    public int getOriginalWidth() {
        return mOriginalWidth;
    }

    public Side getSide() {
        return mSide;
    }

    public int getSize() {
        return mSize;
    }

    /**
     * @see ScanInfo#serialize()
     */
    @Override
    public String serialize() {
        final GsonBuilder builder = new GsonBuilder();
        // Fields without @Expose, including any in ScanInfo, are left out of the JSON.
        builder.excludeFieldsWithoutExposeAnnotation();
        final Gson gson = builder.create();
        return gson.toJson(this, CardScanInfo.class);
    }
}
