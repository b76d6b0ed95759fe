/*
 * Runs a camera scan screen for medications or insurance cards. onCreate sets the orientation and
 * window for the scanner type before the base activity starts, and finish restores the caller's
 * orientation. getCameraHost lazily starts the matching ScanSessionManager session and builds the
 * camera host. onResume attaches the matching scan fragment unless the app is in multi-window
 * mode, and onPause removes it. Back presses, fragment callbacks and camera failures all end in
 * onFinishActionAsked(Uri, ScannerResults), which packs any results into a close-cancelled module
 * URI for the current person and passes it to onModuleActionAsked.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import app.util.SharedHelpers;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.CZDeviceProfile;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.ScanCameraHostUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationsScanCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.squareup.otto.Subscribe;


/**
 * Activity used to capture content from the camera.
 */
public final class CaptureActivity extends BaseActivity implements BaseScanFragment.ScanCallback, MedicationUtils.CameraFailedCallback {

    // ------------------------------------------------------------------------
    // CONSTANTS PUBLIC
    // ------------------------------------------------------------------------

    public static final String EXTRA_SCANNER_RESULTS  = Authorities.createExtraConst("scannerResults");

    /**
     * Canonical class name; the request id, the scanner-type key and the scan fragment tag are all
     * built from it, so moving or renaming the class changes all three.
     */
    public static final String TAG = CaptureActivity.class.getCanonicalName();

    /** The request id used to start this activity. */
    public static final int CAPTURE_REQUEST_ID  = Authorities.createRequestId(TAG, "captureModule");

    /**
     * Callers store ScannerType.ordinal() under this key, and onCreate indexes
     * ScannerType.values() with it. An ordinal outside the enum throws, and a missing key reads as
     * 0, the first constant.
     */
    public static final String KEY_SCANNER_TYPE   = Authorities.createKeyConst(TAG, "scannerType");
    /**
     * Holds an ActivityInfo orientation value from the caller, which finish passes back to
     * setRequestedOrientation.
     */
    public static final String EXTRA_PREVIOUS_ORIENTATION   = Authorities.createExtraConst("previousOrientation");

    /** Declared after {@link #TAG} because it is built from it. */
    public static final String TAG_SCAN_FRAGMENT = TAG + ".scanFragment";

    // ------------------------------------------------------------------------
    // MEMBERS
    // ------------------------------------------------------------------------

    public ScannerType mScannerType;
    /**
     * Built once by getCameraHost and cached, so each activity instance starts at most one scan
     * session through that method.
     */
    public BaseScanCameraHost mCameraHost;
    /**
     * Set on every addScanFragment call. removeScanFragment does not null it, so back handling can
     * still ask it for results after removing it.
     */
    public BaseScanFragment mScanFragment;
    /**
     * Kept so that a repeated camera failure replaces the old dialog and onDestroy can dismiss one
     * that is still showing.
     */
    public AlertDialog mCameraFailedDialog;

    /**
     * These two views are filled in by CaptureActivity_ViewBinding and used only by onResume to
     * show or hide the multi-window prompt.
     */
    @BindView(R.id.capture_scan_multi_window_root) public View mMultiWindowPromptRoot;
    @BindView(R.id.capture_scan_multi_window_prompt) public TextView mMultiWindowPromptView;

    // ------------------------------------------------------------------------
    // METHODS
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Get the Activity arguments
        Bundle args = getIntent().getExtras();
        // The intent must carry extras; a null bundle fails here before anything else runs.
        int scannerTypeOrdinal = args.getInt(KEY_SCANNER_TYPE);
        mScannerType = ScannerType.values()[scannerTypeOrdinal];
        // Initialize the orientation of the Activity according to the type of Scanner
        if (mScannerType == ScannerType.MEDICATION_SCAN) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (mScannerType == ScannerType.CARD_SCAN) {
            // Card scans are landscape, reversed on devices whose profile asks for it.
            // MEDICATION_UNWARP_PROTO_SCAN matches neither branch and keeps the default
            // orientation.
            if (CZDeviceProfile.getInstance(this).requiresFlippedLandscapeOrientation()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // The window flags are set before super.onCreate. They keep the screen on during scanning
        // and make the status bar translucent, transparent and hidden so the preview can fill the
        // screen.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Making window full screen
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // mScannerType is assigned before this call, so any base-class code reached from here that
        // calls getCameraHost or getLayoutId already sees the scanner type.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        // The intent and its extras are null-checked here, unlike in onCreate. The orientation is
        // restored before super.finish so it is requested while the activity is still open.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                int previousOrientation = args.getInt(EXTRA_PREVIOUS_ORIENTATION);
                setRequestedOrientation(previousOrientation);
            }
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps the failure dialog from outliving the activity's window.
        if (mCameraFailedDialog != null) {
            mCameraFailedDialog.dismiss();
            mCameraFailedDialog = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public CameraHost getCameraHost() {
        // The scanner type picks the session type and host. MEDICATION_SCAN uses a medication
        // session and host, and CARD_SCAN uses an INSURANCE_CARD_SCAN session and the card host.
        // MEDICATION_UNWARP_PROTO_SCAN uses its own session type with the medication host. Any
        // other type throws.
        if (mCameraHost == null) {
            final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
            SimpleCameraHost.Builder cameraHostBuilder;
            if (mScannerType == ScannerType.MEDICATION_SCAN) {
                scanSessionManager.startSession(ScanSession.Type.MEDICATION_SCAN);
                cameraHostBuilder = new SimpleCameraHost.Builder(new MedicationsScanCameraHost(this, scanSessionManager));
                cameraHostBuilder.useFullBleedPreview(true);
            } else if (mScannerType == ScannerType.CARD_SCAN) {
                scanSessionManager.startSession(ScanSession.Type.INSURANCE_CARD_SCAN);
                cameraHostBuilder = new SimpleCameraHost.Builder(new CardScanCameraHost(this, scanSessionManager));
                cameraHostBuilder.useFullBleedPreview(true);
            } else if (mScannerType == ScannerType.MEDICATION_UNWARP_PROTO_SCAN) {
                scanSessionManager.startSession(ScanSession.Type.MEDICATION_UNWARP_PROTO_SCAN);
                cameraHostBuilder = new SimpleCameraHost.Builder(new MedicationsScanCameraHost(this, scanSessionManager));
                cameraHostBuilder.useFullBleedPreview(true);
            } else {
                throw new IllegalStateException("Unable to identify the scanner type. Did you forget to specify it?");
            }
            cameraHostBuilder.cameraId(ScanCameraHostUtils.getCameraId());
            // The built host is cast to BaseScanCameraHost; a builder returning another CameraHost
            // type would throw ClassCastException here.
            mCameraHost = (BaseScanCameraHost) cameraHostBuilder.build();
        }
        return mCameraHost;
    }

    @Override
    public void onBackPressed() {
        // If no session is open or it holds no scans, the session is closed at once and the
        // fragment supplies a cancel URI and may consume the press. Otherwise a confirmation
        // dialog asks first; for example, a session with two scans always shows the dialog.
        final ScanSessionManager scanSessionManager = ScanSessionManager.get(this);
        // Handling BACK action when no session
        if (!scanSessionManager.isSessionInProgress()
                || (scanSessionManager.getSession().getScanInfoList().size() == 0)) {
            scanSessionManager.closeSession();
            Uri destinationUri = null;
            boolean consumed = false;
            // Ask the fragment for the Uri and consumeKey
            if (mScanFragment != null) {
                destinationUri = mScanFragment.onScanSessionCancelled();
                consumed = mScanFragment.onBackPressed();
            }
            // Capture request has been canceled
            if (!consumed) {
                // Scanner results
                ScannerEvent.ScannerResults scannerResults = (mScanFragment != null) ? mScanFragment.getScannerResults() : null;
                // When the press is not consumed, non-empty fragment results are returned as they
                // are. Otherwise a single cancelled result is sent through onFinishCancelledAsked.
                if ((scannerResults != null) && !scannerResults.isEmpty()) {
                    onFinishActionAsked(destinationUri, scannerResults);
                } else {
                    onFinishCancelledAsked(destinationUri);
                }
            }
        } else {
            // "No" only tells the fragment that scanning goes on and leaves the session open.
            // "Yes" closes the session and removes the fragment, then finishes the same way as the
            // empty-session path.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.scan_session_dialog_in_progress_discard);
            builder.setNegativeButton(R.string.no, (dialog, which) -> {
                // Lets fragment know that the request has been cancelled but has now been continued
                if (mScanFragment != null) {
                    mScanFragment.onScanSessionCancelContinued();
                }
            });
            builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                // Closing the session
                ScanSessionManager.get(CaptureActivity.this).closeSession();
                // Scan session has been canceled
                final Uri scanUri = (mScanFragment != null) ? mScanFragment.onScanSessionCancelConfirmed() : null;
                removeScanFragment();
                // Scanner results
                ScannerEvent.ScannerResults scannerResults = (mScanFragment != null) ? mScanFragment.getScannerResults() : null;
                if ((scannerResults != null) && !scannerResults.isEmpty()) {
                    onFinishActionAsked(scanUri, scannerResults);
                } else {
                    onFinishCancelledAsked(scanUri);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onSessionLoginStarted() {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFinished() {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutStarted() {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutFinished() {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {
        // Nothing to do
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the camera and focus key events.
        if (keyCode == KeyEvent.KEYCODE_FOCUS || keyCode == KeyEvent.KEYCODE_CAMERA) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // The fragment is dropped on every pause. onResume re-adds it, reusing an instance still
        // held by the fragment manager under the same tag when there is one.
        removeScanFragment();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In Android N multi-window mode, no scan fragment is attached and only the prompt is
        // shown. Scanning resumes once the activity resumes outside multi-window mode.
        if (PlatformUtils.hasNougat() && isInMultiWindowMode()) {
            // Deactivate the feature if the application resumes in a multi-window mode.
            mMultiWindowPromptRoot.setVisibility(View.VISIBLE);
            mMultiWindowPromptView.setText(getDisabledFeatureString());
        } else {
            mMultiWindowPromptRoot.setVisibility(View.GONE);
            addScanFragment();
        }
    }

    // ------------------------------------------------------------------------
    // UTILS PRIVATE METHODS
    // ------------------------------------------------------------------------

    private void addScanFragment() {
        // Scan context
        Uri scanContext = getIntent().getParcelableExtra(EXTRA_NAVIGATION_URI);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Create/retrieve the appropriate Scan Fragment
        if (mScannerType == ScannerType.MEDICATION_SCAN) {
            mScanFragment = (MedicationScanFragment) fragmentManager.findFragmentByTag(TAG_SCAN_FRAGMENT);
            if (mScanFragment == null) {
                mScanFragment = MedicationScanFragment.newInstance(scanContext);
            }
        } else if (mScannerType == ScannerType.CARD_SCAN) {
            mScanFragment = (BaseScanFragment) fragmentManager.findFragmentByTag(TAG_SCAN_FRAGMENT);
            if (mScanFragment == null) {
                mScanFragment = CardScanFragment.newInstance(scanContext);
            }
        }
        // Set ScanCallback and attach the fragment to the Activity root.
        mScanFragment.setScanCallback(this);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Adding under TAG_SCAN_FRAGMENT is what lets the lookups above find this instance on the
        // next resume.
        transaction.replace(R.id.capture_scan_fragment_anchor, mScanFragment, TAG_SCAN_FRAGMENT);
        BaseActivity.commitNowSafely(this, transaction);
    }

    private String getDisabledFeatureString() {
        // MEDICATION_UNWARP_PROTO_SCAN shares the medication text, and the default branch covers
        // any other scanner type.
        switch (mScannerType) {
            case CARD_SCAN:
                return getString(R.string.capture_shot_multi_window_disabled_card);

            case MEDICATION_SCAN:
            case MEDICATION_UNWARP_PROTO_SCAN:
                return getString(R.string.capture_shot_multi_window_disabled_meds);

            default:
                return getString(R.string.capture_shot_multi_window_disabled_generic);
        }
    }

    private void removeScanFragment() {
        if (mScanFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Detach and remove go in one transaction, committed through commitNowSafely.
            fragmentTransaction.detach(mScanFragment);
            fragmentTransaction.remove(mScanFragment);
            BaseActivity.commitNowSafely(this, fragmentTransaction);
        }
    }

    // ------------------------------------------------------------------------
    // SCAN CALLBACK METHODS
    // ------------------------------------------------------------------------

    @Override
    public void onFinishActionAsked(Uri actionUri) {
        // Both single-argument overloads delegate with null for the missing argument, so every
        // finish path goes through the two-argument method.
        onFinishActionAsked(actionUri, null);
    }

    @Override
    public void onFinishAsked(ScannerEvent.ScannerResults scannerResults) {
        onFinishActionAsked(null, scannerResults);
    }

    @Override
    public void onFinishCancelledAsked(Uri actionUri) {
        // Building the scanner results with a cancelled result
        ScannerEvent.ScannerResults scannerResults = new ScannerEvent.ScannerResults();
        // The result comes from the builder's mScannerEventResult for the current scanner type and
        // is marked as a cancelled session. The caller therefore always receives a one-element
        // list, even when nothing was scanned.
        ScannerResult scannerEventResult = ScannerResult.builder(mScannerType).mScannerEventResult;
        scannerEventResult.mSessionCancelled = true;
        scannerResults.add(scannerEventResult);
        onFinishActionAsked(actionUri, scannerResults);
    }

    @Override
    public void onFinishActionAsked(Uri actionUri, ScannerEvent.ScannerResults scannerResults) {
        // The module action is always edit-close-cancelled, and the results, when present, travel
        // in its bundle under EXTRA_SCANNER_RESULTS.
        Bundle resultExtras = new Bundle();
        if (scannerResults != null) {
            resultExtras.putParcelable(CaptureActivity.EXTRA_SCANNER_RESULTS, scannerResults);
        }
        // Builder
        ModuleUri uri = ModuleUri.performActionEditCloseCancelled()
            .withBundleArgument(resultExtras);
        // With an action URI, that URI becomes the module result URI, and the
        // MedicationEditFragment parameters stored in it are copied onto the outgoing URI. This
        // happens for every scanner type.
        if (actionUri != null) {
            // Lets send back the ModuleUri inside the result Uri
            uri.withModuleResultUri(actionUri);
            // Shortcut to the same Parameters
            MedicationEditFragment.Parameters parameters = (MedicationEditFragment.Parameters) ModuleUri.getParcelableArguments(actionUri, MedicationEditFragment.KEY_PARAMETERS);
            uri.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, parameters);
        }
        // Send the built URI
        onModuleActionAsked(uri.forPerson(getUri()).build());
    }

    // ------------------------------------------------------------------------
    // CAMERA_FAILED CALLBACKS
    // ------------------------------------------------------------------------

    @Override
    public void onNotifyUserOfCameraFailure() {

        // The defaults give an "okay" button and a null URI, which ends with no follow-up action.
        // Only a medication scan switches to "type instead" with a URI for adding a medication by
        // hand.
        int msgResId = R.string.scan_camera_failed_btn_okay;
        Uri uri = null;

        switch (mScannerType) {
            case MEDICATION_SCAN:
                msgResId = R.string.scan_camera_failed_btn_type_instead;
                uri = ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build();
                break;
            default:
                break;
        }

        // Dismissing the previous dialog leaves at most one failure dialog; the field is
        // overwritten with the new one below.
        if (mCameraFailedDialog != null) {
            mCameraFailedDialog.dismiss();
        }

        Uri nextUri = uri;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.scan_camera_failed_generic_message);
        dialogBuilder.setTitle(R.string.scan_camera_failed_generic_title);
        // The dialog cannot be cancelled, so its single button is the only way to leave it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setIcon(R.drawable.ic_camera_unavailable);
        dialogBuilder.setPositiveButton(msgResId, (dialog, which) -> {
            dialog.dismiss();
            // Skipping the callback once finishing has begun avoids sending a second module
            // action.
            if (!isFinishing()) {
                onFinishActionAsked(nextUri);
            }
        });
        mCameraFailedDialog = dialogBuilder.show();
    }

    /** Listen to an event broadcast by the Camera Service. */
    @Subscribe
    public void onCameraFailed(CameraServiceEvent serviceEvent) {
        // Only a medication scan gets a follow-up URI: adding a medication with parameters marked
        // as a camera failure. Card and other types pass null.
        Uri nextUri = null;
        switch (mScannerType) {
            case MEDICATION_SCAN:
                nextUri = ModuleUri.performActionAdd().withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, MedicationEditFragment.Parameters.Builder.newBuilder().withCameraFailure().build()).forPerson(getUri()).on("medications").build();
                break;
            case CARD_SCAN:
                break;
        }
        // An effectively final copy, required for capture by the lambda below.
        Uri finalNextUri = nextUri;
        // The medication settings are looked up by module name and cast. The helper decides, from
        // the event and those settings, whether the finish callback runs.
        MedicationUtils.manageCameraServiceEvent(
                this,
                serviceEvent,
                (MedicationLocalSettings) SharedHelpers.getModuleSettingsByName("medications"),
                () -> {
                    if (!isFinishing()) {
                        onFinishActionAsked(finalNextUri);
                    }
                }
        );
    }
}
