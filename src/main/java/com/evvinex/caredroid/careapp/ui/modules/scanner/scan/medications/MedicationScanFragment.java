package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.medications;

import android.graphics.Point;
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
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareScanJniWrapper;
import com.evvinex.caredroid.careapp.CareAppPrefs;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.scanner.DevParamsDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.DevPreviewScansFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.PreviewScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.barcode.BarcodeAnalyzisFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common.AnalyzisPipeline;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scan.quality.QualityAnalyzisFilterStep;
import com.evvinex.caredroid.careapp.ui.view.ShowcaseView;
import com.evvinex.caredroid.careapp.utils.FpsMeter;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.commonsware.cwac.camera.CameraView;
import com.google.zxing.Result;
import com.squareup.otto.Subscribe;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera scan screen for medications: it alternates the camera preview callback between live
 * quality analysis and picture saving, and it drives the overlay panels, showcases and capture
 * animation.
 */
public class MedicationScanFragment extends BaseScanFragment
        implements DevParamsDialogFragment.Callback, DevPreviewScansFragment.Callback, PreviewScanFragment.Callback, BarcodeAnalyzisFilterStep.Callback,
                   AnalyzisPipeline.Callback, MedicationScanInstructionsFragment.Callback, MedicationScanSaveFilterStep.Callback,
                   QualityAnalyzisFilterStep.Callback {
    private Unbinder mUnbinder;

    public static final String TAG = MedicationScanFragment.class.getSimpleName();

    public static final String KEY_SHOW_TYPE_IT_MANUALLY = Authorities.buildKey(TAG, "showTypeItManually");
    public static final String KEY_SHOW_SCAN_INFORMATION = Authorities.buildKey(TAG, "showScanInformation");

    private static final String FRAG_TAG_DIALOG_DEV_PARAMS = TAG + ".fragmentDialogDevParamsParameters";

    private static final long SHOW_CASE_SHUTTER_ID = 3000;
    private static final long SHOW_CASE_SUBMIT_ID  = 3001;

    /** Camera view, as given by library. */
    CameraView mCameraView;

    /** Our custom view that displays a custom viewport for scan. */
    MedicationScanFinderView mViewFinder;

    /** Submit button, shown once something has been scanned */
    Button mSubmitButton;

    /** Button that lets app close and switch to manual medication input */
    Button mTypeInsteadButton;

    /** Shot button. */
    ImageButton mShotButton;

    /** Optional button to let end user update dev parameters */
    ImageButton mDevParamsButton;

    /** Optional button to let end user see scans preview's */
    ImageButton mDevScansButton;

    /** Debug readout for analyzis value */
    TextView mDebugAnalyzisValueView;

    /** Debug readout for fps of analyzis */
    TextView mDebugFpsAnalyzisMeterView;

    /** Human readable message to say if it's focusing or not and so on */
    TextView mUserControlMessage;

    /**
     * The count of scans done.
     */
    TextView mPreviewCount;

    /**
     * The screen rect of the count view, computed at runtime.
     */
    Rect mPreviewCountRect;

    /**
     * This view host and displays little image sent back in feedback of a
     * successful shot attempt.
     */
    View mCaptureProgressRoot;

    /**
     * The screen rect of the progress view, computed at runtime.
     */
    Rect mCaptureProgressRootRect;

    /**
     * Dev scan list fragment
     */
    private DevPreviewScansFragment mDevScansFragment;

    /**
     * Dev parameters dialog for tunings @ runtime
     */
    private DevParamsDialogFragment mDevParamsFragment;

    /**
     * Preview of a saved scan
     */
    private PreviewScanFragment mPreviewScanFragment;

    /**
     * Instructions dialog (with illustration + text + button).
     */
    private MedicationScanInstructionsFragment mMedicationScanInstructionsFragment;

    /**
     * The save filter step.
     */
    MedicationScanSaveFilterStep mMedicationScanSaveFilterStep;

    /**
     * The quality analyzis filter step.
     */
    QualityAnalyzisFilterStep mQualityAnalyzisFilterStep;

    /**
     * Overlap content panel that hosts full screen panels over the camera.
     */
    View mContentOverlapRoot;

    /**
     * The fragment manager used to display overlap content panels.
     */
    private FragmentManager mFragmentManager;

    /**
     * Shutter showcase that describe to end user the best action to be done.
     */
    ShowcaseView mShowcaseShutter;

    /**
     * Submit showcase that describe to end user the best action to be done.
     */
    private ShowcaseView mShowcaseSubmit;

    /** Whether scan instructions are shown at start. */
    private boolean     mShowScanInformations;
    /** Whether the type it manually button is offered. */
    private boolean     mShowTypeItManually;
    /** User manually decided to type in data, so we want analytics to watch for Type instead */
    private boolean     mDecidedToTypeItManually;
    /** True for Help button interactions, to differentiate from native Scan initiation after this fragment. */
    private boolean     mAskHelp;
    /** True when last estimation is good **/
    private boolean     mIsLastLightEstimationIsGood;
    /** True when last estimation is good **/
    private boolean     mIsLastFocusEstimationIsGood;
    /** True when last estimation of shaking is good **/
    private boolean     mIsShakeIsGood;

    /**
     * Save filter preview callback
     */
    final Camera.PreviewCallback mPicturePreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // Each preview frame is passed to the save step. This callback stays installed until a
            // start_quality_analyzis command replaces it.
            mMedicationScanSaveFilterStep.step(bytes);
        }
    };

    /**
     * Analyzis preview callback
     */
    final Camera.PreviewCallback mAnalyzisPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            // This callback is only installed after onStatusChanged has built the filter step.
            // Before that, the field is null.
            mQualityAnalyzisFilterStep.step(bytes);
        }
    };

    /**
     * A command process chain for the preview (shot, preview analyzis and so on...)
     */
    private final Handler mCommandProcess = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // All commands run on the main looper, so callback switches are serialized with the UI
            // thread and happen in the order they were posted.
            switch (msg.what) {
                // Cancelling analysis falls through into start_saving, so this command alone
                // already installs the save callback. The shot button also posts start_saving
                // right after it, which sets the same callback again.
                case R.id.preview_command_cancel_quality_analyzis:
                    mIsAnalyzisStarted.set(false);
                    mQualityAnalyzisFilterStep.cancel();
                    // The callback is cleared before the save callback is installed, so no frame
                    // reaches the cancelled analysis step in between.
                    setCameraCallback(null);
                    // Don't break here.
                case R.id.preview_command_start_saving:
                    setCameraCallback(mPicturePreviewCallback);
                    break;

                case R.id.preview_command_start_quality_analyzis:
                    // The flag is set before the callback is installed, so that code checking it
                    // does not queue a second start while frames are arriving.
                    mIsAnalyzisStarted.set(true);
                    setCameraCallback(mAnalyzisPreviewCallback);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Analyzis FPS meter instance
     */
    private FpsMeter mFpsAnalyzisMeter = new FpsMeter();

    /**
     * A private handler for the analyzis FPS meter
     */
    private Handler mFpsAnalyzisMeterHandler = new Handler();

    /**
     * True while a picture is being saved.
     */
    private AtomicBoolean mIsSaving = new AtomicBoolean(false);

    /**
     * True while a quality analyzis is running.
     */
    AtomicBoolean mIsAnalyzisStarted = new AtomicBoolean(false);

    /**
     * Both flags are stored in the arguments bundle, so they are restored when the fragment is
     * recreated.
     */
    public static MedicationScanFragment newInstance(boolean showTypeItManually, boolean showScanInformation) {
        MedicationScanFragment frag = new MedicationScanFragment();

        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_TYPE_IT_MANUALLY, showTypeItManually);
        args.putBoolean(KEY_SHOW_SCAN_INFORMATION, showScanInformation);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFragmentManager = getChildFragmentManager();

        // Read display options from arguments
        mDecidedToTypeItManually = mShowTypeItManually = getArguments().getBoolean(KEY_SHOW_TYPE_IT_MANUALLY, false);
        mShowScanInformations = getArguments().getBoolean(KEY_SHOW_SCAN_INFORMATION, false);

        // When instructions are shown first, "Scan Initiated" is tracked only after the user
        // dismisses them. Otherwise it is tracked here, once.
        if (!mShowScanInformations) {
            trackScanInitiated();
        }
    }

    private void trackScanInitiated() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mPreviewScanFragment != null) {
            mPreviewScanFragment.setCallback(null);
            mPreviewScanFragment = null;
        }

        if (mMedicationScanInstructionsFragment != null) {
            mMedicationScanInstructionsFragment.setCallback(null);
            mMedicationScanInstructionsFragment = null;
        }

        if (mDevParamsFragment != null) {
            mDevParamsFragment.setCallback(null);
            mDevParamsFragment = null;
        }
    }

    @Override
    public void onDestroyView() {
        // This null check does not cover the destroy call below, which still assumes mCameraHost
        // is set.
        if (null != mCameraHost) {
            mCameraHost.stopAutoFocus(mCameraView);
        }

        // The analysis step stays null if the camera never reported it was ready to preview.
        if (mQualityAnalyzisFilterStep != null) {
            mQualityAnalyzisFilterStep.cancel();
        }

        unsetCamera();
        mCameraHost.destroy();

        super.onDestroyView();
        // unbind nulls every injected view, so callbacks that arrive later must check
        // their views for null, or check getView().
        mUnbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_medications, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        mViewFinder.setHost(mCameraHost);

        // Cam surface configuration
        setCameraView(mCameraView);

        // Instructions panel
        mMedicationScanInstructionsFragment = (MedicationScanInstructionsFragment) mFragmentManager.findFragmentByTag(MedicationScanInstructionsFragment.TAG);
        if (mMedicationScanInstructionsFragment == null) {
            mMedicationScanInstructionsFragment = MedicationScanInstructionsFragment.newInstance();
        }
        mMedicationScanInstructionsFragment.setCallback(this);
        if (mShowScanInformations) {
            showInstructions();
        }

        // Preview scan panel
        mPreviewScanFragment = (PreviewScanFragment) mFragmentManager.findFragmentByTag(PreviewScanFragment.TAG);
        if (mPreviewScanFragment == null) {
            mPreviewScanFragment = PreviewScanFragment.newInstance();
        }
        mPreviewScanFragment.setCallback(this);

        // Preview dev scans panel
        mDevScansFragment = (DevPreviewScansFragment) mFragmentManager.findFragmentByTag(DevPreviewScansFragment.TAG);
        if (mDevScansFragment == null) {
            mDevScansFragment = DevPreviewScansFragment.newInstance();
        }
        mDevScansFragment.setCallback(this);

        mSubmitButton.setVisibility(View.GONE);
        mPreviewCount.setVisibility(View.INVISIBLE);
        mTypeInsteadButton.setVisibility(mShowTypeItManually ? View.VISIBLE : View.GONE);

        // Record the screen rect of the count view once it is laid out.
        mPreviewCount.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (mPreviewCount != null) {
                    mPreviewCount.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] coords = new int[2];
                    mPreviewCount.getLocationOnScreen(coords);

                    mPreviewCountRect = new Rect(coords[0], coords[1], coords[0] + mPreviewCount.getWidth(), coords[1] + mPreviewCount.getHeight());

                }

                return true;
            }
        });

        // Record the screen rect of the progress view once it has a size.
        mCaptureProgressRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The rect is only recorded once the view has a non-zero size, because a 0 width
                // or height would make the scale ratios in the animator divide by zero.
                if (mCaptureProgressRoot != null && mCaptureProgressRoot.getWidth() != 0 && mCaptureProgressRoot.getHeight() != 0) {
                    mCaptureProgressRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                    int[] coords = new int[2];
                    mCaptureProgressRoot.getLocationOnScreen(coords);

                    mCaptureProgressRootRect = new Rect(coords[0],
                                                        coords[1],
                                                        coords[0] + mCaptureProgressRoot.getWidth(),
                                                        coords[1] + mCaptureProgressRoot.getHeight());
                }

                return true;
            }
        });

        int yShift = getResources().getDimensionPixelOffset(R.dimen.medication_scan_tooltip_shift_y);
        // singleShot ids 3000 and 3001 keep each showcase to one showing, tracked separately under
        // those ids.
        mShowcaseShutter = ShowcaseView.Builder.create(getActivity())
                                       .attachToView(mShotButton)
                                       .onTopOfTarget(new Point(0, yShift))
                                       .withText(R.string.scan_tooltip_shutter)
                                       .singleShot(SHOW_CASE_SHUTTER_ID)
                                       .build();

        mShowcaseSubmit = ShowcaseView.Builder.create(getActivity())
                                      .attachToView(mSubmitButton)
                                      .onTopOfTarget(new Point(0, yShift))
                                      .withText(R.string.scan_tooltip_submit)
                                      .singleShot(SHOW_CASE_SUBMIT_ID)
                                      .build();

        return view;
    }

    @Override
    public void onFinishPreviewScansViewAsked() {
        if (mDevScansFragment.isAdded()) {
            mFragmentManager.beginTransaction().remove(mDevScansFragment).commit();
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDevParametersDialogOkButtonClicked(DevParamsDialogFragment.Response response) {
        switch (response) {
            // RESET clears the prefs and then falls through to APPLY, so both of them finish the
            // host.
            case RESET:
                CareAppPrefs.peekInstance().resetPrefs();
                // Intentional fall-through: a reset also finishes the host.
            case APPLY:

                // Ask the host to finish.
                mCallback.onFinishAsked();
                break;

            case CANCEL:

            default:
                // Do nothing
                break;
        }
    }

    @Override
    public void onInstructionDialogOkButtonClicked() {
        if (mMedicationScanInstructionsFragment.isAdded()) {
            mFragmentManager.beginTransaction()
                            .remove(mMedicationScanInstructionsFragment)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .commit();
            mContentOverlapRoot.setVisibility(View.GONE);

            // Opening instructions from the Help button does not count as a new scan initiation.
            // The flag is then cleared for the next time.
            if (!mAskHelp) {
                trackScanInitiated();
            }
            mAskHelp = false;
        }

        // The shutter showcase appears about 1000 ms after the dialog is dismissed. This runs even
        // if the dialog was not attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mShowcaseShutter != null) {
                    mShowcaseShutter.show();
                }
            }
        }, 1000);
    }

    @Override
    public void onFinishPreviewScanViewAsked() {
        if (mPreviewScanFragment.isAdded()) {
            mFragmentManager.beginTransaction()
                            .remove(mPreviewScanFragment)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .commit();
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // BUTTONS
    //
    // /////////////////////////////////////////////////////////////////////////

    // The dev preview scans button.
    public void onDevScansButtonClicked() {
    }

    // The submit bton button (let user quit the camera flow with its logged
    // scans).
    public void onDoneButtonClicked() {
        ScanSessionManager scanSessionManager = mCameraHost.getScanSessionManager();
        scanSessionManager.closeSession();
        EventProvider.getInstance().post(ScannerEvent.medication(scanSessionManager.getSession(), mDecidedToTypeItManually));
        Analytics.getInstance().trackFeature("Medication scans", "Scan Completed");
        mCallback.onFinishAsked();
    }

    // The type it instead button: closes the session and switches to manual input.
    public void onTypeInsteadButtonClicked() {
        ScanSessionManager scanSessionManager = mCameraHost.getScanSessionManager();
        scanSessionManager.closeSession();
        EventProvider.getInstance().post(ScannerEvent.medication(mDecidedToTypeItManually));
        Analytics.getInstance().trackFeature("Medication scans", "Scan canceled, Type instead");
        Analytics.getInstance().trackItemInitialized("Medication",
                                                     "Type instead",
                                                     "Camera",
                                                     "Form");
        mCallback.onFinishAsked();
    }

    // The help button, to open instructions
    public void onHelpButtonClicked() {
        mAskHelp = true;
        showInstructions();
    }

    // The developer parameters button.
    public void onDevParamsButtonClicked() {
    }

    // The shot button, aka save button. Triggers a capture through the
    // preview callback.
    public void onShotButtonClicked() {
        // mIsSaving blocks repeated shots until onSavePictureDone clears it.
        if (mCameraHost != null && mQualityAnalyzisFilterStep != null && !mIsSaving.get()) {
            mIsSaving.set(true);

            enableShotButton(false);
            updateMedicationFinderViewFromState(true); // show to user it's
                                                            // capturing
            mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_cancel_quality_analyzis));
            mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_saving));

            mCaptureProgressRoot.setVisibility(View.VISIBLE);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // EVENT
    //
    // /////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onShakeChanged(ShakeEvent event) {
        // Shake updates are ignored while a save runs, so the neutral saving state stays on
        // screen.
        if (!mIsSaving.get()) {
            mIsShakeIsGood = !event.mShaking;

            // While analysis is running, its completion refreshes the view. Without analysis,
            // nothing else would show the new shake state.
            if (!mIsAnalyzisStarted.get()) {
                // If analyzis is not started, maybe nothing will trigger an
                // update
                updateMedicationFinderViewFromState(false);
            }
        }
    }

    @Subscribe
    public void onStatusChanged(StatusEvent event) {
        // Filter steps and autofocus are set up only once per fragment. A status event that is not
        // ready unsets the camera.
        if (event.mReadyToPreview && !mInitialized) {
            // Init filter steps
            mInitialized = true;
            mMedicationScanSaveFilterStep = MedicationScanSaveFilterStep.builder(event.mCameraHost, this);
            mQualityAnalyzisFilterStep = QualityAnalyzisFilterStep.builder(event.mCameraHost, this);

            // Now that camera is ready, set it up, start autofocus and
            // start analyzing it.
            setupCamera(mCameraView);

            mCameraHost.startAutoFocus(mCameraView);
            mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_quality_analyzis));
        } else if (!event.mReadyToPreview) {
            unsetCamera();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // HELPER
    //
    // /////////////////////////////////////////////////////////////////////////

    private void showInstructions() {
        // The isAdded check stops a second add when Help is pressed while instructions are already
        // showing.
        if (mMedicationScanInstructionsFragment != null && !mMedicationScanInstructionsFragment.isAdded()) {
            mFragmentManager.beginTransaction()
                            .add(R.id.fragment_scan_medication_overlap_anchor,
                            mMedicationScanInstructionsFragment,
                            MedicationScanInstructionsFragment.TAG)
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .commit();
            mContentOverlapRoot.setVisibility(View.VISIBLE);
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // All about filter callbacks
    //
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onSavePictureDone(MedicationScanResult medicationScanResult) {
        // Results that arrive after the view was destroyed are dropped. Analysis is then not
        // restarted here, and mIsSaving stays true.
        if (getView() != null) {
            // Show count and submit
            mPreviewCount.setVisibility(View.VISIBLE);
            mSubmitButton.setVisibility(View.VISIBLE);

            if (mShowTypeItManually) {
                // hide button
                mTypeInsteadButton.setVisibility(View.GONE);

                // a picture was taken, so it is not typed manually
                mDecidedToTypeItManually = false;
            }

            if (medicationScanResult.mError == null && medicationScanResult.mScanInfo != null) {
                Analytics.getInstance().trackFeature("Medication scans", "Photo Taken");

                // A shot that is good in both focus and light only prompts to submit. Any other
                // shot opens the preview panel so the user can judge it.
                if (medicationScanResult.mScanInfo.isFocusEstimationIsGood() && medicationScanResult.mScanInfo.isLightEstimationIsGood()) {
                    if (mShowcaseSubmit != null) {
                        mShowcaseSubmit.show();
                    }
                } else {
                    mPreviewScanFragment.setScanInfo(medicationScanResult.mScanInfo);
                    mPreviewScanFragment.setScanImageRect(mCameraHost.getPreviewFrameRect());
                    mFragmentManager.beginTransaction()
                                    .replace(R.id.fragment_scan_medication_overlap_anchor, mPreviewScanFragment, PreviewScanFragment.TAG)
                                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                    .commit();
                    mContentOverlapRoot.setVisibility(View.VISIBLE);
                }
            } else {
                // Notify user here
                CareDroidBugReport.logException(TAG, "Failed to take a picture", medicationScanResult.mError);
                Toast.makeText(getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
            }

            // End animation and restore shut button.
            mCaptureProgressRoot.clearAnimation();
            // This needs both screen rects recorded by the pre-draw listeners. If either is still
            // null, building the animation throws.
            mCaptureProgressRoot.startAnimation(createProgressKeepEndAnimator());
            enableShotButton(true);
            mIsSaving.set(false);

            // Analysis was cancelled for the shot, so it is restarted here. Until then the save
            // callback still receives frames.
            if (!mIsAnalyzisStarted.get()) {
                mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_quality_analyzis));
            }

            onChainAnalyzisDone();
        }
    }

    @Override
    public void onSavePictureCancelled() {
        // Do nothing here
    }

    @Override
    public void onQualityAnalyzisDone(CareScanJniWrapper.ImageQuality imageQuality, CareScanJniWrapper.ImageQuality imageQuality2,
                                      boolean isFocusGood, boolean isLightGood) {
        // The finder is refreshed before the new focus and light values are stored, so it shows
        // the previous estimates.
        if (getView() != null && !mIsSaving.get()) {
            updateMedicationFinderViewFromState(false); // show
                                                             // new
                                                             // quality
                                                             // result
            mIsLastFocusEstimationIsGood = isFocusGood;
            mIsLastLightEstimationIsGood = isLightGood;
        }

        // The flag is cleared before a restart is posted. While a save runs, the restart is left
        // to onSavePictureDone.
        mIsAnalyzisStarted.set(false);
        if (!mIsSaving.get()) {
            // Only trigger new analyzis if not saving, otherwise it's handled
            // later
            mCommandProcess.sendMessage(mCommandProcess.obtainMessage(R.id.preview_command_start_quality_analyzis));
            onChainAnalyzisDone();
        } else {
            updateMedicationFinderViewFromState(true); // Keep the saving
                                                            // state shown
        }
    }

    @Override
    public void onQualityAnalyzisCancelled() {
        // Do nothing here
    }

    @Override
    public void onBarcodeAnalyzisDone(boolean found, Result r) {
        if (getView() != null) {
            if (found) {
                ScanLog.e("Found barcode: " + r.getText());
            }
        }
    }

    @Override
    public void onBarcodeAnalyzisCancelled() {
        // Do nothing here
    }

    @Override
    public void onChainAnalyzisDone() {
    }

    @Override
    public void onScanSessionCancelled() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Canceled");
    }

    @Override
    public void onScanSessionCancelConfirmed() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Canceled");
    }

    @Override
    public void onScanSessionCancelContinued() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Continued");
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // HELPERS
    //
    // /////////////////////////////////////////////////////////////////////////

    private void updateMedicationFinderViewFromState(boolean isSaving) {
        if (mViewFinder != null && mUserControlMessage != null) {

            // Update human readable message
            if (!isSaving) {
                // inherit from event results
                if (!mIsLastLightEstimationIsGood) {
                    mUserControlMessage.setText(R.string.msg_ambient_light_too_dark);
                    mUserControlMessage.setVisibility(View.VISIBLE);
                } else if (!mIsShakeIsGood) {
                    mUserControlMessage.setText(R.string.msg_shaking);
                    mUserControlMessage.setVisibility(View.VISIBLE);
                } else if (!mIsLastFocusEstimationIsGood) {
                    mUserControlMessage.setText(R.string.msg_out_of_focus);
                    mUserControlMessage.setVisibility(View.VISIBLE);
                } else {
                    mUserControlMessage.setVisibility(View.GONE);
                }

                // refresh finder view.
                // Note that shaking status comes from a separate event
                mViewFinder.refreshState(mIsLastFocusEstimationIsGood, mIsLastLightEstimationIsGood, mIsShakeIsGood);
            } else {
                // During save, hide the message and show a neutral finder.
                mUserControlMessage.setVisibility(View.GONE);
                // While saving, the finder always shows as all-good, whatever the last estimates
                // were.
                mViewFinder.refreshState(true, true, true);
            }

        }
    }

    private void enableShotButton(boolean on) {
        mShotButton.setEnabled(on);
    }

    private AnimationSet createProgressKeepEndAnimator() {
        AnimationSet animationSet = new AnimationSet(true);

        // Example: progress rect at (100,800) size 200x200, count rect at (600,50) size 40x40. The
        // view moves by (500,-750) and scales to 0.2 over 700 ms while fading out.
        TranslateAnimation translation = new TranslateAnimation(0,
                                                                mPreviewCountRect.left - mCaptureProgressRootRect.left,
                                                                0,
                                                                mPreviewCountRect.top - mCaptureProgressRootRect.top);
        ScaleAnimation scale = new ScaleAnimation(1,
                                                  (float) mPreviewCountRect.width() / mCaptureProgressRootRect.width(),
                                                  1,
                                                  (float) mPreviewCountRect.height() / mCaptureProgressRootRect.height());
        AlphaAnimation fade = new AlphaAnimation(1, 0);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(700);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(translation);
        animationSet.addAnimation(fade);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPreviewCount.clearAnimation();
                // The count comes from the session of the ScanSessionManager for the activity. It
                // is read when the animation ends, so it includes the scan just saved.
                mPreviewCount.setText(String.valueOf(ScanSessionManager.get(getActivity()).getSession().getScanInfos().size()));
                mPreviewCount.startAnimation(ViewUtils.createHighlightAnimation(1));

                mCaptureProgressRoot.setVisibility(View.GONE);
            }
        });

        return animationSet;
    }
}
