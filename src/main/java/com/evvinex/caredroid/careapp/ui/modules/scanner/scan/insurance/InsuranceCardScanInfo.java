/*
 * Writes one captured card scan to the scan cache and describes it as JSON. The constructor reads
 * the preview geometry from the camera host and asks the native wrapper to write the frame held in
 * the scan result as an image file. Only after that succeeds does it write this object's
 * serialized form to the matching info file. Any failure is logged and rethrown as a single
 * Exception. serialize outputs only @Expose fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.content.Context;
import android.graphics.Rect;

import com.evvinex.caredroid.CareScanJniWrapper;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.utils.IOUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.FileOutputStream;

public class InsuranceCardScanInfo extends ScanInfo {

	@SerializedName("rxgroup") @Expose
	private String mRxGroup;

	@SerializedName("bin") @Expose
	private String mBin;

	@SerializedName("pbm") @Expose
	private String mPbm;

	@SerializedName("identification") @Expose
	private String mIdentification;

	@SerializedName("member") @Expose
	private String mMember;

	@SerializedName("group") @Expose
	private String mGroup;

	@SerializedName("copays") @Expose
	private String mCopays;

	/**
	 * Holds the preview buffer size in the host's units; the two fields below hold the preview
	 * frame size in pixels.
	 */
	@SerializedName("size") @Expose
	private int mSize;

	@SerializedName("original_width") @Expose
	private int mOriginalWidth;

	@SerializedName("original_height") @Expose
	private int mOriginalHeight;


	/**
	 * mSize and the two dimensions are set before the native call and before serialize, so the
	 * written JSON carries them. The file names use the inherited mSessionId and mScanId.
	 */
	private InsuranceCardScanInfo(final BaseScanCameraHost host, final InsuranceCardScanResult scanResult) throws Exception {
		super(host.getScanSessionManager().getSession().getId(), ScanType.MEDICATION_SCAN);
		FileOutputStream out = null;
		try {
			final Context context = host.getScanSessionManager().getContext();
			final ScanCache scanCache = ScanCache.get(context);
			/* Get some information about the frame */
			final Rect previewFrameSize = host.getPreviewSize();
			final Rect previewFrame = host.getPreviewFrameUiRect();
			mSize = host.getPreviewBufferSize();
			mOriginalWidth = previewFrameSize.width();
			mOriginalHeight = previewFrameSize.height();

			long nativeCallTs = System.currentTimeMillis();

			ScanLog.format("Save save medication scan / info @ %d ms", diffTime(nativeCallTs));

			// A nonzero mResult means the image was not written. The throw is caught below and
			// wrapped, so the caller sees "Failed to add the scan" with this exception as its
			// cause.
			if (CareScanJniWrapper.nativeTakePicture(
					host.getPreviewFormat(),
					scanResult.mCurrentFrame,
					host.getPreviewBufferSize(),
					mOriginalWidth,
					mOriginalHeight,
					previewFrame.left,
					previewFrame.top,
					previewFrame.width(),
					previewFrame.height(),
					false,
					scanCache.getImageFileName(mSessionId, mScanId)
			).mResult != 0) {
				throw new Exception("Failed to save the scan");
			}
			// The info file is written only after the image file succeeded.
			out = new FileOutputStream(scanCache.getInfoFile(mSessionId, mScanId));
			out.write(serialize().getBytes());
			ScanLog.format("Saved in %d ms", diffTime(nativeCallTs));
		} catch (final Exception e) {
			ScanLog.e(e);
			throw new Exception("Failed to add the scan", e);
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	/**
	 * Building does the whole save, file writes included, so the builder throws whenever saving
	 * fails.
	 */
	public static InsuranceCardScanInfo builder(final BaseScanCameraHost host, final InsuranceCardScanResult scanInfo) throws Exception {
		return new InsuranceCardScanInfo(host, scanInfo);
	}

	/**********
	 *
	 * Serialize information
	 *
	 **********/

	@Override
	public String serialize() {
		final GsonBuilder builder = new GsonBuilder();
		// Fields without @Expose are left out, so inherited fields appear in the JSON only if they
		// are annotated.
		builder.excludeFieldsWithoutExposeAnnotation();
		return builder.create().toJson(this, InsuranceCardScanInfo.class);
	}


	/**********
	 *
	 * Getter
	 *
	 **********/

	public int getSize() {
		return mSize;
	}

	public int getOriginalWidth() {
		return mOriginalWidth;
	}

	public int getOriginalHeight() {
		return mOriginalHeight;
	}

}
