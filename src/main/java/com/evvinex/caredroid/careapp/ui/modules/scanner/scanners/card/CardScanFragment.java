/*
 * Runs a camera scan of an ID or insurance card, one or both sides, and stores the result for the
 * person in the module Uri. When the camera first reports it is ready, onStatusChanged builds a
 * barcode step and a card-save step. It then either shows a card-type picker or configures the
 * screen for the current scanner parameters. The shutter routes preview frames to the save step,
 * and each saved picture opens a child preview fragment where the user accepts or rejects it. On
 * the back of a wallet card the shutter is hidden and frames go to the barcode step instead; a
 * decoded driver licence is written to Metadata and then saved. Camera-callback switches go
 * through CommandHandler messages, and saveAndExit closes the scan session, stores a Card or
 * InsurancePlan, and reports the accumulated ScannerResults to mScanCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.BelovedsDriversLicenseBarcodes;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.DriversLicenseBarcode;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.viewmodel.JavaViewModelProvider;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceScannerViewModel;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.BarcodeFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.filters.CardSaveFilterStep;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.utils.SimpleAnimatorListener;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CardScanFragment extends BaseScanFragment implements CardSaveFilterStep.Callback, CardScanPreviewFragment.Callback, BarcodeFilterStep.Callback {

    /**
     * Used as the prefix from which the key and loader ids below are derived.
     */
    public static final String TAG = CardScanFragment.class.getCanonicalName();
    /**
     * Key of the CardScannersParameters parcelable that onCreate reads from the module Uri;
     * onCreate throws IllegalArgumentException when it is absent.
     */
    public static final String KEY_CARD_SCANNER_PARAMS      = Authorities.createKeyConst(TAG, "card.scanner.params");

    /**
     * Loader id of the barcode Metadata write; onBarcodeSavedAsked reacts only to successful
     * operations carrying this id.
     */
    public static final long METADATA_SAVER_ID         = Authorities.createLoaderId(TAG, "metadata.saver.id");
    public static final long CARD_SAVER_ID             = Authorities.createLoaderId(TAG, "idcard.saver.id");
    /**
     * Loader id of the InsurancePlan store; onInsurancePlanSaved matches it to start loading the
     * OCR result.
     */
    public static final long INSURANCE_PLAN_SAVER_ID   = Authorities.createLoaderId(TAG, "insuranceplan.saver.id");

    /**
     * Bundle keys under which onSaveInstanceState keeps the results and the scanner index,
     * restored in onCreate.
     */
    public static final String KEY_SCANNER_RESULTS                     = Authorities.createKeyConst(TAG, "scannerResults");
    public static final String KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX = Authorities.createKeyConst(TAG, "lastScanDefinitionCompletedIndex");

    /**
     * A no-argument Handler, bound to the looper of the thread that constructs the fragment; used
     * to post coach-mark view changes out of the barcode callbacks.
     */
    public final Handler mAnimationHandler = new Handler();
    /**
     * Handles camera commands on the main looper. It holds the fragment weakly so queued messages
     * do not keep it alive. Messages are dropped once the reference is cleared, the fragment is
     * gone, its view is null or it is no longer added.
     */
    public static final class CommandHandler extends Handler {

        public WeakReference<CardScanFragment> mFragmentRef;

        public CommandHandler(final CardScanFragment fragment) {
            super(Looper.getMainLooper());
            mFragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            // onDetach sets mFragmentRef to null, so messages still queued after detach are
            // ignored here.
            if (mFragmentRef != null) {
                final CardScanFragment fragment = mFragmentRef.get();
                if ((fragment != null) && (fragment.getView() != null) && fragment.isAdded()) {
                    fragment.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Created in onAttach, so it exists before any click or status event sends it a message.
     */
    public CommandHandler mCommandHandler;

    public CardsResolver mCardsResolver;

    /**
     * Set when the shutter is pressed and cleared in onSavePictureDone; it blocks a second shot
     * and stops onChainAnalysisDone from restarting barcode analysis while a picture is being
     * saved.
     */
    public AtomicBoolean mIsSaving = new AtomicBoolean(false);

    /**
     * Written only by handleMessage: true after the barcode callback is installed, false after it
     * is removed.
     */
    public AtomicBoolean mIsUSDLAnalysisStarted = new AtomicBoolean(false);

    /**
     * Once true, later barcode results are ignored and startUSDLBarcodeAnalysis does nothing.
     */
    public boolean mBarcodeHasBeenFound;

    /**
     * Copy of the screen rect taken at initialisation; onBarcodeAnalysisCancelled moves the coach
     * marks back to it.
     */
    public Rect mCoachMarksDefaultRect = new Rect();

    @BindView(R.id.camera_view)
    public CameraView                          mCameraView;
    @BindView(R.id.iDCardScanViewFinder)
    public CardScanFinderView mIDCardScanViewFinder;
    @BindView(R.id.shutter_root)
    public FrameLayout mShutterRoot;
    @BindView(R.id.shutterBton)
    public ImageView mShutterBton;
    @BindView(R.id.shutterBtonProgress)
    public ProgressBar mShutterBtonProgress;
    @BindView(R.id.cardScanBottomInstructionTextView)
    public TextView mBottomInstructionText;
    @BindView(R.id.skipButton)
    public PillButton mSkipButton;

    @BindView(R.id.card_title)
    public SpannableTextView mCardTitle;

    @BindView(R.id.panelTitleLayout)
    public View mCardTitleRoot;
    @BindView(R.id.card_scan_notice_popupTextView)
    public TextView mNoticePopup;

    /**
     * Fades the notice in, holds it for 1500 ms through the fade-out's start delay, then fades it
     * out; built once in initNoticesAnimation.
     */
    public AnimatorSet mNoticesAnimator;

    @BindView(R.id.content_overlap_root)
    public View mContentOverlapRoot;

    /**
     * Child fragment that shows each captured side for accept or reject; it reports back through
     * the CardScanPreviewFragment.Callback methods below.
     */
    public CardScanPreviewFragment         mCardScanPreviewFragment;

    public Unbinder mUnbinder;

    public CardSaveFilterStep mCardSaveFilterStep;

    public BarcodeFilterStep mBarcodeFilterStep;

    /**
     * Every scanner definition passed in through the Uri; mCurrentScannerParameters is the one
     * picked by mLastScannerCompletedIndex.
     */
    public CardScannersParameters mScannersParameters;

    /**
     * Replaced, not mutated, when the picker dialog selects a card label (withCardLabel).
     */
    public CardScannerParameters mCurrentScannerParameters;

    public int mLastScannerCompletedIndex = 0;

    /**
     * Set only after a driver-licence barcode is decoded; it stays null for photo-only scans, and
     * saveAndExit then puts null card data in the result.
     */
    public CardData mCardData;

    /**
     * Grows by one entry for each finished or cancelled scan and survives recreation through the
     * saved state.
     */
    public ScannerEvent.ScannerResults mResults = new ScannerEvent.ScannerResults();

    public AlertDialog mCardPickerDialog;

    public InsuranceScannerViewModel mInsuranceScannerViewModel;
    /**
     * Existing plan loaded by mInsurancePlanObserver; when it is set, saveAndExit updates this
     * plan instead of creating a new one.
     */
    public InsurancePlan mInsurancePlan;

    @Nullable
    public static CardScanFragment newInstance(@NonNull final Uri moduleUri) {
        return setupInstance(new CardScanFragment(), moduleUri);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Both helpers need the activity, so they are built at attach time, before onCreateView
        // and the status events that use mCardsResolver.
        mCommandHandler = new CommandHandler(this);
        mCardsResolver = new CardsResolver(activity);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fragment_scan_card, container, false);

        mUnbinder = ButterKnife.bind(this, root);

        mIDCardScanViewFinder.setHost(mCameraHost);

        setCameraView(mCameraView);

        initNoticesAnimation();

        // Reuses a preview fragment registered under its TAG if there is one, otherwise makes a
        // new one. The callback is set in both cases so accept and reject reach this instance.
        mCardScanPreviewFragment = (CardScanPreviewFragment) getChildFragmentManager().findFragmentByTag(CardScanPreviewFragment.TAG);
        if (mCardScanPreviewFragment == null) {
            mCardScanPreviewFragment = CardScanPreviewFragment.newInstance(getUri());
        }
        mCardScanPreviewFragment.setCallback(this);

        return root;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void onSegmentPeopleLoaded(final Person people) {
        super.onSegmentPeopleLoaded(people);
        // The view model is created here; saveAndExit and onInsurancePlanSaved use it later, so
        // both depend on this callback having run first.
        mInsuranceScannerViewModel = new JavaViewModelProvider<InsuranceScannerViewModel>(this, InsuranceScannerViewModel::new).provide();
        final Long insurancePlanLocalId = mCurrentScannerParameters.getInsurancePlanLocalId();
        // Only insurance scans that edit an existing plan observe and load it. With no plan id,
        // mInsurancePlan stays null and saveAndExit creates a new plan.
        if (isInsuranceScanMode() && (insurancePlanLocalId != null)) {
            mInsuranceScannerViewModel.getInsurancePlanLiveData()
                    .observe(getViewLifecycleOwner(), mInsurancePlanObserver);
            mInsuranceScannerViewModel.loadInsurancePlanById(insurancePlanLocalId);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isInsuranceScanMode()) {
            Analytics.builder()
                    .featureUsed("Insurance scans")
                    .source(getSource())
                    .trackEvent();
        }
    }

    /**
     * Passes the captured side, the preview frame rect and the title for that side to the preview
     * fragment. It then swaps the fragment into the overlap container with a synchronous commit
     * through BaseActivity.commitNowSafely.
     */
    private void showCardScanPreview(final CardScanInfo cardInfo) {
        mCardScanPreviewFragment.setScanInfo(cardInfo);
        mCardScanPreviewFragment.setScanImageRect(mCameraHost.getPreviewFrameRect());
        // Picks the front or back title from the side recorded in the scan info, not from the save
        // step's current side.
        mCardScanPreviewFragment.setDescription((cardInfo.getSide() == CardScanInfo.Side.FRONT) ? mCurrentScannerParameters.getFrontTitle() : mCurrentScannerParameters.getBackTitle());
        final BaseActivity baseActivity = getBaseActivity();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(mContentOverlapRoot.getId(), mCardScanPreviewFragment, null);
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        BaseActivity.commitNowSafely(baseActivity, fragmentTransaction);

        //Be sure the layout is visible
        mContentOverlapRoot.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the preview is not attached; otherwise removes it and hides the overlap
     * container so it no longer covers the camera.
     */
    private void hideCardScanPreview() {
        if (mCardScanPreviewFragment.isAdded()) {
            final BaseActivity baseActivity = getBaseActivity();
            final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.remove(mCardScanPreviewFragment);
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            BaseActivity.commitNowSafely(baseActivity, fragmentTransaction);

            //Hide the layout to clear any fragment overlap
            mContentOverlapRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSavePictureFailed(final Exception ex) {

    }

    /**
     * Skipped when the view is gone. On an error, or when no scan info came back, it reports and
     * shows a toast; otherwise it shows the preview. Either way it restores the shutter and clears
     * mIsSaving before onChainAnalysisDone, which checks that flag to decide whether to restart
     * barcode analysis.
     */
    @Override
    public void onSavePictureDone(CardScanResult result) {
        if (getView() != null) {
            final CardScanInfo cardInfo;
            // cardInfo is assigned inside the condition and is read only in the else branch, where
            // it is known to be non-null.
            if ((result.mError != null) || ((cardInfo = result.mScanInfo) == null)) {
                CareDroidBugReport.report("Failed to take a picture", result.mError);
                Toast.makeText(getActivity(), R.string.scan_failed, Toast.LENGTH_LONG).show();
            } else {
                showCardScanPreview(cardInfo);
            }
            switchShutterToProgress(false, true);
            mIsSaving.set(false);
            onChainAnalysisDone();
        }
    }

    @Override
    public void onSavePictureCancelled() {

    }

    /**
     * Example: with BOTH_SIDES and the front just accepted, the side becomes BACK, the preview
     * closes and the screen is reconfigured for the back. After the back, or for a one-side
     * scanner, the session is saved and the fragment exits.
     */
    @Override
    public void onImageAccepted() {

        final boolean allPartsScanned;
        if ((mCurrentScannerParameters.getScannerSide() == CardScannerParameters.ScannerSide.BOTH_SIDES)
                && (mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT)     // Front side saved
                ) {
            // The side must change before updateCardScanner, which reads it for the title, the
            // skip button and whether barcode mode applies.
            mCardSaveFilterStep.setScanSide(CardScanInfo.Side.BACK);   // Next side to scan is the back side
            allPartsScanned = false;
        } else {
            allPartsScanned = true;
        }

        if (allPartsScanned) {
            saveAndExit(false);
        } else {
            hideCardScanPreview();
            // Reinit scanner for the back side
            updateCardScanner(mCurrentScannerParameters);
        }
    }

    @Override
    public void onImageRejected() {
        // The side is left unchanged, so the user simply retakes the same side.
        hideCardScanPreview();
    }

    @Nullable
    @Override
    public Uri onScanSessionCancelConfirmed() {
        return null;
    }

    @Override
    public Uri onScanSessionCancelled() {
        // Records a cancelled entry for the current card label so the caller sees this scanner was
        // abandoned; the null return means no follow-up Uri.
        final ScannerResult cancelledResult = ScannerResult.builder(ScannerType.CARD_SCAN,
                mCurrentScannerParameters.getCardLabel()).mScannerEventResult;
        cancelledResult.mSessionCancelled = true;
        mResults.add(cancelledResult);
        return null;
    }

    @Override
    public void onScanSessionCancelContinued() {

    }

    /**
     * Sets up the scan steps only once, on the first event that reports the camera ready to
     * preview. Any event that is not ready unsets the camera.
     */
    @Subscribe
    public void onStatusChanged(final StatusEvent event) {
        if (event.mReadyToPreview && !mInitialized) {
            if (ensureView()) {
                mInitialized = true;

                // Both steps receive the camera host and call back into this fragment through
                // their Callback interfaces.
                mBarcodeFilterStep = BarcodeFilterStep.builder(mCameraHost, this, 2048);

                mCardSaveFilterStep = CardSaveFilterStep.builder(getUri(), mCameraHost, isInsuranceScanMode(), this);
                // The save step starts on the side given by the scanner parameters, which may be
                // the back.
                mCardSaveFilterStep.setScanSide(mCurrentScannerParameters.getCardSide());
                setupCamera(mCameraView);

                mCoachMarksDefaultRect.set(new Rect(mCameraHost.getScreenRect()));

                mCameraHost.startAutoFocus(mCameraView);

                // When the parameters ask for a selector, the picker dialog chooses the label and
                // calls updateCardScanner; otherwise the current parameters are applied directly.
                if (mCurrentScannerParameters.showCardDialogSelector()) {
                    showCardPickerDialog();
                } else {
                    updateCardScanner(mCurrentScannerParameters);
                }
            }
            // Runs on every ready event received before initialisation, even when ensureView
            // failed, and shows the shutter button instead of the spinner without animation.
            switchShutterToProgress(false, false);
        } else if (!event.mReadyToPreview) {
            unsetCamera();
        }
    }

    @OnClick
    public void onShotButtonClicked() {
        // Requires a camera host and no save in progress. The two messages are handled in order on
        // the main looper: the barcode callback is removed first, then the save callback is
        // installed.
        if ((mCameraHost != null) && !mIsSaving.get()) {
            mIsSaving.set(true);
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_cancel_driver_license_card_scan));
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_saving));
            switchShutterToProgress(true, true);
        }
    }

    @OnClick
    public void onSkipClicked() {
        // On the front side this cancels (isCancelled true); on the back side it saves, so a
        // two-sided card keeps the front it already captured.
        saveAndExit(mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT /* current side is front */);
    }

    /**
     * Visibility is switched in the listener so the notice takes up no layout while faded out;
     * each callback first checks the view still exists.
     */
    private void initNoticesAnimation() {
        final long animTime = ViewUtils.getLongAnimTime(getActivity());
        mNoticesAnimator = new AnimatorSet();
        final Animator fadeOutNoticeAnimator = ObjectAnimator.ofFloat(mNoticePopup, View.ALPHA, 1f, 0f).setDuration(animTime);
        fadeOutNoticeAnimator.setStartDelay(1500);
        mNoticesAnimator.playSequentially(
                ObjectAnimator.ofFloat(mNoticePopup, View.ALPHA, 0f, 1f).setDuration(animTime),
                fadeOutNoticeAnimator
        );
        mNoticesAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                if (ensureView()) {
                    mNoticePopup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                if (ensureView()) {
                    mNoticePopup.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                super.onAnimationCancel(animation);
                if (ensureView()) {
                    mNoticePopup.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Cross-fades shutter and spinner. Example: with isProgressOnScreen true the button goes from
     * alpha 1 to 0 and the spinner from 0 to 1; false reverses both. The duration is half the
     * short animation time, or 0 when not animated.
     */
    private void switchShutterToProgress(final boolean isProgressOnScreen, final boolean animated) {
        final Animator animator = new AnimatorSet();
        ((AnimatorSet) animator).playTogether(
                ObjectAnimator.ofFloat(mShutterBton, View.ALPHA, isProgressOnScreen ? 1.0f : 0.0f, isProgressOnScreen ? 0.0f : 1.0f),
                ObjectAnimator.ofFloat(mShutterBtonProgress, View.ALPHA, isProgressOnScreen ? 0.0f : 1.0f, isProgressOnScreen ? 1.0f : 0.0f)
        );
        animator.setDuration(animated ? ViewUtils.getShortAnimTime(getActivity()) / 2 : 0);
        animator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // After the fade, the view that is now visible is raised to the top of the shutter
                // container.
                if (ensureView()) {
                    if (isProgressOnScreen) {
                        mShutterRoot.bringChildToFront(mShutterBtonProgress);
                    } else {
                        mShutterRoot.bringChildToFront(mShutterBton);
                    }
                }
            }
        });
        animator.start();
    }

    /**
     * Maps the picker index to a card label, keeps the rebuilt parameters and applies them.
     */
    private void updateCardScanner(final int selectedCard) {
        final String label = mCardsResolver.getLabelFromTitleIndex(selectedCard);
        mCurrentScannerParameters = mCurrentScannerParameters.withCardLabel(label);
        updateCardScanner(mCurrentScannerParameters);
    }

    /**
     * Reads the side from mCardSaveFilterStep, so it can only run after onStatusChanged has built
     * that step.
     */
    private void updateCardScanner(final CardScannerParameters parameters) {

        // Components update
        mCardTitle.setText((mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT) ? parameters.getFrontTitle(getContext()) : parameters.getBackTitle(getContext()));

        // The front offers typing the card instead; the back offers skipping it.
        mSkipButton.setText((mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT) ? R.string.scan_type_instead : R.string.scan_skip);
        mSkipButton.setVisibility(showSkipButton() ? View.VISIBLE : View.INVISIBLE);
        // The title is left-aligned when the skip button is shown beside it, and centred
        // otherwise.
        mCardTitle.setGravity(showSkipButton() ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        // The notice animation runs only for the front side and only when the parameters carry
        // notice text.
        if (mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT) {
            if (!TextUtils.isEmpty(parameters.getNoticeText())) {
                mNoticePopup.setText(parameters.getNoticeText());
                mNoticesAnimator.start();
            }
        }

        // Photo mode: barcode analysis is cancelled and the shutter and instructions return.
        // Barcode mode applies only to the back of a wallet card (see isUSDLBarcodeMode).
        if (!isUSDLBarcodeMode()) {
            stopUSDLBarcodeAnalysis();

            mIDCardScanViewFinder.setDisplayFps(false);

            mShutterBton.setVisibility(View.VISIBLE);
            mBottomInstructionText.setVisibility(View.VISIBLE);
            mIDCardScanViewFinder.setBarcodeMode(false);
            mCardTitleRoot.setBackgroundColor(Color.TRANSPARENT);
        } else {
            //Remove the shutter
            mShutterBton.setVisibility(View.GONE);
            //Remove coach marks fps
            mIDCardScanViewFinder.setDisplayFps(false);
            //Remove instructions
            mBottomInstructionText.setVisibility(View.GONE);
            //Activate barcode mode
            mIDCardScanViewFinder.setBarcodeMode(true);
            //Make the panel title background visible
            mCardTitleRoot.setBackgroundColor(Color.argb(200, 0, 0, 0));
            // The clickable part of the title lets the user finish without a barcode by saving
            // what has been scanned so far.
            mCardTitle.clickify(Color.WHITE, (widget, text, clickableId) -> saveAndExit(false), getString(R.string.scan_card_driver_license_back_part));
            //Start driver license scans
            startUSDLBarcodeAnalysis();
        }
    }

    /**
     * Closes the scan session first in every case. When not cancelled, it stores any scans and
     * always appends a result, even with an empty session. When cancelled, it either cancels
     * outright or, if earlier results exist, appends a cancelled entry and finishes with them.
     */
    private void saveAndExit(final boolean isCancelled) {

        final ScanSessionManager sessionManager = mCameraHost.getScanSessionManager();
        sessionManager.closeSession();

        final ArrayList<String> scanInfoIdList = new ArrayList<>();

        String sessionStr = null;

        if (!isCancelled) {
            final ScanSession session = sessionManager.getSession();
            // A null or empty session skips all storage; the result below then has a null session
            // id and no scan ids.
            if ((session != null) && (session.getScanInfoList().size() > 0)) {
                String frontPhotoUpload = null;
                String backPhotoUpload = null;
                session.setMetadata(mCurrentScannerParameters.getCardLabel());
                // If several scans share a side, the last one in the list supplies that side's
                // upload id; every scan id goes into scanInfoIdList regardless of type.
                for (ScanInfo scanInfo : session.getScanInfoList()) {
                    if (scanInfo instanceof CardScanInfo) {
                        switch (((CardScanInfo) scanInfo).getSide()) {
                            case FRONT:
                                frontPhotoUpload = scanInfo.getScanId();
                                break;
                            case BACK:
                                backPhotoUpload = scanInfo.getScanId();
                                break;
                        }
                    }
                    scanInfoIdList.add(scanInfo.getScanId());
                }

                sessionStr = session.getId();

                final String category;
                final long personId = ModuleUri.getPersonId(getUri());
                if (isInsuranceScanMode()) {
                    final InsurancePlan insurancePlanToSave;
                    // A new plan is created for the person with a UTC creation time and marked
                    // new; an existing plan keeps its identity and only has its session, type and
                    // photo uploads replaced.
                    if (mInsurancePlan == null) {
                        insurancePlanToSave = new InsurancePlan();
                        insurancePlanToSave.setPersonLocalId(personId);
                        insurancePlanToSave.setCreatedAt(DateUtils.getTimeNowUTCStr());
                        insurancePlanToSave.setIsNew(true);
                    } else {
                        insurancePlanToSave = mInsurancePlan;
                    }
                    insurancePlanToSave.setClientSessionId(sessionStr);
                    insurancePlanToSave.setTypeFromCardLabel(mCurrentScannerParameters.getCardLabel());
                    insurancePlanToSave.setFrontPhotoTemporaryUpload(frontPhotoUpload);
                    insurancePlanToSave.setBackPhotoTemporaryUpload(backPhotoUpload);
                    // Stored under INSURANCE_PLAN_SAVER_ID; the resulting StoreContentEvent
                    // reaches onInsurancePlanSaved, which loads the OCR result.
                    Content.get().edit().store(INSURANCE_PLAN_SAVER_ID, InsurancePlan.class, insurancePlanToSave);
                    category = "Insurance";
                } else {
                    final Card card = Card.create();
                    card.mPersonLocalId = personId;
                    card.mLabel = session.getMetadata();
                    card.mFrontPhotoTemporaryUpload = frontPhotoUpload;
                    card.mBackPhotoTemporaryUpload = backPhotoUpload;
                    card.mClientSessionId = sessionStr;
                    card.mCreatedTimeStamp = System.currentTimeMillis();
                    card.mCreatedAt = DateUtils.getTimeNowUTCStr();

                    // Card data is present only when a barcode was decoded earlier in this
                    // fragment.
                    card.mCardData = CardData.createNormalizedCardData(mCardData);
                    card.setIsNew(true);
                    Content.get().edit().store(CARD_SAVER_ID, Card.class, card);
                    category = "Photo ID";
                }
                Analytics.builder()
                        .itemAdded(category)
                        .cardType(session.getMetadata())
                        .trackEvent();
                // Queues the upload of the closed session for this person.
                ScanSessionTransferService.enqueueScanSessionTransfer(getActivity(), sessionStr, personId);
            }

            final ScannerResult scanResult = ScannerResult.builder(ScannerType.CARD_SCAN, mCurrentScannerParameters.getCardLabel()).mScannerEventResult;
            scanResult.mScanSessionId = sessionStr;
            scanResult.mScanInfoIds = scanInfoIdList;
            // The result carries card data normalised from the raw barcode data, or null when
            // nothing was decoded.
            scanResult.mCardData = (mCardData != null) ? CardData.createNormalizedCardData(mCardData.mRawData) : null;
            mResults.add(scanResult);

            // Insurance scans do not finish here; mInsuranceVerifierObserver finishes once the OCR
            // result holds a plan. Other scans finish at once.
            if (isInsuranceScanMode()) {
                mInsuranceScannerViewModel.getInsurancePlanResultLiveData()
                        .observe(getViewLifecycleOwner(), mInsuranceVerifierObserver);
            } else {
                mScanCallback.onFinishAsked(mResults);
            }
        } else {
            // With nothing recorded yet, the caller gets a plain cancel, or a cancel that opens
            // the insurance editor when details are required.
            if (mResults.isEmpty()) {
                if (shouldLaunchInsuranceEditor()) {
                    mScanCallback.onFinishCancelledAsked(buildInsuranceEditModuleUri(null));
                } else {
                    mScanCallback.onFinishCancelledAsked(null);
                }
            } else {
                // Something has been scanned, save to session result and continue after cancel
                final ScannerResult cancelledResult = ScannerResult.builder(ScannerType.CARD_SCAN, mCurrentScannerParameters.getCardLabel()).mScannerEventResult;
                cancelledResult.mSessionCancelled = true;
                mResults.add(cancelledResult);
                if (shouldLaunchInsuranceEditor()) {
                    mScanCallback.onFinishActionAsked(buildInsuranceEditModuleUri(null), mResults);
                } else {
                    mScanCallback.onFinishAsked(mResults);
                }
            }
        }
    }

    /**
     * Builds a modal edit Uri for the person's insurance, labelled with the current card; a null
     * id becomes 0, as in both cancel paths.
     */
    @NonNull
    private Uri buildInsuranceEditModuleUri(@Nullable Long insurancePlanLocalId) {
        return ModuleUri.performActionEdit()
                .withSource(getSource())
                .withParameter(InsuranceEditFragment.Parameters.KEY_LABEL, mCurrentScannerParameters.getCardLabel())
                .modal()
                .withOrientation(1)
                .forPerson(getUri())
                .on("insurance")
                .withId(insurancePlanLocalId != null ? insurancePlanLocalId : 0L)
                .build();
    }

    private String getSource() {
        final String source = ModuleUri.getSource(getUri());
        // Falls back to "Insurance" when the Uri has no source.
        return TextUtils.isEmpty(source) ? "Insurance" : source;
    }

    private boolean isUSDLBarcodeMode() {
        // True only for a wallet-card label while the save step is on the back side.
        return mCardsResolver.isWalletCard(mCurrentScannerParameters.getCardLabel()) && (mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.BACK);
    }

    private boolean shouldLaunchInsuranceEditor() {
        return isInsuranceScanMode() && mCurrentScannerParameters.getRequireInsuranceDetails();
    }

    /**
     * Skip is offered only in insurance mode: on the front when the scan is not required, and
     * always on the back. Example: an insurance card with getRequireInsuranceScan() true shows
     * skip on the back only.
     */
    private boolean showSkipButton() {
        return isInsuranceScanMode()
                && (((mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.FRONT) && !mCurrentScannerParameters.getRequireInsuranceScan())
                || ((mCardSaveFilterStep.getScanSide() == CardScanInfo.Side.BACK)));
    }

    private boolean isInsuranceScanMode() {
        return mCardsResolver.isInsuranceCard(mCurrentScannerParameters.getCardLabel());
    }

    @Subscribe
    public void onInsurancePlanSaved(final StoreContentEvent event) {
        // The event's content id is the stored plan's id; the OCR result arrives at
        // mInsuranceVerifierObserver, which saveAndExit has registered.
        if (event.mLoaderId == INSURANCE_PLAN_SAVER_ID) {
            mInsuranceScannerViewModel.loadOcrResult(ModuleUri.getPersonId(getUri()), event.mContentId);
        }
    }

    /**
     * Stops autofocus, cancels and ends barcode analysis, dismisses a showing picker, releases the
     * camera and removes the notice listeners before ButterKnife unbinds the views.
     */
    @Override
    public void onDestroyView() {
        if (mCameraHost != null) {
            mCameraHost.stopAutoFocus(mCameraView);
        }
        if (mBarcodeFilterStep != null) {
            mBarcodeFilterStep.cancel();
            mBarcodeFilterStep.terminate();
        }
        if ((mCardPickerDialog != null) && mCardPickerDialog.isShowing()) {
            mCardPickerDialog.dismiss();
        }
        unsetCamera();
        mCameraHost.destroy();
        mNoticesAnimator.removeAllListeners();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the callback so the preview fragment no longer calls into this destroyed
        // fragment.
        if (mCardScanPreviewFragment != null) {
            mCardScanPreviewFragment.setCallback(null);
            mCardScanPreviewFragment = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mCommandHandler != null) {
            // Queued CommandHandler messages are ignored from here on.
            mCommandHandler.mFragmentRef = null;
        }
    }

    /**
     * The dialog is not cancelable, so only a list choice, the cancel button or the back key leads
     * out. The back key acts on ACTION_UP only, so one press triggers one cancel.
     */
    private void showCardPickerDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.scan_dialog_title);
        final String[] titles = mCardsResolver.getTitles();
        builder.setItems(titles, (dialog, which) -> updateCardScanner(which));
        builder.setNegativeButton(R.string.cancel_label, (dialog, which) -> {
            saveAndExit(true);
        });
        builder.setCancelable(false);
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode==KeyEvent.KEYCODE_BACK) {
                if (event.getAction()==KeyEvent.ACTION_UP) {
                    saveAndExit(true);
                }
            }
            return false;
        });
        mCardPickerDialog = builder.show();
    }

    /**
     * Called after each save or barcode result. It restarts barcode analysis only when no picture
     * is being saved and the screen is in barcode mode; startUSDLBarcodeAnalysis itself does
     * nothing once a barcode has been found.
     */
    private void onChainAnalysisDone() {
        if (!mIsSaving.get() && isUSDLBarcodeMode()) {
            //Continue barcode analysis
            startUSDLBarcodeAnalysis();
        }
    }

    /**
     * Performed under METADATA_SAVER_ID. It reads the single Metadata row of type
     * "driver_license_barcode", or creates one, and deserialises its barcode collection. It adds
     * an entry keyed by the person id from the Uri, serialises it back and creates or updates the
     * row.
     */
    public static class BarcodeStoreTask implements RunnableExt {

        public final Uri mUri;
        public final String mRawResult;
        public CardData mDecodedData;

        public BarcodeStoreTask(final Uri personUri, final String rawResult, final CardData decodedData) {
            mUri = personUri;
            mRawResult = rawResult;
            mDecodedData = decodedData;
        }

        @Override
        public void run() throws Exception {
            final MetadataDao dao = (MetadataDao) Content.get().getSyncableDao(Metadata.class, true);

            // Retrieve existing entry
            final Where<Metadata, ?> where = dao.queryBuilder().where();
            where.eq("type", "driver_license_barcode");
            Metadata metadata = OrmLiteUtils.query(dao, "type", "driver_license_barcode");
            final BelovedsDriversLicenseBarcodes barcodes;
            if (metadata == null) {
                metadata = Metadata.create("driver_license_barcode");
                barcodes = new BelovedsDriversLicenseBarcodes();
            } else {
                barcodes = BelovedsDriversLicenseBarcodes.deserialize(metadata.getValue());
            }

            barcodes.put(ModuleUri.getPersonId(mUri), DriversLicenseBarcode.create(mRawResult, mDecodedData));
            metadata.setValue(barcodes.serialize());
            dao.createOrUpdate(metadata);
        }
    }

    /**
     * Hands the camera a preview buffer before installing the buffered barcode callback, so the
     * first frame has a buffer to land in.
     */
    private void startUSDLBarcodeAnalysis() {
        if (!mBarcodeHasBeenFound) {
            mCamera.addCallbackBuffer(mCameraHost.getHeapPreviewBuffer());
            mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_start_driver_license_card_scan));
        }
    }

    private void stopUSDLBarcodeAnalysis() {
        mCommandHandler.sendMessage(mCommandHandler.obtainMessage(R.id.preview_command_cancel_driver_license_card_scan));
    }

    /**
     * Called only through CommandHandler on the main looper. Start installs the buffered barcode
     * callback, cancel removes it, and start-saving removes it and installs the unbuffered save
     * callback.
     */
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            case R.id.preview_command_start_driver_license_card_scan:
                mIsUSDLAnalysisStarted.set(true);
                setCameraCallbackWithBuffer(mBarcodeCallback);
                break;
            case R.id.preview_command_cancel_driver_license_card_scan:
                mIsUSDLAnalysisStarted.set(false);
                setCameraCallbackWithBuffer(null);
                break;
            case R.id.preview_command_start_saving:
                setCameraCallbackWithBuffer(null);
                setCameraCallback(mCardSaveCallback);
                break;
        }
    }

    /**
     * Every preview frame goes to the save step, which reports back through onSavePictureDone.
     */
    public final Camera.PreviewCallback mCardSaveCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            mCardSaveFilterStep.step(data);
        }
    };

    /**
     * Frames come from the buffers queued with addCallbackBuffer; each frame is returned through
     * onBarcodeAnalysisDone when it does not finish the analysis.
     */
    public final Camera.PreviewCallback mBarcodeCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            mBarcodeFilterStep.step(data);
        }
    };

    @Override
    public void onBarcodeAnalysisDone(final boolean finished, final BarcodeFilterStep.BarcodeResult barcodeResult) {
        // Only a driver-licence barcode with non-empty raw text counts, and only the first one;
        // the preview is stopped so the frame holds still while the coach marks blink.
        if (finished) {
            final FirebaseVisionBarcode result = barcodeResult.mBarcode;
            if (result.getValueType() == Barcode.DRIVER_LICENSE) {
                final String rawStringResult = result.getRawValue();
                if (!TextUtils.isEmpty(rawStringResult) && !mBarcodeHasBeenFound) {
                    mBarcodeHasBeenFound = true;

                    mCameraView.stopPreview();
                    // Bounding box of the corner points. Example: corners (10,20), (110,25),
                    // (105,80) and (12,75) give Rect(10, 20, 110, 80).
                    int left = Integer.MAX_VALUE;
                    int right = Integer.MIN_VALUE;
                    int top = Integer.MAX_VALUE;
                    int bottom = Integer.MIN_VALUE;
                    for (int i = 0; i < result.getCornerPoints().length; i++) {
                        final Point p = result.getCornerPoints()[i];
                        left = Math.min(left, p.x);
                        right = Math.max(right, p.x);
                        top = Math.min(top, p.y);
                        bottom = Math.max(bottom, p.y);
                    }

                    moveCoachMarksView(new Rect(left, top, right, bottom));

                    mAnimationHandler.post(() -> {
                        if (ensureView() && (mIDCardScanViewFinder != null)) {
                            // After the blink, the decoded data is kept and the Metadata write
                            // starts, unless one under the same id is already running; its success
                            // event triggers onBarcodeSavedAsked.
                            mIDCardScanViewFinder.startCoachMarksBlinkAnimation(() -> {
                                mCardData = CardData.create(result);
                                if (!Content.get().edit().isPerforming(METADATA_SAVER_ID)) {
                                    Content.get().edit().perform(
                                            METADATA_SAVER_ID,
                                            new BarcodeStoreTask(getUri(), rawStringResult, mCardData),
                                            null
                                    );
                                }
                            });
                        }
                    });
                }
            }
        } else {
            // An unfinished analysis gives its frame buffer back to the camera so the next preview
            // frame can be delivered.
            mCamera.addCallbackBuffer(barcodeResult.mFrame);
        }

        // Runs on both paths; once a barcode has been found it no longer restarts analysis.
        onChainAnalysisDone();

    }

    @Override
    public void onBarcodeAnalysisCancelled() {
        moveCoachMarksView(mCoachMarksDefaultRect);
    }

    /**
     * Posted to mAnimationHandler, and skipped if the view or viewfinder is gone by the time it
     * runs.
     */
    private void moveCoachMarksView(final Rect outBarcodeRect) {
        mAnimationHandler.post(() -> {
            if (ensureView() && (mIDCardScanViewFinder != null)) {
                mIDCardScanViewFinder.moveCoachMarksView(outBarcodeRect);
            }
        });
    }

    @Subscribe
    public void onBarcodeSavedAsked(final ContentOperationEvent e) {
        if ((e != null) && e.isSuccess() && (e.mLoaderId == METADATA_SAVER_ID)) {
            // Posted to a Handler on the current thread, so saveAndExit runs after this event
            // dispatch has returned.
            new Handler().post(() -> saveAndExit(false));
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing parameters are a programming error, so the fragment fails fast here.
        mScannersParameters = (CardScannersParameters) ModuleUri.getParcelableArguments(getUri(), KEY_CARD_SCANNER_PARAMS);
        if (mScannersParameters == null) {
            throw new IllegalArgumentException("You should provide the CardScannersParameters as a parcelable argument (key: " + KEY_CARD_SCANNER_PARAMS + ")");
        }
        if (savedInstanceState != null) {
            mLastScannerCompletedIndex = savedInstanceState.getInt(KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX, 0);
            if (savedInstanceState.containsKey(KEY_SCANNER_RESULTS)) {
                mResults = savedInstanceState.getParcelable(KEY_SCANNER_RESULTS);
            }
        }
        // Chooses the active scanner definition from the restored index, or 0 on a fresh start.
        mCurrentScannerParameters = mScannersParameters.getScannerParameters(mLastScannerCompletedIndex);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        outState.putInt(KEY_LAST_SCAN_DEFINITION_COMPLETED_INDEX, mLastScannerCompletedIndex);
        outState.putParcelable(KEY_SCANNER_RESULTS, mResults);
        super.onSaveInstanceState(outState);
    }

    @Override
    public ScannerEvent.ScannerResults getScannerResults() {
        return mResults;
    }

    /**
     * Tracks the event on each delivery but finishes only when the OCR result holds a plan; it
     * then stops observing and finishes, opening the editor for that plan's local id when details
     * are required.
     */
    public Observer<InsuranceScannerViewModel.Result> mInsuranceVerifierObserver = (ocrResult -> {
        //Track event
        Analytics.getInstance().trackAddInsuranceCardExternal();
        //Continue module
        final InsurancePlan plan = ocrResult.getInsurancePlan();
        if (plan != null) {
            mInsuranceScannerViewModel.getInsurancePlanResultLiveData().removeObserver(this.mInsuranceVerifierObserver);
            if (shouldLaunchInsuranceEditor()) {
                mScanCallback.onFinishActionAsked(buildInsuranceEditModuleUri(plan.getLocalId()), mResults);
            } else {
                mScanCallback.onFinishAsked(mResults);
            }
        }
    });

    /**
     * Keeps the plan loaded by id so saveAndExit updates it rather than creating one.
     */
    public Observer<InsurancePlan> mInsurancePlanObserver = (plan -> {
        mInsurancePlan = plan;
    });
}
