/*
 * Runs the camera screen that photographs a medication bottle in several passes and guides the
 * user through four numbered steps. Preview frames go either to a focus-quality analyzer or to a
 * picture-saving filter. The choice is made by messages posted to a main-thread CommandHandler,
 * and the shutter button and analysis results re-post those messages in a loop. Each saved picture
 * whose focus and light estimates are both good advances the step indicator. Once the count of
 * good pictures reaches the number of steps, the session is submitted and a dialog offers to scan
 * another bottle or leave. Two instruction styles exist: top banner steps by default, and centered
 * steps plus a shutter tooltip on a person's first visit.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindDrawable;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.PreviewScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.FocusQualityFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.MedicationScanSaveFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common.FilterPipeline;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.ClipperLayout;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * The fragment is the callback target for both filter steps and for the pipeline. It also handles
 * clicks on the first-run shutter tooltip and close requests from the child PreviewScanFragment
 * that shows out-of-focus shots.
 */
public class MedicationScanFragment extends BaseScanFragment implements FocusQualityFilterStep.Callback, FilterPipeline.Callback, View.OnClickListener, MedicationScanSaveFilterStep.Callback,
        PreviewScanFragment.Callback {

    /*
     * region [Constants]
     */
    public static final long ANIMATION_INSTRUCTION_FADE_DURATION     = 250L;
    /**
     * Wait before the centered instruction fades out again, in milliseconds. The fade-out is
     * started from the fade-in's start, so this delay counts from the moment the text appears.
     */
    public static final long ANIMATION_INSTRUCTION_CENTER_FADE_OUT_DELAY = 2500L;
    /**
     * Delay in milliseconds before the guide arrows fade in.
     */
    public static final long ANIMATION_ARROW_FADE_IN_DELAY             = 500L;
    /**
     * Delay in milliseconds before the arrows fade out, counted from the end of the fade-in, so
     * the arrows stay visible for roughly six seconds.
     */
    public static final long ANIMATION_ARROW_FADE_OUT_DELAY             = 6000L;

    /*
     * endregion [Constants]
     */

    /*
     * region [Inner Classes]
     */
    @SuppressWarnings("unused")
    public static class Parameters implements Parcelable {

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the three result URIs and then the flag as one byte. Parameters(Parcel) reads
         * them back in exactly this order, so both methods must change together.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(mTypeInsteadModuleResultUri, flags);
            dest.writeParcelable(mCancelModuleResultUri, flags);
            dest.writeParcelable(mExitModuleResultUri, flags);
            dest.writeByte((byte) (mNoPostScanMessage ? 1 : 0));
        }

        /**
         * Rebuilds Parameters when they travel inside a module URI's parcelable arguments.
         * onCreate reads them back under KEY_PARAMETERS.
         */
        public static final Creator<Parameters> CREATOR = new Creator<Parameters>() {
            @Override
            public Parameters createFromParcel(Parcel in) {
                return new Parameters(in);
            }

            @Override
            public Parameters[] newArray(int size) {
                return new Parameters[size];
            }
        };

        /**
         * Optional result URI passed on to the medication edit screen when the user chooses to
         * type instead of scan. When null, the edit screen keeps its default.
         */
        public Uri mTypeInsteadModuleResultUri;
        /**
         * Returned from both cancel callbacks. When it is null, the cancel callbacks return null
         * too.
         */
        public Uri mCancelModuleResultUri;
        /**
         * Handed to onFinishActionAsked when the scan finishes normally. It may be null.
         */
        public Uri mExitModuleResultUri;
        /**
         * When true, a finished session exits straight away, without the scan-again dialog.
         */
        public boolean mNoPostScanMessage;

        /**
         * Private, so callers outside the class go through Builder.
         */
        private Parameters() {

        }

        /**
         * A byte of exactly 1 means true. Any other value reads as false.
         */
        public Parameters(Parcel in) {
            mTypeInsteadModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mCancelModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mExitModuleResultUri = in.readParcelable(Uri.class.getClassLoader());
            mNoPostScanMessage = in.readByte() == 1;
        }

        /**
         * Fluent builder. Each with... call sets one field and returns the same builder, so calls
         * can be chained in any order.
         */
        @SuppressWarnings({"WeakerAccess", "unused"})
        public static class Builder {

            // build() returns this same instance, not a copy, so calls made on the builder after
            // build() still change the returned Parameters.
            public Parameters mParameters;

            public Builder() {
                mParameters = new Parameters();
            }

            public static Builder newBuilder() {
                return new Builder();
            }

            public Builder withTypeInsteadModuleResultUri(Uri result) {
                mParameters.mTypeInsteadModuleResultUri = result;
                return this;
            }

            public Builder withCancelModuleResultUri(Uri result) {
                mParameters.mCancelModuleResultUri = result;
                return this;
            }

            public Builder withExitModuleResultUri(Uri result) {
                mParameters.mExitModuleResultUri = result;
                return this;
            }

            public Builder withNoPostScanMessage(boolean flag) {
                mParameters.mNoPostScanMessage = flag;
                return this;
            }

            // Returns the shared instance held by the builder.
            public Parameters build() {
                return mParameters;
            }
        }
    }

    /**
     * Bound to the main looper, so every command runs on the UI thread whichever thread posts it.
     * The fragment is held weakly, so pending messages do not keep a destroyed fragment alive.
     */
    public static final class CommandHandler extends Handler {

        /**
         * Set to null by onDetach. After that, queued messages are silently dropped.
         */
        public WeakReference<MedicationScanFragment> mFragmentRef;

        public CommandHandler(MedicationScanFragment fragment) {
            super(Looper.getMainLooper());
            this.mFragmentRef = new WeakReference<>(fragment);
        }

        /**
         * A message is forwarded only while the fragment still exists, is added and has a view.
         * Commands that arrive during teardown are therefore ignored rather than touching unbound
         * views.
         */
        @Override
        public void handleMessage(Message msg) {
            if (mFragmentRef != null) {
                final MedicationScanFragment fragment = mFragmentRef.get();
                if (fragment != null && fragment.getView() != null && fragment.isAdded()) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }

    /**
     * One instruction stage: the text, an optional image, the text gravity, and the progress
     * indicator that is ticked when the stage completes.
     */
    public static class Step {

        /**
         * Stays null when the constructor gets a step view id of 0. Callers that mark steps
         * complete dereference it without checking.
         */
        public MedicationScanStepView mStepView;
        public final int mStringId;
        public final int mAssetId;
        public final int mGravity;

        /**
         * Uses the default gravity, left-aligned and vertically centered, for banner text that
         * sits beside an image.
         */
        @SuppressLint("RtlHardcoded")
        public Step(View view, int stepViewId, int stringId, int assetId) {
            mStringId = stringId;
            mAssetId = assetId;
            // A view id of 0 means the step has no progress indicator.
            if (stepViewId != 0) {
                mStepView = (MedicationScanStepView) view.findViewById(stepViewId);
            }
            mGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }

        /**
         * Takes an explicit gravity. The first top step passes Gravity.CENTER because it has no
         * image beside its text.
         */
        public Step(View view, int stepViewId, int stringId, int assetId, int gravity) {
            mStringId = stringId;
            mAssetId = assetId;
            if (stepViewId != 0) {
                mStepView = (MedicationScanStepView) view.findViewById(stepViewId);
            }
            mGravity = gravity;
        }
    }

    /*
     * endregion [Inner Classes]
     */

    /*
     * region [Static Fields]
     */
    public static final String TAG            = MedicationScanFragment.class.getCanonicalName();
    /**
     * Key under which the caller stores Parameters in the module URI's parcelable arguments.
     */
    public static final String KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters");

    /*
     * endregion [Static Fields]
     */

    // Inner fields
    public final List<Step> mStepTopList = new LinkedList<>();
    /**
     * Four centered first-visit steps. They reuse the same progress indicator views as the top
     * list, so both lists tick the same four markers.
     */
    public final List<Step> mStepCenterList = new LinkedList<>();

    /**
     * True from the shutter tap until onSavePictureDone. While it is set, shake events are
     * ignored, the analysis loop is not restarted and further shutter taps do nothing.
     */
    public AtomicBoolean mIsSaving;
    public AtomicBoolean mIsAnalysisStarted;
    /**
     * Both filters are created on the first ready StatusEvent. Before that they are null, and the
     * picture callback dereferences its filter without a check.
     */
    public MedicationScanSaveFilterStep mMedicationScanSaveFilterStep;
    public FocusQualityFilterStep mQualityAnalyzisFilterStep;

    /**
     * Created in onAttach. All camera callback switches are posted through it rather than done
     * inline.
     */
    public CommandHandler mCommandHandler;
    /**
     * Null when the URI carries no parameters, which is why every use is null-checked.
     */
    public Parameters mParameters;
    public MedicationLocalSettings mMedicationLocalSettings;
    public ScannerLocalSettings mScannerLocalSettings;
    public PreviewScanFragment mPreviewScanFragment;
    /**
     * Kept so onDestroyView can dismiss the dialog if it is still open.
     */
    public AlertDialog mPostScanAlertDialog;
    public Unbinder mUnbinder;

    /**
     * False while the first-visit tooltip still covers the shutter. The shaking message stays
     * hidden until this becomes true.
     */
    public boolean mInScanInstructions = false;
    /**
     * Read in onCreate and cleared by resetSteps. It selects the centered step list over the top
     * one throughout the step logic.
     */
    public boolean mFirstExperience;
    /**
     * Cleared when the tooltip is tapped, so a view rebuilt on the same instance does not show the
     * tooltip again.
     */
    public boolean mDisplayTooltip = true;
    /**
     * Inverse of the last ShakeEvent. It decides whether the shaking warning is shown.
     */
    public boolean mIsShakeIsGood;
    /**
     * Incremented for each out-of-focus shot and never reset here, so the count runs across
     * repeated sessions on the same fragment.
     */
    public int mFailureCount;
    /**
     * Platform long animation time, used for the root and arrow fades. Banner content fades use
     * the fixed 250 ms constant instead.
     */
    public long mFadeAnimationDuration;
    /**
     * All animators are built in onViewCreated, so they are null until the view exists.
     */
    public Animator mInstructionsTopRootAnimatorIn;
    public Animator mInstructionsCenterRootAnimatorIn;
    public Animator mInstructionsCenterRootAnimatorOut;
    public Animator mInstructionsTopAnimatorIn;
    public Animator mInstructionsTopAnimatorOut;
    public Animator mArrowsAnimatorOut;
    public Animator mArrowsAnimatorIn;

    /**
     * The four arrows are created in code, not inflated. They point inward from each side of the
     * left and right regions of interest and are positioned once the viewfinder has its geometry.
     */
    public ImageView mLeftArrowLeftEdge;
    public ImageView mRightArrowLeftEdge;
    public ImageView mLeftArrowRightEdge;
    public ImageView mRightArrowRightEdge;

    // Views
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_container)
    public FrameLayout mRoot;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_camera_view)
    public CameraView mCameraView;
    /**
     * Nullable because the layout may omit it. It is still dereferenced unconditionally when the
     * camera becomes ready.
     */
    @Nullable
    @BindView(R.id.fragment_scan_medication_bottle_layout)
    public ClipperLayout mBottleLayout;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_viewfinder)
    public MedicationScanFinderView mViewFinder;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_instruction_topRoot)
    public View mInstructionsTopRoot;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_instruction_topContentRoot)
    public View mInstructionsTopContentRoot;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_instruction_top_text)
    public TextView mInstructionsTopText;
    /**
     * Nullable, yet setStep uses it without a check whenever top-style steps are shown.
     */
    @Nullable
    @BindView(R.id.fragment_scan_medication_control_instruction_top_asset)
    public ImageView mInstructionsTopAsset;
    /**
     * Nullable, yet the first-visit path and the animators built in onViewCreated use it directly.
     */
    @Nullable
    @BindView(R.id.fragment_scan_medication_control_instruction_center_root)
    public View mInstructionsCenterRoot;
    @Nullable
    @BindView(R.id.fragment_scan_medication_control_instruction_center_text)
    public TextView mInstructionsCenterText;
    /**
     * Tinted with the theme's primary color. The same drawable instance is shared by both
     * left-pointing arrows.
     */
    @SuppressWarnings({"NullableProblems", "WeakerAccess"})
    @NonNull
    @BindDrawable(R.drawable.med_scan_arrow_left)
    public Drawable mLeftArrowDrawable;
    @SuppressWarnings({"NullableProblems", "WeakerAccess"})
    @NonNull
    @BindDrawable(R.drawable.med_scan_arrow_right)
    public Drawable mRightArrowDrawable;
    /**
     * Holds the shutter icon and the progress spinner stacked on top of each other.
     * switchShutterToProgress cross-fades them and brings the visible one to the front.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_progress_root)
    public FrameLayout mControlScanShutterRoot;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_progress_shutter)
    public ImageView mShutterBton;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_progress_shutter_progress)
    public ProgressBar mShutterBtonProgress;
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_control_user_message)
    public TextView mUserControlMessage;
    @SuppressWarnings({"NullableProblems", "unused"})
    @NonNull
    @BindView(R.id.fragment_scan_medication_companion_overlap_root)
    public View mContentOverlapRoot;
    /**
     * Emptied and refilled with the four arrows each time the camera first becomes ready.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_instructions_dynamic_root)
    public FrameLayout mInstructionsDynamicRoot;
    /**
     * First-visit tooltip over the shutter. This fragment listens for taps on it in onClick.
     */
    @SuppressWarnings("NullableProblems")
    @NonNull
    @BindView(R.id.fragment_scan_medication_instructions_shutter_root)
    public View mInstructionsShutterRoot;

    // Listeners
    /**
     * Listener that will be attached to camera preview
     */
    public final Camera.PreviewCallback mAnalysisPreviewCallback = new Camera.PreviewCallback() {
        // Active during the analysis phase. Each frame goes to the focus-quality filter, and
        // frames are dropped while that filter does not yet exist.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The analyzer is created only on the first ready status event, so frames that arrive
            // earlier are skipped.
            if (mQualityAnalyzisFilterStep != null) {
                mQualityAnalyzisFilterStep.step(data);
            }
        }
    };

    /**
     * Listener that will be attached to camera preview
     */
    public final Camera.PreviewCallback mPicturePreviewCallback = new Camera.PreviewCallback() {
        // Active during the saving phase. Each frame goes to the save filter, which reports back
        // through onSavePictureDone.
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Installed only after onStatusChanged has built the save filter, so the filter is not
            // null here.
            mMedicationScanSaveFilterStep.step(data);
        }
    };

    /**
     * Both flags start false: nothing is being saved and no analysis is running until the camera
     * reports ready.
     */
    public MedicationScanFragment() {
        mIsSaving = new AtomicBoolean(false);
        mIsAnalysisStarted = new AtomicBoolean(false);
    }

    /**
     * setupInstance comes from the base class and attaches the module URI, from which getUri later
     * reads the person, source and parameters.
     */
    public static MedicationScanFragment newInstance(Uri uri) {
        MedicationScanFragment medicationScanFragment = new MedicationScanFragment();
        return setupInstance(medicationScanFragment, uri);
    }

    /**
     * Ends the scan with a single MEDICATION_SCAN result that carries the ids of the saved
     * pictures. The exit URI is used when one was supplied, otherwise null is passed.
     */
    @SuppressWarnings("unused")
    private void exit(ArrayList<String> scanInfoIds) {
        ScannerEvent.ScannerResults results;
        Uri moduleResultUri = null;
        // A missing Parameters object and a missing exit URI are handled the same way:
        // moduleResultUri stays null.
        if (mParameters != null && mParameters.mExitModuleResultUri != null) {
            moduleResultUri = mParameters.mExitModuleResultUri;
        }

        ScannerType type = ScannerType.MEDICATION_SCAN;
        // Takes the result object out of the builder and fills in its fields after adding it to
        // the list. This works because the list holds the same reference.
        ScannerResult result = ScannerResult.builder(type).mScannerEventResult;
        results = new ScannerEvent.ScannerResults();
        results.add(result);
        result.mType = type;
        result.mCardLabel = null;
        result.mScanInfoIds = scanInfoIds;
        // mScanCallback belongs to the base class and decides where navigation goes from here.
        this.mScanCallback.onFinishActionAsked(moduleResultUri, results);
    }

    /**
     * Counts the pictures in the current session that passed both the focus and the light checks.
     * The session comes from ScanSessionManager without a null check, so callers first make sure a
     * session exists.
     */
    private int getValidScanCount() {
        int count = 0;
        final ScanSession scanSession = ScanSessionManager.get(getActivity()).getSession();
        for (ScanInfo item : scanSession.getScanInfoList()) {
            // Every entry is cast to MedicationScanInfo, so a session holding any other ScanInfo
            // type would throw here.
            final MedicationScanInfo scanInfo = (MedicationScanInfo) item;
            // A picture counts only if both estimates are good. For example, three shots with one
            // poorly lit give a count of 2.
            if (scanInfo.isFocusEstimationIsGood() && scanInfo.isLightEstimationIsGood()) {
                count++;
            }
        }

        return count;
    }

    /**
     * skip=true shows the first step's text without ticking any indicator. This is the starting
     * state of a fresh session.
     */
    private void initSteps() {
        applyStep(0, true, false);
    }

    /**
     * Used when the user chooses to scan another bottle. It forces top-banner mode and clears
     * every indicator.
     */
    private void resetSteps() {
        // Cleared before setInstructions so the following calls take the top-banner branch, even
        // after a first-visit session.
        mFirstExperience = false;
        setInstructions(0, false);
        if (!mFirstExperience) {
            mInstructionsTopRoot.setVisibility(View.VISIBLE);
        }

        // Runs after setInstructions(0), whose applyStep ticks the first indicator. This loop then
        // clears all of them, the first one included.
        for (Step step : mStepTopList) {
            step.mStepView.markAsComplete(false, false);
        }
    }

    /**
     * Rebuilds the indicators when the view is recreated over a session that already has good
     * pictures. For example, progressCount=2 ticks indicators 0 and 1, leaves 2 and 3 clear, and
     * shows step 2's text.
     */
    private void restoreSteps(final int progressCount) {
        setInstructions(progressCount, false);
        if (!mFirstExperience) {
            mInstructionsTopRoot.setVisibility(View.VISIBLE);
        }

        // Walks the list in order so the index lines up with the progress count. A count equal to
        // the list size ticks every indicator.
        int i = 0;
        for (Step step : mStepTopList) {
            step.mStepView.markAsComplete(i < progressCount, false);
            i++;
        }
    }

    /**
     * Ticks the indicator of the step just finished and shows the text of the given step. Index 0
     * ticks indicator 0 itself, and any other index ticks step-1. When isSaving is true, the text
     * change is animated.
     */
    private void applyStep(int step, boolean skip, boolean isSaving) {
        // initSteps passes skip=true so that nothing is ticked at the start.
        if (!skip) {
            // For example, step=3 ticks indicator 2, while step=0 ticks indicator 0. The isSaving
            // flag is passed through so the indicator can animate the tick.
            mStepTopList.get((step == 0) ? 0 : step - 1).mStepView.markAsComplete(true, isSaving);
        }

        // When step equals the list size, every indicator is ticked and no new text is shown,
        // because setInstructions is about to hide the instructions.
        if (step < mStepTopList.size()) {
            // Top-banner mode. The step object comes from the top list.
            if (!mFirstExperience) {
                final Step stepObj = mStepTopList.get(step);
                // Fades the banner content out, swaps in the new text and image, then fades it
                // back in.
                if (isSaving) {
                    // The out-animator is reused, so old end listeners are removed first.
                    // Otherwise each earlier step's listener would fire too and show a stale step.
                    mInstructionsTopAnimatorOut.removeAllListeners();
                    mInstructionsTopAnimatorOut.addListener(new SimpleAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            setStep(stepObj);
                            mInstructionsTopAnimatorIn.start();
                        }
                    });
                    mInstructionsTopAnimatorOut.start();
                } else {
                    // Without saving, the text changes at once with no fade, as when steps are
                    // restored or first shown.
                    setStep(stepObj);
                }
            } else {
                // First-visit mode uses the centered list. Starting the center fade-in also starts
                // its delayed fade-out, so each new instruction flashes for about 2.5 seconds.
                setStep(mStepCenterList.get(step));
                // Only a real save re-shows the centered text. Restoring or starting changes the
                // text silently.
                if (isSaving) {
                    mInstructionsCenterRootAnimatorIn.start();
                }
            }
        }
    }

    /**
     * Writes one step's text, and its image in banner mode, into whichever instruction area the
     * current mode uses. Nothing happens if the base class's ensureView check fails.
     */
    private void setStep(Step step) {
        if (!ensureView()) {
            return;
        }

        // The top banner uses the step's gravity and image. The centered area shows text only.
        if (!mFirstExperience) {
            mInstructionsTopText.setGravity(step.mGravity);
            // A string id of 0 or less blanks the text, because setText cannot take an id of 0.
            if (step.mStringId > 0) {
                mInstructionsTopText.setText(step.mStringId);
            } else {
                mInstructionsTopText.setText("");
            }
            // An asset id of 0, as on the first top step, clears the image background.
            mInstructionsTopAsset.setBackgroundResource(step.mAssetId);
        } else {
            if (step.mStringId > 0) {
                mInstructionsCenterText.setText(step.mStringId);
            } else {
                mInstructionsCenterText.setText("");
            }
        }
    }

    /**
     * Asks whether to scan another bottle once a session has been submitted. The dialog is skipped
     * when Parameters requests no post-scan message.
     */
    private void showPostScanDialog(final ArrayList<String> scanInfoIds) {
        // When no message is wanted, the flow ends straight away with the collected ids.
        if (mParameters != null && mParameters.mNoPostScanMessage) {
            exit(scanInfoIds);
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must pick one of the two buttons and the flow cannot be left
        // half finished.
        builder.setCancelable(false);
        builder.setTitle(R.string.scan_medication_again_dialog_title);
        builder.setMessage(R.string.scan_medication_again_dialog_message);
        builder.setPositiveButton(R.string.scan_medication_again_dialog_message_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Scanning again resets the steps to top-banner mode and opens a new session. The
                // fragment stays open and the camera keeps running.
                resetSteps();

                // Reports Scan Initiated again, because each new bottle counts as a new scan.
                ScanSessionManager.get(getActivity()).startSession(ScanSession.Type.MEDICATION_SCAN);

                Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");
            }
        });

        builder.setNegativeButton(R.string.scan_medication_again_dialog_message_no_thx, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                exit(scanInfoIds);
                dialog.dismiss();
            }
        });

        // Kept so that onDestroyView can dismiss the dialog if the view is torn down while it is
        // showing.
        mPostScanAlertDialog = builder.show();
    }

    /**
     * Closes the current session and queues its pictures for upload if there are any. It then
     * records analytics and the running medication count, and finally shows the post-scan dialog.
     */
    private void submitSession() {
        // Closes the session first and then reads it back. This relies on getSession still
        // returning the closed session.
        final ScanSessionManager scanSessionManager = mCameraHost.getScanSessionManager();
        scanSessionManager.closeSession();
        ArrayList<String> scanInfoIds = new ArrayList<>();
        final ScanSession scanSession = scanSessionManager.getSession();
        // An empty or missing session skips the upload, but the medication is still counted and
        // the dialog is still shown.
        if (scanSession != null && scanSession.getScanInfoList().size() > 0) {
            for (ScanInfo item : scanSession.getScanInfoList()) {
                scanInfoIds.add(item.getScanId());
            }

            // Hands the session id and the person id from the module URI to the transfer service,
            // which runs the upload separately from this screen.
            ScanSessionTransferService.enqueueScanSessionTransfer(getActivity(), scanSession.getId(), ModuleUri.getPersonId(getUri()));
        }

        // Records that this medication came from a scan rather than manual typing.
        // onTypeInsteadButtonClicked sets the flag the other way.
        mMedicationLocalSettings.setIsTypeItManually(false);
        final JSONObject options = new JSONObject();
        Analytics.put(options, "Source", ModuleUri.getSource(getUri()));
        Analytics.getInstance().trackFeature("Medication scans", "Scan Completed", options);

        // We did build a medication based on this scanning session
        mMedicationLocalSettings.incrementMedAdded();

        Analytics.getInstance().trackMedicationAddedExternal();

        // Checking if it's the first save
        if (mMedicationLocalSettings.getNumMedsAdded() == 1) {
            // Fires only when the counter reads 1 right after the increment, which marks the first
            // medication added.
            Analytics.getInstance().trackFirstMedicationAddedExternal();
        }

        // The dialog receives the picture ids so that the exit path can return them.
        showPostScanDialog(scanInfoIds);
    }

    /**
     * Despite its name, this method only shows or hides the shaking warning. It does nothing
     * before the instructions are active, as during the first-visit tooltip, or when the views are
     * missing.
     */
    private void updateMedicationFinderViewFromState(boolean isSaving) {
        // Guards against calls from the camera or shake callbacks that arrive before the tooltip
        // is dismissed or after the views are gone.
        if (!mInScanInstructions || mViewFinder == null || mUserControlMessage == null) {
            return;
        }

        // The warning appears only between saves, while the device is shaking. Once a save starts,
        // it is always hidden.
        if (!isSaving) {
            if (!mIsShakeIsGood) {
                mUserControlMessage.setText(R.string.msg_shaking);
                mUserControlMessage.setVisibility(View.VISIBLE);
            } else {
                mUserControlMessage.setVisibility(View.GONE);
            }
        } else {
            mUserControlMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the instructions to the given count of good pictures. A count equal to the list size
     * finishes the session. Counts above the list size are ignored, so extra good shots never
     * submit twice.
     */
    private void setInstructions(int progressCount, boolean finished) {
        if (!mFirstExperience) {
            // For example, with four top steps, a count of 2 shows step 2 and ticks indicator 1,
            // and a count of 4 ticks indicator 3, hides the banner and submits.
            if (progressCount <= mStepTopList.size()) {
                applyStep(progressCount, false, finished);
                // Only the exact final count submits. Because the check is for equality, a count
                // that passes the size is ignored.
                if (progressCount == mStepTopList.size()) {
                    mInstructionsTopRoot.setVisibility(View.GONE);
                    submitSession();
                }
            }
        } else {
            if (progressCount <= mStepCenterList.size()) {
                applyStep(progressCount, false, finished);
                if (progressCount == mStepCenterList.size()) {
                    mInstructionsCenterRoot.setVisibility(View.GONE);
                    submitSession();
                }
            }
        }
    }

    /**
     * Cross-fades between the shutter icon and the progress spinner. isSaving=true reveals the
     * spinner. With animated=false the duration is 0, which onViewCreated uses to set the start
     * state at once.
     */
    private void switchShutterToProgress(final boolean isSaving, boolean animated) {
        final AnimatorSet animatorSet = new AnimatorSet();
        // The two fades run in opposite directions over the same duration, so one view is always
        // fully visible when the animation ends.
        animatorSet.playTogether(ObjectAnimator.ofFloat(mShutterBton, View.ALPHA, isSaving ? 1f : 0f, isSaving ? 0f : 1f),
                ObjectAnimator.ofFloat(mShutterBtonProgress, View.ALPHA, isSaving ? 0f : 1f, isSaving ? 1f : 0f)
        );
        // For example, a short animation time of 200 ms gives a 100 ms cross-fade.
        animatorSet.setDuration(animated ? (ViewUtils.getShortAnimTime(getActivity()) / 2) : 0L);
        // At the end, the visible view is brought to the front, so the faded one sits beneath it.
        // The view check skips this if the fragment was torn down in the meantime.
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (ensureView()) {
                    if (isSaving) {
                        mControlScanShutterRoot.bringChildToFront(mShutterBtonProgress);
                    } else {
                        mControlScanShutterRoot.bringChildToFront(mShutterBton);
                    }
                }
            }
        });

        animatorSet.start();
    }

    /**
     * Runs on the main thread through CommandHandler. Each command decides which preview callback
     * the camera gets, so only one consumer receives frames at a time.
     */
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        // Unknown ids fall through without doing anything.
        switch (msg.what) {
            // Stops analysis and falls through into the saving case, so a cancel always ends with
            // the picture callback installed.
            case R.id.preview_command_cancel_quality_analyzis:
                mIsAnalysisStarted.set(false);
                if (mQualityAnalyzisFilterStep != null) {
                    mQualityAnalyzisFilterStep.cancel();
                }

                // Detaches the analyzer before the picture callback is installed in the case
                // below.
                setCameraCallback(null);
                //no break
            case R.id.preview_command_start_saving:
                // The shutter posts both cancel and start-saving, so this line runs twice for one
                // tap. The second call sets the same callback again.
                setCameraCallback(mPicturePreviewCallback);
                break;
            // Marks analysis as running so that onSavePictureDone does not post a second start.
            case R.id.preview_command_start_quality_analyzis:
                mIsAnalysisStarted.set(true);
                setCameraCallback(mAnalysisPreviewCallback);
                break;
        }
    }

    /**
     * Called after each analysis or save round. It does nothing here.
     */
    @Override
    public void onChainAnalysisDone() {
        // Noop
    }

    /**
     * The handler is created here, before any view exists, because camera commands can be posted
     * as soon as the camera host reports ready.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A fresh handler on each attach gets a live weak reference again after onDetach cleared
        // the old one.
        mCommandHandler = new CommandHandler(this);
    }

    /**
     * Only the first-visit tooltip registers this fragment as a click listener. Tapping it
     * dismisses the tooltip and starts the centered instructions and arrows.
     */
    @Override
    public void onClick(View view) {
        // Outside first-visit mode, the tap is ignored.
        if (mFirstExperience) {
            mInstructionsShutterRoot.setVisibility(View.GONE);
            mDisplayTooltip = false;
            mInScanInstructions = true;
            mInstructionsCenterRootAnimatorIn.start();
            mArrowsAnimatorIn.start();
        }
    }

    /**
     * Loads module settings, decides whether this is the person's first visit, and reads optional
     * Parameters from the module URI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ModulesProvider modulesProvider = ModulesProvider.getInstance();
        // Module names are looked up as plain strings, and the settings are cast to their concrete
        // types.
        mMedicationLocalSettings = (MedicationLocalSettings) modulesProvider.get("medications").getModuleSettings();
        mScannerLocalSettings = (ScannerLocalSettings) modulesProvider.get("scanner").getModuleSettings();
        // Read here because onViewCreated builds animators that use this duration.
        mFadeAnimationDuration = ViewUtils.getLongAnimTime(getActivity());
        final long personId = ModuleUri.getPersonId(getUri());
        // First-visit state is stored per person, so each person sees the tooltip flow once.
        mFirstExperience = mScannerLocalSettings.isFirstExperience(personId);
        // Cleared in storage right away, so reopening the scanner later shows the normal banner,
        // even if this session is abandoned.
        if (mFirstExperience) {
            mScannerLocalSettings.setFirstExperience(personId, false);
        }

        // Null when the URI carries no parameters. Every use is guarded.
        mParameters = (Parameters) ModuleUri.getParcelableArguments(getUri(), KEY_PARAMETERS);
    }

    /**
     * Inflates the layout and binds the annotated views and drawables. The returned Unbinder is
     * released in onDestroyView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_scan_medications, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }

    /**
     * Detaches from the preview fragment so that it no longer calls back into this destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPreviewScanFragment != null) {
            mPreviewScanFragment.setCallback(null);
            mPreviewScanFragment = null;
        }
    }

    /**
     * Releases the camera and UI resources in a set order: dialog first, then autofocus and
     * analysis, then the camera and its host, and finally the bindings.
     */
    @Override
    public void onDestroyView() {
        // Dismisses an open dialog so it is not leaked past the view's lifetime.
        if (mPostScanAlertDialog != null) {
            mPostScanAlertDialog.dismiss();
        }

        if (mCameraHost != null) {
            mCameraHost.stopAutoFocus(mCameraView);
        }

        if (mQualityAnalyzisFilterStep != null) {
            mQualityAnalyzisFilterStep.cancel();
        }

        // Runs after analysis is cancelled, so no frames reach the filters once the camera is
        // released.
        unsetCamera();

        // The host is destroyed before unbinding, while the bound camera view is still valid.
        mCameraHost.destroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }

        super.onDestroyView();
    }

    /**
     * Clearing the handler's reference makes any messages still queued do nothing after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mCommandHandler != null) {
            // The handler object is kept. onAttach replaces it with a new one on the next attach.
            mCommandHandler.mFragmentRef = null;
        }
    }

    /**
     * Closes the preview overlay first, then leaves for manual entry.
     */
    @Override
    public void onFinishPreviewScanViewAndTypeInsteadAsked() {
        onFinishPreviewScanViewAsked();
        onTypeInsteadButtonClicked();
    }

    /**
     * Removes the preview overlay if it is attached and hides the dimming layer behind it. The
     * session and the step progress are left as they are.
     */
    @Override
    public void onFinishPreviewScanViewAsked() {
        // Guards against a second close request after the fragment was already removed.
        if (mPreviewScanFragment.isAdded()) {
            getChildFragmentManager().beginTransaction().remove(mPreviewScanFragment).setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                                             .commit();
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the analyzer is cancelled, which happens on each shutter tap. It does nothing.
     */
    @Override
    public void onQualityAnalysisCancelled() {
        // Noop
    }

    /**
     * Called after each analyzed frame. It refreshes the shaking warning and, unless a save is in
     * progress, posts another start command, so analysis runs in a loop until the shutter is
     * pressed. The quality result itself is not used here.
     */
    @Override
    public void onQualityAnalysisDone(FocusQualityFilterStep.ImageQualityResult imageQualityResult) {
        // The getView check keeps late analyzer results from touching views after teardown.
        if (getView() != null && !mIsSaving.get()) {
            updateMedicationFinderViewFromState(false);
        }

        // Cleared before a restart is posted, so onSavePictureDone can tell whether it must
        // restart analysis itself.
        mIsAnalysisStarted.set(false);
        // The loop continues only between saves. During a save, the warning is just hidden.
        if (!mIsSaving.get()) {
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_quality_analyzis));
            onChainAnalysisDone();
        } else {
            updateMedicationFinderViewFromState(true);
        }
    }

    /**
     * Handles the result of one saved picture. A shot with poor focus opens the preview overlay, a
     * good shot advances the steps, and an error is reported and shown as a toast. In every case,
     * the shutter and analysis are then restored.
     */
    @Override
    public void onSavePictureDone(MedicationScanResult medicationScanResult) {
        // Results that arrive after the view is gone are dropped, and mIsSaving stays set.
        if (getView() == null) {
            return;
        }

        // A result counts as successful only with no error and a non-null scan info. Any other
        // result goes to the failure branch.
        if (medicationScanResult.mError == null && medicationScanResult.mScanInfo != null) {
            Analytics.getInstance().trackFeature("Medication scans", "Photo Taken");
            // A shot with poor focus does not count toward the steps. It is shown in the preview
            // fragment along with the running failure count.
            if (!medicationScanResult.mScanInfo.isFocusEstimationIsGood()) {
                // The count is incremented before it is passed on, so the first blurry shot shows
                // as 1.
                mPreviewScanFragment.setFailureCount(++mFailureCount);
                mPreviewScanFragment.setScanInfo(medicationScanResult.mScanInfo);
                mPreviewScanFragment.setScanImageRect(mCameraHost.getPreviewFrameRect());
                getChildFragmentManager().beginTransaction().replace(R.id.fragment_scan_medication_overlap_anchor, mPreviewScanFragment, PreviewScanFragment.TAG)
                                                                 .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).commit();
                mContentOverlapRoot.setVisibility(View.VISIBLE);
            } else {
                // A good-focus shot recounts the valid pictures in the session, where light must
                // also be good, and jumps straight to that step with the animated transition.
                final ScanSession scanSession = ScanSessionManager.get(getActivity()).getSession();
                if (scanSession != null) {
                    setInstructions(getValidScanCount(), true);
                }
            }
        } else {
            // Failures are reported with their error and shown as a long toast. The steps do not
            // change.
            CareDroidBugReport.report("Failed to take a picture", medicationScanResult.mError);
            Toast.makeText(getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
        }

        // Cleared before analysis is restarted, so that onQualityAnalysisDone continues the loop
        // again.
        mIsSaving.set(false);
        switchShutterToProgress(false, true);
        // Restarts analysis only if no restart is already pending. This avoids two analysis
        // callbacks racing each other.
        if (!mIsAnalysisStarted.get()) {
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_quality_analyzis));
        }

        onChainAnalysisDone();
    }

    @SuppressWarnings("unused")
    @Override
    public void onSavePictureCancelled() {
        // Noop
    }

    /**
     * Records the cancel and returns the configured cancel URI. It returns null when there is
     * none.
     */
    @Override
    public Uri onScanSessionCancelConfirmed() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Canceled");
        // The same result as onScanSessionCancelled, so either cancel path leads to the same
        // place.
        return mParameters != null && mParameters.mCancelModuleResultUri != null ? mParameters.mCancelModuleResultUri : null;
    }

    @Override
    public void onScanSessionCancelContinued() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Continued");
    }

    /**
     * Tracked under the same event name as a confirmed cancel.
     */
    @Override
    public Uri onScanSessionCancelled() {
        Analytics.getInstance().trackFeature("Medication scans", "Scan Canceled");
        return mParameters != null && mParameters.mCancelModuleResultUri != null ? mParameters.mCancelModuleResultUri : null;
    }

    /**
     * Receives shake updates on the event bus. Updates are ignored while a picture is being saved,
     * so the flag keeps its pre-save value.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onShakeChanged(ShakeEvent shakeEvent) {
        // The warning is refreshed here only while analysis is not running. Otherwise the next
        // onQualityAnalysisDone refreshes it.
        if (!mIsSaving.get()) {
            mIsShakeIsGood = !shakeEvent.mShaking;
            // While analysis runs, the warning is updated only when analysis finishes, which
            // avoids flicker between frames.
            if (!mIsAnalysisStarted.get()) {
                updateMedicationFinderViewFromState(false);
            }
        }
    }

    /**
     * Starts one save: it locks out further taps, hides the shaking warning, switches the camera
     * from analysis to saving, and shows the spinner.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.fragment_scan_medication_control_progress_shutter)
    public void onShotButtonClickAsked() {
        // The mIsSaving check blocks repeated taps until onSavePictureDone clears the flag.
        if (mCameraHost != null && !mIsSaving.get()) {
            // Set before the messages are posted, so that analysis results and shake events
            // already in flight see the save in progress.
            mIsSaving.set(true);
            updateMedicationFinderViewFromState(true);
            //not interested in result, just received on given callback
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_cancel_quality_analyzis));
            // Posted after the cancel. The handler processes both in order, so the picture
            // callback ends up installed.
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_saving));
            // Shows the spinner in place of the shutter until the save finishes.
            switchShutterToProgress(true, true);
        }
    }

    @Subscribe
    public void onStatusChanged(StatusEvent statusEvent) {
        // Camera setup runs once, on the first ready status. A status event that is not ready
        // releases the camera through the else branch.
        if (statusEvent.mReadyToPreview && !mInitialized) {
            // The mInitialized flag comes from the base class and keeps this setup from running
            // again on later ready events.
            mInitialized = true;
            // The filters are built against the host from the event, while later calls use the
            // base class's mCameraHost. setupCamera is expected to tie the two together.
            mMedicationScanSaveFilterStep = MedicationScanSaveFilterStep.builder(statusEvent.mCameraHost, this);
            mQualityAnalyzisFilterStep = FocusQualityFilterStep.builder(statusEvent.mCameraHost, this);
            setupCamera(mCameraView);
            mViewFinder.finishInit(mCameraHost);
            mViewFinder.setDrawEdges(true);
            // Lets the bottle overlay cut holes where the viewfinder's regions of interest are.
            // The overlay is nullable but used directly here.
            mBottleLayout.addClipRegions(mViewFinder.mClipList);

            // Places the arrow pairs 24 units out from the centers of the left and right regions
            // of interest. For example, a left center at x=200 with a 48-wide drawable puts the
            // right-pointing arrow at 128 and the left-pointing one at 224. All arrows share the
            // bottle's vertical center.
            mRightArrowLeftEdge.setTranslationX(mViewFinder.mProjectedRoiLeft.centerX() - mRightArrowDrawable.getIntrinsicWidth() - 24);
            mRightArrowLeftEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            mLeftArrowLeftEdge.setTranslationX(mViewFinder.mProjectedRoiLeft.centerX() + 24);
            mLeftArrowLeftEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            mLeftArrowRightEdge.setTranslationX(mViewFinder.mProjectedRoiRight.centerX() + 24);
            mLeftArrowRightEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            mRightArrowRightEdge.setTranslationX(mViewFinder.mProjectedRoiRight.centerX() - mRightArrowDrawable.getIntrinsicWidth() - 24);
            mRightArrowRightEdge.setTranslationY(mViewFinder.mBottleBound.centerY());
            // Clears the container first so that re-adding the arrow views does not fail because
            // they already have a parent.
            mInstructionsDynamicRoot.removeAllViews();
            mInstructionsDynamicRoot.addView(mRightArrowLeftEdge);
            mInstructionsDynamicRoot.addView(mLeftArrowLeftEdge);
            mInstructionsDynamicRoot.addView(mLeftArrowRightEdge);
            mInstructionsDynamicRoot.addView(mRightArrowRightEdge);

            // Autofocus starts only after the camera is set up. onDestroyView stops it.
            mCameraHost.startAutoFocus(mCameraView);

            // Starts the first analysis round, which then keeps itself going through
            // onQualityAnalysisDone.
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_quality_analyzis));

        } else if (!statusEvent.mReadyToPreview) {
            // A status that is not ready releases the camera. mInitialized stays true, so a later
            // ready event does not rebuild the filters or move the arrows.
            unsetCamera();
        }
    }

    /**
     * Abandons scanning for manual entry. It closes the session without uploading it and navigates
     * to the medication edit screen in type-instead mode, carrying a MEDICATION_SCAN result
     * flagged as typed.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.fragment_scan_medication_control_type_instead)
    public void onTypeInsteadButtonClicked() {
        // The session is closed but not queued for transfer, so any pictures already taken are not
        // uploaded.
        mCameraHost.getScanSessionManager().closeSession();
        Analytics.getInstance().trackFeature("Medication scans", "Scan canceled, Type instead");
        Analytics.getInstance().trackItemInitialized("Medication", "Type instead", "Camera", "Form");
        // Records the manual choice. submitSession sets it back to false when a scan completes.
        mMedicationLocalSettings.setIsTypeItManually(true);
        final ScannerEvent.ScannerResults results = new ScannerEvent.ScannerResults();
        final ScannerResult result = ScannerResult.builder(ScannerType.MEDICATION_SCAN).mScannerEventResult;
        result.mTypeInstead = true;
        results.add(result);

        // Builds a navigate action for the medications module. The source and person come from
        // this fragment's URI.
        final ModuleUri builder = ModuleUri.performActionAdd("navigate");
        // A caller-supplied URI overrides where the edit screen goes when it finishes. Otherwise
        // only the type-instead flag is passed.
        if (mParameters != null && mParameters.mTypeInsteadModuleResultUri != null) {
            builder.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS,
                    MedicationEditFragment.Parameters.Builder.newBuilder().withTypeInstead(true).withOverridenModuleResultUri(mParameters.mTypeInsteadModuleResultUri).build());
        } else {
            builder.withParcelableArgument(MedicationEditFragment.KEY_PARAMETERS, MedicationEditFragment.Parameters.Builder.newBuilder().withTypeInstead(true).build());
        }

        // Hands both the navigation URI and the results to the base class callback.
        mScanCallback.onFinishActionAsked(builder.withSource(getUri()).forPerson(getUri()).on("medications").build(), results);
    }

    /**
     * Builds the view-side state: arrow views, animators and step lists. It then restores progress
     * from any existing session and starts either the tooltip flow or the banner flow. Arrows and
     * animators must exist before the steps are applied, because applyStep may start animators.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One layout params object is shared by all four arrows. Each arrow is placed by
        // translation, not by layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Tinting the bound drawables affects every view that shares them, so both arrows of each
        // direction take the theme color.
        mLeftArrowDrawable.setTint(CareDroidTheme.getInstance().getPrimaryColor());
        mRightArrowDrawable.setTint(CareDroidTheme.getInstance().getPrimaryColor());

        // All four arrows start hidden. The in-animator makes them visible when it starts.
        mLeftArrowLeftEdge = new ImageView(getActivity());
        mLeftArrowLeftEdge.setImageDrawable(mLeftArrowDrawable);
        mLeftArrowLeftEdge.setLayoutParams(layoutParams);
        mLeftArrowLeftEdge.setVisibility(View.GONE);

        mRightArrowLeftEdge = new ImageView(getActivity());
        mRightArrowLeftEdge.setImageDrawable(mRightArrowDrawable);
        mRightArrowLeftEdge.setLayoutParams(layoutParams);
        mRightArrowLeftEdge.setVisibility(View.GONE);

        mLeftArrowRightEdge = new ImageView(getActivity());
        mLeftArrowRightEdge.setImageDrawable(mLeftArrowDrawable);
        mLeftArrowRightEdge.setLayoutParams(layoutParams);
        mLeftArrowRightEdge.setVisibility(View.GONE);

        mRightArrowRightEdge = new ImageView(getActivity());
        mRightArrowRightEdge.setImageDrawable(mRightArrowDrawable);
        mRightArrowRightEdge.setLayoutParams(layoutParams);
        mRightArrowRightEdge.setVisibility(View.GONE);

        // Starts hidden. The fade-in's start listener sets alpha 0 and makes it visible so the
        // fade does not flash.
        mInstructionsTopRoot.setVisibility(View.GONE);
        // The root fade-in runs once per view creation in non-first-visit mode.
        mInstructionsTopRootAnimatorIn = ObjectAnimator.ofFloat(mInstructionsTopRoot, View.ALPHA, 0f, 1f);
        mInstructionsTopRootAnimatorIn.setDuration(mFadeAnimationDuration);
        mInstructionsTopRootAnimatorIn.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs at the start of the animation, which can come after teardown. Without the
                // check, a detached view would be touched.
                if (!ensureView()) {
                    return;
                }

                if (mInstructionsTopRoot != null) {
                    mInstructionsTopRoot.setAlpha(0f);
                    mInstructionsTopRoot.setVisibility(View.VISIBLE);
                }
            }
        });

        // Fades the centered text away after a 2.5 s delay. It is started by the center fade-in,
        // so each centered instruction shows for a limited time.
        mInstructionsCenterRootAnimatorOut = ObjectAnimator.ofFloat(mInstructionsCenterRoot, View.ALPHA, 1f, 0f);
        // The delay counts from the moment the fade-in starts, because both animations are started
        // together.
        mInstructionsCenterRootAnimatorOut.setStartDelay(ANIMATION_INSTRUCTION_CENTER_FADE_OUT_DELAY);
        mInstructionsCenterRootAnimatorOut.setDuration(mFadeAnimationDuration);
        mInstructionsCenterRootAnimatorOut.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!ensureView()) {
                    return;
                }

                if (mInstructionsCenterRoot != null) {
                    mInstructionsCenterRoot.setAlpha(0f);
                    mInstructionsCenterRoot.setVisibility(View.GONE);
                }
            }
        });

        // Starts hidden and appears only through its fade-in, both on the tooltip tap and on each
        // first-visit save.
        mInstructionsCenterRoot.setVisibility(View.GONE);
        mInstructionsCenterRootAnimatorIn = ObjectAnimator.ofFloat(mInstructionsCenterRoot, View.ALPHA, 0f, 1f);
        mInstructionsCenterRootAnimatorIn.setDuration(mFadeAnimationDuration);
        mInstructionsCenterRootAnimatorIn.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!ensureView()) {
                    return;
                }

                if (mInstructionsCenterRoot != null) {
                    mInstructionsCenterRoot.setAlpha(0f);
                    mInstructionsCenterRoot.setVisibility(View.VISIBLE);
                    // Starting the delayed fade-out from the fade-in's start ties the two
                    // together, so every show is followed by an automatic hide.
                    mInstructionsCenterRootAnimatorOut.start();
                }
            }
        });

        // Built before the in-animator, whose end listener starts it. The arrows therefore fade in
        // after 500 ms and fade out about 6 s after that.
        mArrowsAnimatorOut = buildArrowsAnimator(false, ANIMATION_ARROW_FADE_OUT_DELAY, null);
        // Chains the fade-out onto the end of the fade-in, so a single start runs the whole
        // show-then-hide sequence.
        mArrowsAnimatorIn = buildArrowsAnimator(true, ANIMATION_ARROW_FADE_IN_DELAY, new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mArrowsAnimatorOut.start();
            }
        });
        mInstructionsTopAnimatorIn = buildInstructionsAnimator(mInstructionsTopContentRoot, true);
        mInstructionsTopAnimatorOut = buildInstructionsAnimator(mInstructionsTopContentRoot, false);
        // The first top step has no image and centered text. The other three show the bottle image
        // with left-aligned text.
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_1, R.string.scan_medication_instruction_top_1, 0, Gravity.CENTER));
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_2, R.string.scan_medication_instruction_top_2, R.drawable.med_scan_bottle_asset));
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_3, R.string.scan_medication_instruction_top_3, R.drawable.med_scan_bottle_asset));
        mStepTopList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_4, R.string.scan_medication_instruction_top_4, R.drawable.med_scan_bottle_asset));

        // The centered list uses the same four indicator ids as the top list, so both modes tick
        // the same markers.
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_1, R.string.scan_medication_instruction_center_1, R.drawable.med_scan_bottle_asset));
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_2, R.string.scan_medication_instruction_center_2, R.drawable.med_scan_bottle_asset));
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_3, R.string.scan_medication_instruction_center_3, R.drawable.med_scan_bottle_asset));
        mStepCenterList.add(new Step(mRoot, R.id.fragment_scan_medication_control_progress_4, R.string.scan_medication_instruction_center_4, R.drawable.med_scan_bottle_asset));

        // The viewfinder and camera view are given the host here. The full setup waits for the
        // ready status event.
        mViewFinder.setHost(mCameraHost);
        setCameraView(mCameraView);
        // Reuses a preview fragment the child manager kept across recreation, so the overlay is
        // not duplicated. A new one is created only if none is found.
        mPreviewScanFragment = (PreviewScanFragment) getChildFragmentManager().findFragmentByTag(PreviewScanFragment.TAG);
        if (mPreviewScanFragment == null) {
            mPreviewScanFragment = PreviewScanFragment.newInstance();
        }

        // The callback is reset on each view creation because onDestroy clears it.
        mPreviewScanFragment.setCallback(this);
        mViewFinder.setDisplayFps(false);
        final ScanSessionManager scanSessionManager = ScanSessionManager.get(getActivity());
        if (scanSessionManager != null) {
            final ScanSession scanSession = scanSessionManager.getSession();
            // Progress is restored only when a session with a list already exists. With no
            // session, no step text is set here.
            if (scanSession != null && scanSession.getScanInfoList() != null) {
                // A session with no good pictures starts at step 0. Otherwise progress resumes at
                // the valid count.
                if (getValidScanCount() == 0) {
                    initSteps();
                } else {
                    restoreSteps(getValidScanCount());
                }
            }
        }

        // Sets the shutter-visible state at once, with no animation, in case the view was
        // recreated in the middle of a save.
        switchShutterToProgress(false, false);

        Analytics.getInstance().trackFeature("Medication scans", "Scan Initiated");

        // On a first visit, the tooltip blocks the shutter until it is tapped, and the shaking
        // warning stays hidden until then.
        if (mFirstExperience) {
            mInScanInstructions = false;
            // After the tooltip has been dismissed on this instance, neither the tooltip nor the
            // centered instructions come back when the view is rebuilt.
            if (mDisplayTooltip) {
                mInstructionsShutterRoot.setOnClickListener(this);
                mInstructionsShutterRoot.setVisibility(View.VISIBLE);
            }
        } else {
            // In normal mode there is no tooltip. The banner and arrows start right away.
            mInstructionsShutterRoot.setVisibility(View.GONE);
            mInScanInstructions = true;
            mInstructionsTopRootAnimatorIn.start();
            mArrowsAnimatorIn.start();
        }
    }

    /**
     * Builds one fade for all four arrows together. A visible animator first sets them to alpha 0
     * and makes them visible, then fades them in. A hiding animator fades them out but leaves
     * their visibility as it is.
     */
    private Animator buildArrowsAnimator(boolean visible, long startDelay, SimpleAnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(mLeftArrowLeftEdge, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f),
                ObjectAnimator.ofFloat(mRightArrowLeftEdge, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f),
                ObjectAnimator.ofFloat(mLeftArrowRightEdge, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f),
                ObjectAnimator.ofFloat(mRightArrowRightEdge, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f));
        // The delay applies to the whole set, so all four arrows move in step.
        animatorSet.setStartDelay(startDelay);
        animatorSet.setDuration(mFadeAnimationDuration);
        animatorSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Only the fade-in changes visibility. The fade-out leaves the arrows VISIBLE at
                // alpha 0.
                if (visible) {
                    ViewUtils.setAlpha(0.0f, mLeftArrowLeftEdge, mRightArrowLeftEdge, mLeftArrowRightEdge, mRightArrowRightEdge);
                    for (View view : new View[]{mLeftArrowLeftEdge, mRightArrowLeftEdge, mLeftArrowRightEdge, mRightArrowRightEdge}) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // An extra listener is optional. The fade-in passes one that starts the fade-out.
        if (listener != null) {
            animatorSet.addListener(listener);
        }

        return animatorSet;
    }

    /**
     * Fades a view in or out over the fixed 250 ms. applyStep uses these for the banner text swap
     * on each save.
     */
    private Animator buildInstructionsAnimator(View viewToBuild, boolean visible) {
        return ObjectAnimator.ofFloat(viewToBuild, View.ALPHA, visible ? 0f : 1f, visible ? 1f : 0f).setDuration(ANIMATION_INSTRUCTION_FADE_DURATION);
    }
}
