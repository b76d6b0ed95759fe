/*
 * Detects PDF417 barcodes in camera preview frames as one step of a filter chain, using the Vision
 * BarcodeDetector. process looks up the ByteBuffer the camera host keeps for the preview byte
 * array, wraps it in a Vision Frame, and stores the detected barcodes in one result object reused
 * for every frame. finished then lets the chain start its next analysis and tells the callback
 * whether anything was found. Frame ids and timestamps keep rising across calls, counted from
 * construction, and terminate releases the detector.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.os.SystemClock;
import android.util.SparseArray;

import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.nio.ByteBuffer;
import java.util.Map;

public class GoogleVisionBarcodeFilterStep extends FilterStep<GoogleVisionBarcodeFilterStep.GoogleVisionResult>
{
	private static final String TAG = "GoogleVisionBarcodeFilterStep";

	/**
	 * Configured for PDF417 only; terminate releases it and sets it to null.
	 */
	private BarcodeDetector mDetector;

	/**
	 * Rises by one only for frames actually passed to the detector, so frames missing from the
	 * buffer mapping use no id.
	 */
	private int mFrameId;

	/**
	 * Start point for frame timestamps: a frame processed 1500 ms after construction is stamped
	 * 1500.
	 */
	private long mStartTimeMillis;

	private Callback mCallback = Callback.FALLBACK;

	/**
	 * Returned by every process call. Its frame is overwritten each time, but its barcodes change
	 * only when detection runs, so an unmapped frame carries the previous barcodes.
	 */
	private GoogleVisionResult mGoogleVisionResult = new GoogleVisionResult();

	// -----------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR(S)
	// -----------------------------------------------------------------------------------------------------------------

	protected GoogleVisionBarcodeFilterStep(BaseScanCameraHost baseScanCameraHost, Callback callback)
	{
		super(baseScanCameraHost);

		// Create a new instance of the barcode detector
		mDetector = new BarcodeDetector.Builder(baseScanCameraHost.getContext().getApplicationContext())
				.setBarcodeFormats(Barcode.PDF417)
				.build();
		mFrameId = 0;
		mStartTimeMillis = SystemClock.elapsedRealtime();

		this.mCallback = callback;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// PUBLIC METHOD(S)
	// -----------------------------------------------------------------------------------------------------------------

	public static GoogleVisionBarcodeFilterStep builder(BaseScanCameraHost baseScanCameraHost, Callback callback)
	{
		return new GoogleVisionBarcodeFilterStep(baseScanCameraHost, callback);
	}

	/** {@inheritDoc} */
	@Override
	public GoogleVisionResult process(byte[] data)
	{
		mGoogleVisionResult.setFrame(data);

		Map<byte[], ByteBuffer> cameraPreviewCallbackBufferMapping = mCameraHost.getByteBufferMapping();
		// Only arrays the host registered as preview callback buffers have a ByteBuffer the
		// detector can read; any other array skips detection.
		if (cameraPreviewCallbackBufferMapping.containsKey(data))
		{
			// Build GMS vision frame
			Frame frame = new Frame.Builder().setImageData(cameraPreviewCallbackBufferMapping.get(data), mPreviewWidth, mPreviewHeight, mCameraHost.getPreviewFormat())
					.setId(mFrameId).setTimestampMillis(SystemClock.elapsedRealtime() - mStartTimeMillis)
					.build();

			// Extract detected barcodes
			mGoogleVisionResult.mBarcodes = mDetector.detect(frame);
			++mFrameId;
		}

		return mGoogleVisionResult;
	}

	/** {@inheritDoc} */
	@Override
	public void finished(GoogleVisionResult payload)
	{
		// Runs before the callback, so the chain may go on to its next analysis whether or not a
		// barcode was found.
		setChainNextAnalyzisIfNeeded(true);
		if (payload != null)
		{
			// foundBarcode is true only when the detector returned at least one barcode; a null or
			// empty array reports false.
			mCallback.onBarcodeAnalysisDone(payload.getBarcodes() != null && payload.getBarcodes().size() > 0, payload);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void cancelled()
	{
		mCallback.onBarcodeAnalysisCancelled();
	}

	/** {@inheritDoc} */
	@Override
	public void terminate()
	{
		if (mDetector != null)
		{
			mDetector.release();
			// Setting the field to null turns a second terminate call into a no-op.
			mDetector = null;
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// INNER CLASS
	// -----------------------------------------------------------------------------------------------------------------

	public interface Callback
	{
		/**
		 * Default whose methods do nothing, used until a callback is passed in.
		 */
		Callback FALLBACK = new Callback()
		{
			/** {@inheritDoc} */
			@Override
			public void onBarcodeAnalysisDone(boolean foundBarcode, GoogleVisionResult googleVisionResult)
			{

			}

			/** {@inheritDoc} */
			@Override
			public void onBarcodeAnalysisCancelled()
			{

			}
		};

		void onBarcodeAnalysisDone(boolean foundBarcode, GoogleVisionResult googleVisionResult);

		void onBarcodeAnalysisCancelled();
	}

	public static class GoogleVisionResult extends FilterResult
	{
		/**
		 * Stays null until the first frame whose buffer is mapped has been run through the
		 * detector.
		 */
		private SparseArray<Barcode> mBarcodes;

		// -------------------------------------------------------------------------------------------------------------
		// CONSTRUCTOR(S)
		// -------------------------------------------------------------------------------------------------------------

		public GoogleVisionResult()
		{
			this(null);
		}

		public GoogleVisionResult(byte[] frame)
		{
			super(frame);
		}

		// -------------------------------------------------------------------------------------------------------------
		// ACCESSOR(S)
		// -------------------------------------------------------------------------------------------------------------

		public SparseArray<Barcode> getBarcodes()
		{
			return mBarcodes;
		}
	}
}
