/*
 * Captures one medication scan frame to disk and records its quality. The constructor passes the
 * current preview frame to CareVision, which writes the cropped image file and returns luminance
 * and sharpness grades. Those grades are then checked against the thresholds carried by the
 * MedicationScanResult. The @Expose fields are written as JSON to the session's info file, and a
 * second JSON block describing geometry, lens data, edge regions and device is embedded as an EXIF
 * comment in the saved image.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.graphics.Rect;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.model.ExifInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.model.ExifScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.carevision.CareVision;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;
import java.lang.reflect.Type;

import org.apache.commons.io.IOUtils;

@SuppressWarnings({ "FieldCanBeLocal", "unused" })
public class MedicationScanInfo extends ScanInfo {

    public static final String TAG = "MedicationScanInfo";

    // Written as the ExifInfo version when metadata is attached to the saved image.
    public static final int SCAN_EXIF_VERSION = 10000;
    // Used both as the scan info rotation angle and as the orientation argument to
    // nativeExifAddComment.
    public static final int SCAN_EXIF_ORIENTATION = 1;

    // Preview buffer size reported by the camera host, serialized under the key "size".
    @Expose
    @SerializedName("size")
    public int mSize;

    @Expose
    @SerializedName("original_width")
    public int mOriginalWidth;

    @Expose
    @SerializedName("original_height")
    public int mOriginalHeight;

    @Expose
    @SerializedName("luminance_grade")
    public int mLuminanceGrade;

    @Expose
    @SerializedName("sharpness_grade")
    public int mSharpnessGrade;

    // True unless CareVision judges the sharpness grade out of focus against the result's
    // threshold; the light flag below works the same way with the too-dark check.
    @Expose
    @SerializedName("is_focus_estimation_is_good")
    public boolean mIsFocusEstimationIsGood;

    @Expose
    @SerializedName("is_light_estimation_is_good")
    public boolean mIsLightEstimationIsGood;

    // Steps run in a fixed order: save the cropped image, check the result, store the grades,
    // write the info JSON, then attach EXIF metadata to the image just written. Any exception is
    // logged and rethrown wrapped as "Failed to add the scan". A host that is not a
    // MedicationsScanCameraHost fails at the cast below and is wrapped the same way.
    public MedicationScanInfo(BaseScanCameraHost cameraHost, MedicationScanResult medicationScanResult) throws Exception {
        super(cameraHost.getScanSessionManager().getSession().getId(), ScanType.MEDICATION_SCAN);

        FileOutputStream infoStream = null;
        try {
            final ScanCache scanCache = ScanCache.get(cameraHost.getScanSessionManager().getContext());
            final Rect previewSize = cameraHost.getPreviewSize();
            // The landscape crop rectangle is what the native call receives as its crop region,
            // while the EXIF block later records the portrait crop rectangle.
            final Rect portraitCropRoi = cameraHost.getLandscapeCropPictureRect();

            mSize = cameraHost.getPreviewBufferSize();
            mOriginalWidth = previewSize.width();
            mOriginalHeight = previewSize.height();

            final long startTime = System.currentTimeMillis();
            ScanLog.format("Save save medication scan / info @ %d ms", diffTime(startTime));

            final String imageFileName = scanCache.getImageFileName(mSessionId, mScanId);
            // Writes the cropped frame to imageFileName and returns its quality. The full preview
            // size plus the crop rectangle tell the native side where to cut.
            final CareVision.ImageQuality imageQuality = CareVision.nativeTakePicture(cameraHost.getPreviewFormat(),
                    medicationScanResult.mCurrentFrame,
                    cameraHost.getPreviewBufferSize(),
                    mOriginalWidth, mOriginalHeight,
                    portraitCropRoi.left, portraitCropRoi.top,
                    portraitCropRoi.width(), portraitCropRoi.height(),
                    true, imageFileName);

            // Any status other than success aborts before the info file is opened.
            if (imageQuality.mResult != CareVision.RESULT_CS_SUCCESS) {
                throw new Exception("Failed to save the scan");
            }

            mLuminanceGrade = imageQuality.getLuminanceGrade();
            mSharpnessGrade = imageQuality.getSharpnessGrade();

            final boolean focusEstimationIsGood = !CareVision.ImageQuality.isOutOfFocus(imageQuality.mSharpnessGrade, medicationScanResult.mSharpnessGradeThreshold);
            final boolean lightEstimationIsGood = !CareVision.ImageQuality.isTooDark(imageQuality.mLuminanceGrade, medicationScanResult.mLuminanceGradeThreshold);

            mIsFocusEstimationIsGood = focusEstimationIsGood;
            mIsLightEstimationIsGood = lightEstimationIsGood;

            // The info file is opened only after every exposed field is set, because serialize()
            // reads them at this point.
            infoStream = new FileOutputStream(scanCache.getInfoFile(mSessionId, mScanId));
            final String serialized = serialize();
            infoStream.write(serialized.getBytes());

            // Metadata comes last because it annotates the image file written above. addMetadata
            // catches its own errors, so a metadata failure does not fail the scan.
            addMetadata(imageFileName, SCAN_EXIF_VERSION, (MedicationsScanCameraHost) cameraHost);
            ScanLog.format("Saved in %d ms", diffTime(startTime));
        } catch (Exception e) {
            ScanLog.e(e);
            throw new Exception("Failed to add the scan", e);
        } finally {
            IOUtils.closeQuietly(infoStream);
        }
    }

    // Fills an ExifInfo from this scan's dimensions, the portrait crop rectangle and the host's
    // lens values and edge regions. It serializes the result with the cache Gson and embeds it as
    // a comment in the image, together with the crop width and height. Exceptions are reported
    // through CareDroidBugReport and are not rethrown.
    private void addMetadata(String imageFileName, int exifVersion, MedicationsScanCameraHost cameraHost) {
        try {
            final ExifInfo exifInfo = new ExifInfo();

            exifInfo.setVersion(exifVersion);
            exifInfo.setUserAgent(HttpExecutor.getHttpUserAgent(cameraHost.getContext()));

            final ExifScanInfo scanInfo = exifInfo.getScanInfo();

            scanInfo.setOriginalWidth(mOriginalWidth);
            scanInfo.setOriginalHeight(mOriginalHeight);
            scanInfo.setRotationAngle(SCAN_EXIF_ORIENTATION);

            final Rect portraitCropPictureRect = cameraHost.getPortraitCropPictureRect();

            scanInfo.setCropRoiX(portraitCropPictureRect.left);
            scanInfo.setCropRoiY(portraitCropPictureRect.top);
            scanInfo.setCropRoiWidth(portraitCropPictureRect.width());
            scanInfo.setCropRoiHeight(portraitCropPictureRect.height());

            // All four scale factors are written as 1.0 whatever the host.
            scanInfo.setPreCropScaleX(1.0);
            scanInfo.setPreCropScaleY(1.0);
            scanInfo.setPostCropScaleX(1.0);
            scanInfo.setPostCropScaleY(1.0);

            // The host's Y angle is stored as X and its X angle as Y, and the focal-length pair
            // below is exchanged the same way.
            scanInfo.setViewAngleX(cameraHost.getViewAngleY());
            scanInfo.setViewAngleY(cameraHost.getViewAngleX());

            scanInfo.setNormalizedFocalLengthXFov(cameraHost.getNormalizedFocalLengthYFov());
            scanInfo.setNormalizedFocalLengthYFov(cameraHost.getNormalizedFocalLengthXFov());

            // Both edge rectangles are read straight from public host fields. A null here throws,
            // and the catch below reports it.
            scanInfo.setLeftEdgeRoiX(cameraHost.mPortraitCropRoiLeft.left);
            scanInfo.setLeftEdgeRoiY(cameraHost.mPortraitCropRoiLeft.top);
            scanInfo.setLeftEdgeRoiWidth(cameraHost.mPortraitCropRoiLeft.width());
            scanInfo.setLeftEdgeRoiHeight(cameraHost.mPortraitCropRoiLeft.height());

            scanInfo.setRightEdgeRoiX(cameraHost.mPortraitCropRoiRight.left);
            scanInfo.setRightEdgeRoiY(cameraHost.mPortraitCropRoiRight.top);
            scanInfo.setRightEdgeRoiWidth(cameraHost.mPortraitCropRoiRight.width());
            scanInfo.setRightEdgeRoiHeight(cameraHost.mPortraitCropRoiRight.height());

            exifInfo.setDeviceInfo(PlatformUtils.collectDeviceInfo());

            final GsonBuilder builder = new GsonBuilder();

            addSerializer(builder, PlatformUtils.DeviceInfo.class);
            addSerializer(builder, ExifScanInfo.class);

            final String exifInfoStr = GsonFactory.getCacheFactory().toJson(exifInfo);
            CareVision.nativeExifAddComment(imageFileName, SCAN_EXIF_ORIENTATION, exifInfo.getScanInfo().getCropRoiWidth(), exifInfo.getScanInfo().getCropRoiHeight(), exifInfoStr);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to save metadata", e);
        }
    }

    // Registers, on the given builder, a serializer for tClass that delegates each value to the
    // cache Gson's toJsonTree.
    private <T> void addSerializer(GsonBuilder builder, final Class<T> tClass) {
        builder.registerTypeAdapter(tClass, new JsonSerializer<T>() {
            @Override
            public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
                return GsonFactory.getCacheFactory().toJsonTree(src);
            }
        });
    }

    // Delegates to the constructor, so this call performs the full capture and file writes and
    // throws the same wrapped exception.
    public static MedicationScanInfo builder(BaseScanCameraHost scanSessionManager, MedicationScanResult medicationScanResult) throws Exception {
        return new MedicationScanInfo(scanSessionManager, medicationScanResult);
    }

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

    // Uses a fresh Gson that keeps only @Expose fields, keyed by their @SerializedName names; for
    // example, mSize becomes "size".
    @Override
    public String serialize() {
        final GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        return builder.create().toJson(this, MedicationScanInfo.class);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("MedicationScanInfo{")
                .append("mSize=").append(mSize)
                .append(", mOriginalWidth=").append(mOriginalWidth)
                .append(", mOriginalHeight=").append(mOriginalHeight)
                .append(", mSharpnessGrade=").append(mSharpnessGrade)
                .append(", mLuminanceGrade=").append(mLuminanceGrade)
                .append(", mIsFocusEstimationIsGood=").append(mIsFocusEstimationIsGood)
                .append(", mIsLightEstimationIsGood=").append(mIsLightEstimationIsGood)
                .append('}');
        return sb.toString();
    }

}
