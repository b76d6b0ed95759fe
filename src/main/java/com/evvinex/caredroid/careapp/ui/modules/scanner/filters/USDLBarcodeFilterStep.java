/*
 * Decodes USDL barcodes from preview frames with a single Recognizer held in a static field and
 * shared by all instances. The first constructor to run while that field is null sets it up and
 * registers itself as metadata and error listener. process only stores the frame in a reused
 * result. finished turns the NV21 frame into an Image and passes it to the recognizer, whose
 * answer comes back through onScanningDone. Detection metadata becomes a rectangle sent to the
 * callback so the barcode position can be followed, and terminate clears the shared recognizer so
 * the next constructor builds it again.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterStep;
import com.microblink.detectors.DetectorResult;
import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.directApi.DirectApiErrorListener;
import com.microblink.directApi.Recognizer;
import com.microblink.geometry.Point;
import com.microblink.geometry.Quadrilateral;
import com.microblink.hardware.orientation.Orientation;
import com.microblink.image.Image;
import com.microblink.image.ImageBuilder;
import com.microblink.metadata.DetectionMetadata;
import com.microblink.metadata.Metadata;
import com.microblink.metadata.MetadataListener;
import com.microblink.metadata.MetadataSettings;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.recognizers.blinkbarcode.usdl.USDLRecognizerSettings;
import com.microblink.recognizers.blinkbarcode.usdl.USDLScanResult;
import com.microblink.recognizers.settings.RecognitionSettings;
import com.microblink.recognizers.settings.RecognizerSettings;
import com.microblink.view.recognition.ScanResultListener;

import java.util.ArrayList;
import java.util.List;

public class USDLBarcodeFilterStep extends FilterStep<USDLBarcodeFilterStep.MicroBlinkResult>
		implements DirectApiErrorListener, MetadataListener, ScanResultListener
{
	private static final boolean LOG = false;

	private static final String TAG = "USDLBarcodeFilterStep";

	/**
	 * Shared by all instances and assigned before the rest of the setup runs; terminate sets it
	 * back to null.
	 */
	private static Recognizer sRecognizer;

	/** The projection used to calculate the barcode rect coordinate in the live camera. */
	private final PointF mProjection = new PointF();

	/**
	 * Camera rect shifted to the origin: it spans 0,0 to the host camera rect's right and bottom.
	 */
	private final RectF mLocalCameraRect = new RectF();

	private final RectF mCurrentBarcodeRect = new RectF();

	private MicroBlinkResult mMicroBlinkResult = new MicroBlinkResult();

	private Callback mCallback = Callback.FALLBACK;

	// -----------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR(S)
	// -----------------------------------------------------------------------------------------------------------------

	private USDLBarcodeFilterStep(BaseScanCameraHost baseScanCameraHost, Callback callback)
	{
		super(baseScanCameraHost);
		// A null callback becomes the do-nothing default, so no later call needs a null check.
		mCallback = callback == null ? Callback.FALLBACK : callback;
		Context context = baseScanCameraHost.getContext();

		// Initialize the projection fields
		mLocalCameraRect.set(0, 0, mCameraHost.getCameraRect().right, mCameraHost.getCameraRect().bottom);
		// Screen-to-camera scale per axis, e.g. a 1080x1920 screen over a 720x1280 camera rect
		// gives 1.5, 1.5.
		mProjection.set(baseScanCameraHost.getScreenRect().width() / mLocalCameraRect.width(), baseScanCameraHost.getScreenRect().height() / mLocalCameraRect.height());

		// Setup the barcode detector
		try
		{
			// Get instance of Recognizer
			if (sRecognizer == null && !TextUtils.isEmpty("YOUR_MICROBLINK_LICENSE_KEY"))
			{
				// Listeners are set only on this first set-up, so they stay bound to the instance
				// that created the recognizer.
				sRecognizer = Recognizer.getSingletonInstance();
				sRecognizer.setLicenseKey(context, "YOUR_MICROBLINK_LICENSE_KEY");
				MetadataSettings metadataSettings = new MetadataSettings();

				final USDLRecognizerSettings usdlRecognizerSettings = new USDLRecognizerSettings();
				usdlRecognizerSettings.setScan1DBarcodes(false);

				// Prepare RecognitionSettings. Settings for each of recognizers are contained in them.
				RecognitionSettings settings = new RecognitionSettings();
				// Recognition uses only the array from getRecognizerSettingsArray, which holds one
				// USDL settings object.
				settings.setRecognizerSettingsArray(getRecognizerSettingsArray());

				// Enable the image, detection and OCR metadata
				MetadataSettings.ImageMetadataSettings ims = new MetadataSettings.ImageMetadataSettings();
				ims.setSuccessfulScanFrameEnabled(true);
				ims.setDewarpedImageEnabled(true);
				ims.setCurrentVideoFrameEnabled(true);
				// Detection metadata is what onMetadataAvailable turns into barcode positions.
				metadataSettings.setDetectionMetadataAllowed(true);
				metadataSettings.setImageMetadataSettings(ims);
				metadataSettings.setOcrMetadataAllowed(true);

				// Set the callback that will be notified on metadata change
				sRecognizer.setMetadataListener(this, metadataSettings);
				// Initialize the Recognizer
				sRecognizer.initialize(context, settings, this);
			}
		}
		catch (Exception exception)
		{
			// Set-up errors are reported and not rethrown, so construction still succeeds.
			CareDroidBugReport.report(TAG, "Failed to initialize the bar code recognizer lib", exception);
		}
	}

	// -----------------------------------------------------------------------------------------------------------------
	// PUBLIC METHOD(S)
	// -----------------------------------------------------------------------------------------------------------------

	public static USDLBarcodeFilterStep builder(BaseScanCameraHost baseScanCameraHost, Callback callback)
	{
		return new USDLBarcodeFilterStep(baseScanCameraHost, callback);
	}

	public static String getRawDataIfExists(BaseRecognitionResult[] results)
	{
		// Returns the string of the first USDL result that is not uncertain, skips uncertain ones,
		// and returns null when none qualifies.
		for (BaseRecognitionResult result : results)
		{
			if (result instanceof USDLScanResult)
			{
				USDLScanResult usdlScanResult = (USDLScanResult) result;
				if (!usdlScanResult.isUncertain())
				{
					return usdlScanResult.getStringData();
				}
			}
		}
		return null;
	}

	public static USDLScanResult getUSDLBarcodeResult(BaseRecognitionResult[] results)
	{
		// Unlike getRawDataIfExists, this returns the first USDL result even when it is uncertain.
		for (BaseRecognitionResult result : results)
		{
			if (result instanceof USDLScanResult)
			{
				return ((USDLScanResult) result);
			}
		}
		return null;
	}

	private static RecognizerSettings[] getRecognizerSettingsArray()
	{
		List<RecognizerSettings> settingsArray = new ArrayList<>();

		// Setup USDLRecognizer
		USDLRecognizerSettings uds = new USDLRecognizerSettings();
		// Turning off 1D scanning leaves only the 2D barcode on the licence to be read.
		uds.setScan1DBarcodes(false);
		uds.requiresLandscapeMode();
		settingsArray.add(uds);

		return settingsArray.toArray(new RecognizerSettings[settingsArray.size()]);
	}

	/** {@inheritDoc} */
	@Override
	public void terminate()
	{
		// Because the recognizer is static, terminating any instance shuts it down for all of
		// them.
		if (sRecognizer != null)
		{
			sRecognizer.terminate();
			sRecognizer = null;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onScanningDone(RecognitionResults results)
	{
		// Any non-empty result array counts as found, uncertain results included; a null or empty
		// array reports not found.
		if (results != null && results.getRecognitionResults() != null && results.getRecognitionResults().length > 0)
		{
			mMicroBlinkResult.setResults(results);
			mCallback.onUSDLBarcodeAnalysisDone(true, mMicroBlinkResult);
		}
		else
		{
			onRecognitionFailed(mMicroBlinkResult);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onMetadataAvailable(Metadata metadata)
	{
		// Only DetectionMetadata is handled; other metadata types are ignored.
		if(metadata != null && metadata instanceof DetectionMetadata)
		{
			DetectionMetadata detectionMetadata = (DetectionMetadata)metadata;
			DetectorResult detectorResult = detectionMetadata.getDetectionResult();

			if(detectorResult == null)
			{
				// A detection with no result means the barcode was lost, so the callback clears
				// the shown position.
				mCallback.onUSDLBarcodeAnalysisResetBarcodePosition();
			}
			else if(detectorResult instanceof QuadDetectorResult)
			{
				QuadDetectorResult quadDetectorResult = (QuadDetectorResult) detectorResult;
				Quadrilateral documentQuad = quadDetectorResult.getDisplayLocation();
				if(documentQuad != null)
				{
					Point lt = documentQuad.getUpperLeft();
					Point rt = documentQuad.getUpperRight();
					Point rb = documentQuad.getLowerRight();

					// Left and top come from the upper-left corner, right from the upper-right x
					// and bottom from the lower-right y. Corners (100,200), (500,210), (505,400)
					// give the rect 100,200,500,400, and the lower-left corner is not used.
					mCurrentBarcodeRect.set(lt.getX(), lt.getY(), rt.getX(), rb.getY());
					mCallback.onUSDLBarcodeAnalysisUpdateBarcodePosition(mCurrentBarcodeRect);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onRecognizerError(Throwable throwable)
	{
		// The throwable's message is added only when it is not empty.
		Exception exception = throwable != null && !TextUtils.isEmpty(throwable.getMessage()) ? new Exception("Barcode decoder failure " + throwable.getMessage()) : new Exception("Barcode decoder failure");
		CareDroidBugReport.report(exception);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// PRIVATE METHOD(S)
	// -----------------------------------------------------------------------------------------------------------------

	private void onRecognitionFailed(MicroBlinkResult microBlinkResult)
	{
		// Used by both the not-ready path in finished and the empty-result path in onScanningDone.
		mCallback.onUSDLBarcodeAnalysisDone(false, microBlinkResult);
	}

	// -----------------------------------------------------------------------------------------------------------------
	// IMPLEMENTATION(S)
	// -----------------------------------------------------------------------------------------------------------------

	@Override
	public MicroBlinkResult process(byte[] data)
	{
		// No decoding happens here; it waits until finished.
		mMicroBlinkResult.setFrame(data);

		return mMicroBlinkResult;
	}

	@Override
	public void finished(MicroBlinkResult microBlinkResult)
	{
		// Frames go to the recognizer only in READY state; otherwise the callback hears not found
		// at once instead of waiting for a result.
		if(sRecognizer != null && sRecognizer.getCurrentState() == Recognizer.State.READY)
		{
			// The frame must be NV21 data of mPreviewWidth by mPreviewHeight, and the orientation
			// is always landscape-left.
			Image cameraImg = ImageBuilder.buildImageFromCamera1NV21Frame(microBlinkResult.mFrame, mPreviewWidth, mPreviewHeight, Orientation.ORIENTATION_LANDSCAPE_LEFT, null);
			// This instance is passed as ScanResultListener, so the outcome arrives in
			// onScanningDone.
			sRecognizer.recognizeImage(cameraImg, this);
		}
		else
		{
			onRecognitionFailed(microBlinkResult);
		}
	}

	@Override
	public void cancelled()
	{
		// Nothing to be done, as MicroBlink Scanner does handle itself
	}

	// -----------------------------------------------------------------------------------------------------------------
	// INNER CLASS
	// -----------------------------------------------------------------------------------------------------------------

	public interface Callback
	{
		/**
		 * Default whose methods do nothing, used when the constructor gets a null callback.
		 */
		Callback FALLBACK = new Callback()
		{
			@Override
			public void onUSDLBarcodeAnalysisDone(boolean foundBarcode, MicroBlinkResult microBlinkResult)
			{

			}

			@Override
			public void onUSDLBarcodeAnalysisCancelled()
			{

			}

			@Override
			public void onUSDLBarcodeAnalysisUpdateBarcodePosition(RectF rectF)
			{

			}

			@Override
			public void onUSDLBarcodeAnalysisResetBarcodePosition()
			{

			}
		};

		/**
		 * foundBarcode comes from onScanningDone; the not-ready and empty-result paths always send
		 * false.
		 */
		void onUSDLBarcodeAnalysisDone(boolean foundBarcode, MicroBlinkResult microBlinkResult);

		void onUSDLBarcodeAnalysisCancelled();

		void onUSDLBarcodeAnalysisUpdateBarcodePosition(RectF rectF);

		void onUSDLBarcodeAnalysisResetBarcodePosition();
	}

	public static class MicroBlinkResult extends FilterResult
	{
		/**
		 * Changed only when scanning returns results; it is left alone on failure, so it can still
		 * hold an earlier frame's results.
		 */
		private RecognitionResults mResults;

		public RecognitionResults getResults()
		{
			return mResults;
		}

		public void setResults(RecognitionResults results)
		{
			this.mResults = results;
		}
	}
}
