/*
 * Runs a live camera scan of an insurance card and steers the user with a finder view and a text
 * message. The first ready StatusEvent builds three filter steps from the event's camera host and
 * posts a start command to mCommandProcess. That handler chooses which Camera.PreviewCallback gets
 * frames, and so which step each frame goes to. When a step finishes, its callback
 * (onInsuranceCardScanDone, onQualityAnalyzisDone) updates the UI and posts its start command
 * again, so analysis repeats frame after frame. The atomic flags mIsAnalyzisStarted and mIsSaving
 * are shared between these callbacks and the shake handler. Child fragments are looked up by tag
 * or created in onCreateView, given this as callback there, and have the callback cleared in
 * onDestroy.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.CareScanJniWrapper;
import com.evvinex.caredroid.careapp.CareAppPrefs;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.scanner.DevParamsDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.DevPreviewScansFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.PreviewScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common.AnalyzisPipeline;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications.MedicationScanInstructionsFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications.MedicationScanResult;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications.MedicationScanSaveFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.quality.QualityAnalyzisFilterStep;
import com.evvinex.caredroid.careapp.utils.FpsMeter;
import com.commonsware.cwac.camera.CameraView;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Child fragments and filter steps call back into this one object through the interfaces it
 * implements; many of those callbacks have empty bodies and do nothing here.
 */
public class InsuranceCardScanFragment extends BaseScanFragment implements DevParamsDialogFragment.Callback,
		DevPreviewScansFragment.Callback, PreviewScanFragment.Callback, AnalyzisPipeline.Callback,InsuranceCardFilterStep.Callback,
		InsuranceCardScanInterfaceFragment.Callback, MedicationScanSaveFilterStep.Callback, QualityAnalyzisFilterStep.Callback {
	/**
	 * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so it is valid only
	 * while the view exists.
	 */
	private Unbinder mUnbinder;
	
	
	public static final String TAG = InsuranceCardScanFragment.class.getSimpleName();
	private static final String FRAG_TAG_DIALOG_DEV_PARAMS = TAG + ".fragmentDialogDevParamsParameters";

	public static InsuranceCardScanFragment newInstance(){
		
		return new InsuranceCardScanFragment();
	}
	
	CameraView mCameraView;
	InsuranceCardScanFinderView mViewFinder;
	TextView mDebugAnalyzisValueView;
	TextView mDebugFpsAnalyzisMeterView;
	TextView mUserControlMessage;
	View mContentOverlapRoot;
	/**
	 * This is the child fragment manager, taken in onCreate so it is ready before onCreateView
	 * searches it by tag.
	 */
	private FragmentManager mFragmentManager;

	private PreviewScanFragment mPreviewScanFragment;
	private InsuranceCardScanInterfaceFragment mInsuranceCardScanInterfaceFragment;
	private DevParamsDialogFragment mDevParamsFragment;
	private DevPreviewScansFragment mDevScansFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mFragmentManager = getChildFragmentManager();
	}


	private void trackScanInitiated() {
		Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing each callback stops child fragments that outlive this instance from calling
		// back into it after destruction.
		if (mPreviewScanFragment != null) {
			mPreviewScanFragment.setCallback(null);
			mPreviewScanFragment = null;
		}
		if (mInsuranceCardScanInterfaceFragment != null) {
			mInsuranceCardScanInterfaceFragment.setCallback(null);
			mInsuranceCardScanInterfaceFragment = null;
		}
		if (mDevParamsFragment != null) {
			mDevParamsFragment.setCallback(null);
			mDevParamsFragment = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Autofocus and any running quality analysis are stopped before the camera is unset and
		// the host destroyed; the quality step stays null until the first ready StatusEvent, hence
		// the check.
		if (mCameraHost != null) {
			mCameraHost.stopAutoFocus(mCameraView);
		}
		if (mQualityAnalyzisFilterStep != null) {
			mQualityAnalyzisFilterStep.cancel();
		}
		unsetCamera();
		mCameraHost.destroy();
		super.onDestroyView();
		// Unbinding comes last, after super, once nothing else touches the bound views.
		mUnbinder.unbind();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_insurance_card, container, false);
		// Binding must come before mViewFinder and mCameraView are used on the next lines.
		mUnbinder = ButterKnife.bind(this, view);

		mViewFinder.setHost(mCameraHost);
		setCameraView(mCameraView);


		mUserControlMessage.setVisibility(View.VISIBLE);

		// Looking the fragment up by tag first reuses the instance the manager restored after
		// recreation instead of making a second one; the callback is set again in either case
		// because the field is reassigned.
		mInsuranceCardScanInterfaceFragment = (InsuranceCardScanInterfaceFragment) mFragmentManager
				.findFragmentByTag(InsuranceCardScanInterfaceFragment.TAG);
		if (mInsuranceCardScanInterfaceFragment == null) {
			mInsuranceCardScanInterfaceFragment = InsuranceCardScanInterfaceFragment.newInstance();
		}
		mInsuranceCardScanInterfaceFragment.setCallback(this);

		mPreviewScanFragment = (PreviewScanFragment) mFragmentManager
				.findFragmentByTag(PreviewScanFragment.TAG);
		if (mPreviewScanFragment == null) {
			mPreviewScanFragment = PreviewScanFragment.newInstance();
		}
		mPreviewScanFragment.setCallback(this);


		mDevScansFragment = (DevPreviewScansFragment) mFragmentManager.findFragmentByTag(DevPreviewScansFragment.TAG);
		if (mDevScansFragment == null) {
			mDevScansFragment = DevPreviewScansFragment.newInstance();
		}
		mDevScansFragment.setCallback(this);

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The overlay goes into an anchor inside this fragment's layout, so it can be added only
		// once the view exists.
		showScanInterface();
	}


	@Override
	public void onDevParametersDialogOkButtonClicked(DevParamsDialogFragment.Response response) {
		// RESET has no break, so it resets the prefs and then falls into APPLY, which asks the
		// callback to finish; any other response does nothing.
		switch (response) {
			case RESET:
				CareAppPrefs.peekInstance().resetPrefs();
			case APPLY:
				mCallback.onFinishAsked();
				break;

		}
	}


	@Override
	public void onScanSessionCancelled() {

	}

	@Override
	public void onScanSessionCancelConfirmed() {

	}


	@Override
	public void onChainAnalyzisDone() {


	}



	@Override
	public void onQualityAnalyzisCancelled() {

	}

	@Override
	public void onInsuranceCardScanCancelled() {

	}

	@Override
	public void onSavePictureCancelled() {

	}

	@Override
	public void onFrontCardScanAsked() {

	}

	@Override
	public void onBackCardScanAsked() {

	}

	@Override
	public void onFinishedScanAsked() {
		hidScanInterface();
	}


	@Override
	public void onFinishPreviewScansViewAsked() {
		// The isAdded guard makes this a no-op when the dev previews fragment was never added.
		if (mDevScansFragment.isAdded()) {
			mFragmentManager.a()
					.a(mDevScansFragment)
					.a();

			mContentOverlapRoot.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScanSessionCancelContinued() {

	}

	@Override
	public void onFinishPreviewScanViewAsked() {
		if (mPreviewScanFragment.isAdded()) {
			mFragmentManager.a()
					.a(mPreviewScanFragment)
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.a();

			mContentOverlapRoot.setVisibility(View.GONE);
		}
	}

	/**********
	 *
	 * Medication scan filter steps - ui control
	 *
	 **********/

	private boolean mIsShakeIsGood;


	@Subscribe
	public void onShakeChanged(final ShakeEvent e) {
		// Shake events are ignored while saving; the shake flag stores the opposite of e.mShaking.
		// The refresh runs only while no step is running, and with false it leaves the message
		// visibility as it is.
		if (!mIsSaving.get()) {
			mIsShakeIsGood = !e.mShaking;

			if (!mIsAnalyzisStarted.get()) {
				updateInsuranceFinderViewFromState(false);
			}
		}
	}

	@Subscribe
	public void onStatusChanged(final StatusEvent e) {
		// The filter steps and camera are set up only once, on the first ready status; a status
		// that is not ready releases the camera.
		if (e.mReadyToPreview && !mInitialized) {
			mInitialized = true;
			mMedicationScanSaveFilterStep = MedicationScanSaveFilterStep.builder(e.mCameraHost, this);
			mInsuranceCardFilterStep = InsuranceCardFilterStep.builder(e.mCameraHost, this);
			mQualityAnalyzisFilterStep = QualityAnalyzisFilterStep.builder(e.mCameraHost, this);
			setupCamera(mCameraView);
			mCameraHost.startAutoFocus(mCameraView);
			// The first command starts card detection, not quality analysis.
			mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_insurance_card_scan));
		} else if (!e.mReadyToPreview) {
			unsetCamera();
		}
	}

	@Override
	public void onSavePictureDone(MedicationScanResult result) {

	}


	@Override
	public void onQualityAnalyzisDone(CareScanJniWrapper.ImageQuality iq1, CareScanJniWrapper.ImageQuality iq2, boolean goodQuality,
									  boolean mIsLastQuality) {

		// getView() can be null if the view was destroyed before the step reported back; the flag
		// reset and the re-post below run either way.
		if (getView() != null) {
			if (!mIsSaving.get()) {
				
				updateInsuranceFinderViewFromState(false);
			}
		}
		// With the flag cleared, shake events may refresh the finder view again until the next
		// start command sets it.
		mIsAnalyzisStarted.set(false);
		// While not saving, quality analysis is queued again, so it loops on new frames; while
		// saving, passing true hides the user message instead.
		if (!mIsSaving.get()) {
			mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_quality_analyzis));
			onChainAnalyzisDone();
		} else {
			updateInsuranceFinderViewFromState(true);
		}
	}
	/**********
	 *
	 * Medication scan filter steps - analyzis
	 *
	 **********/

	/* package */AtomicBoolean mIsAnalyzisStarted = new AtomicBoolean(false);

	/* package */MedicationScanSaveFilterStep mMedicationScanSaveFilterStep;
	/* package */InsuranceCardFilterStep mInsuranceCardFilterStep;
	/* package */QualityAnalyzisFilterStep mQualityAnalyzisFilterStep;

	/**
	 * Example: a found rect of 400x250 passes both limits (>= 355 wide and >= 211 high) and shows
	 * the "Good!" text; 400x200 fails on height and asks to move closer; not found clears the
	 * finder rect.
	 */
	@Override
	public void onInsuranceCardScanDone(boolean found, Rect rect) {
		
		if (getView() != null) {
			
			if (found) {
				mViewFinder.refreshState(rect);
				if(
						rect.width() >= 355
								&& rect.height() >= 211
						) {
					mUserControlMessage.setText("Good! SSSSNNNAAAAAPPPPP!!!");
					
				}	else {
					mUserControlMessage.setText("Try to move the phone closer to the card.");
				}
				
			} else {
				mViewFinder.refreshState(null);
				mUserControlMessage.setText("The card is too far or out of the region.");

			}
		}
		// The command is posted again whether or not a card was found or the view exists, so
		// detection keeps running on later frames.
		mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_insurance_card_scan));
		onChainAnalyzisDone();

	}

	/* package */final Camera.PreviewCallback mPicturePreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			// Each preview callback hands the raw frame bytes to one filter step; only the
			// callback last set through setCameraCallback receives frames.
			mMedicationScanSaveFilterStep.step(data);
		}
	};

	/* package */final Camera.PreviewCallback mAnalyzisPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			mQualityAnalyzisFilterStep.step(data);
		}
	};

	/* package */final Camera.PreviewCallback mInsuranceCardPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(final byte[] data, Camera camera) {
			mInsuranceCardFilterStep.step(data);
		}
	};

	/**
	 * The handler runs on the main looper, so callback swaps and flag changes happen on the UI
	 * thread in the order the commands are posted, from whatever thread posts them.
	 */
	private final Handler mCommandProcess = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				/**********
				 *
				 * Media scanning operation
				 *
				 **********/
				case R.id.preview_command_cancel_quality_analyzis:
					// Cancelling clears the flag and the step, sets a null callback, then falls
					// through into start_saving, so the frame callback that ends up set is
					// mPicturePreviewCallback.
					mIsAnalyzisStarted.set(false);
					mQualityAnalyzisFilterStep.cancel();

					/* WARNING: This has no `break` */
					setCameraCallback(null);
				case R.id.preview_command_start_saving:
					setCameraCallback(mPicturePreviewCallback);
					break;
				case R.id.preview_command_start_insurance_card_scan:
					// Setting the flag while a step runs stops shake events from refreshing the
					// finder view.
					mIsAnalyzisStarted.set(true);
					setCameraCallback(mInsuranceCardPreviewCallback);

					break;
				case R.id.preview_command_start_quality_analyzis:
					mIsAnalyzisStarted.set(true);
					setCameraCallback(mAnalyzisPreviewCallback);
					break;
			}
		}
	};

	private FpsMeter mFpsAnalyzisMeter = new FpsMeter();
	private Handler mFpsAnalyzisMeterHandler = new Handler();


	/**********
	 *
	 * Medication scan filter state
	 *
	 **********/


	private AtomicBoolean mIsSaving = new AtomicBoolean(false);


	/**********
	 *
	 * UI to scan helper
	 *
	 **********/

	private void showScanInterface() {
		if ((mInsuranceCardScanInterfaceFragment != null)
				&& !mInsuranceCardScanInterfaceFragment.isAdded()) {
			// It is added under its own tag, so findFragmentByTag with its own TAG in onCreateView
			// finds it after recreation.
			mFragmentManager.a()
					.a(R.id.fragment_scan_insurance_overlap_anchor, mInsuranceCardScanInterfaceFragment,
							InsuranceCardScanInterfaceFragment.TAG)
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.a();
			// The overlay root is shown along with the interface fragment; hidScanInterface hides
			// both again.
			mContentOverlapRoot.setVisibility(View.VISIBLE);
		}
	}

	private void hidScanInterface() {
		// Only an added fragment is removed, so a second call does nothing.
		if (mInsuranceCardScanInterfaceFragment.isAdded()) {
			mFragmentManager.a()
					.a(mInsuranceCardScanInterfaceFragment)
					.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
					.a();
			mContentOverlapRoot.setVisibility(View.GONE);
		}
	}

	private void updateInsuranceFinderViewFromState(final boolean isGoodToPicture) {
		// Does nothing until the views are bound; only true changes the UI, by hiding the user
		// message, and false leaves it unchanged.
		if ((mViewFinder != null) && (mUserControlMessage != null)) {
			if (isGoodToPicture) {
				mUserControlMessage.setVisibility(View.GONE);
				
			}
		}
	}






}
