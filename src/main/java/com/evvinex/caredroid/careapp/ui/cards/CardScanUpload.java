/*
 * Shows upload progress for scan sessions as a card with a page counter, a progress bar and a
 * preview of the page being sent, plus a button that leads to scanning or adding medications.
 * Transfer events drive the card directly, and the latest one is remembered so a recreated view
 * can replay it. CardStateLoader runs through the content editor when the person loads or a
 * scans-session sync succeeds, and its result decides in onContentRestored whether the card stays
 * attached. The same run refreshes the processing flag and the scanner check that the button logic
 * reads.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidPicasso;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.CheckMedicationScannerActive;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

import app.util.SharedHelpers;

public class CardScanUpload extends CardFragment {
    public static final String TAG = CardScanUpload.class.getCanonicalName();
    public static final int CARD_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "card_state.loader");

    @BindView(R.id.card_scan_upload_root)
    public View mRootView;
    @BindView(R.id.card_scan_uploading_action_next_meds_scan)
    public TextView mScanMedsButton;
    public CardStateLoader mCardStateLoader;
    @BindView(R.id.card_scan_upload_label)
    public TextView mScanUploadLabel;
    @BindView(R.id.card_scan_upload_image)
    public ImageView mScanUploadPreview;
    @BindView(R.id.card_scan_upload_progress)
    public ProgressBar mScanUploadProgress;
    public MedicationLocalSettings mSettings;
    /**
     * Holds the latest transfer event, which is stored even when no view exists; it is null until
     * the first event arrives.
     */
    public ScanSessionTransferEvent mLastTransferEvent = null;
    /**
     * Set before each loader run in onSegmentPeopleLoaded, and read by the loader to look up the
     * scans-session status.
     */
    public Person mSelectedPerson;

    public static CardScanUpload newInstance(Uri accountModuleUri) {
        return setupInstance(new CardScanUpload(), accountModuleUri);
    }

    /**
     * A run with this id starts only when none is already loading, so repeated triggers do not
     * overlap.
     */
    private void reloadCardState() {
        if (!Content.get().edit().isLoading(CARD_STATE_LOADER_ID)) {
            Content.get().edit().perform(CARD_STATE_LOADER_ID, this.mCardStateLoader, null);
        }
    }

    /**
     * Picks the singular text only for exactly one page; 0 and 2 or more use the plural text. For
     * example, 3 gives the plural text filled with 3.
     */
    private void setProgressLabel(int pageCount) {
        if (pageCount != 1) {
            this.mScanUploadLabel.setText(getString(R.string.card_scan_uploading_text_plural, Integer.valueOf(pageCount)));
        } else {
            this.mScanUploadLabel.setText(getString(R.string.card_scan_uploading_text_singular, Integer.valueOf(pageCount)));
        }
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_scan_upload;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        if (!ensureView() || event == null || !event.isSuccess() || event.mLoaderId != CARD_STATE_LOADER_ID) {
            return;
        }
        // This decision depends only on whether an open session exists for the person; the
        // processing flag is not consulted here.
        if (this.mCardStateLoader.mNeedToAttachCard) {
            attachSelf();
        } else {
            detachSelf();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mCardStateLoader = new CardStateLoader(getUri(), Content.get());
        // onScanMedsClickAsked checks this for null before using it.
        this.mSettings = (MedicationLocalSettings) SharedHelpers.getModuleSettingsByName("medications");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // mScanUploadProgress must already be bound when super.onCreateView returns, because it is
        // tinted here with the accent colour straight away.
        this.mScanUploadProgress.getProgressDrawable().setColorFilter(CareDroidTheme.getInstance().getColorAccent(), PorterDuff.Mode.SRC_ATOP);
        return root;
    }

    @OnClick
    public void onScanMedsClickAsked() {
        // Falls back to the plain add action when the settings are missing, the camera is
        // unavailable, or the scanner check last reported inactive. Only when all three conditions
        // pass does it open the medication scanner. The scanner check reflects the most recent
        // loader run.
        if (this.mSettings == null || this.mSettings.isCameraNotAvailable() || !this.mCardStateLoader.mCheckMedicationScannerActive.isMedicationsScannerActive()) {
            this.mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
        } else {
            this.mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
        }
    }

    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent event) {
        // Stored before the view check so that onViewCreated can replay an event that arrived
        // while there was no view.
        this.mLastTransferEvent = event;
        if (ensureView()) {
            // A null event, such as the one replayed before any real event has arrived, removes
            // the card if it is showing.
            if (this.mLastTransferEvent == null) {
                if (isAttachedToView()) {
                    detachSelf();
                }
            } else if (this.mLastTransferEvent != null && isAdded() && getView() != null) {
                int pages = this.mLastTransferEvent.mScanSession.getScanInfoList().size();
                if (this.mLastTransferEvent.mScanSession.getType() == ScanSession.Type.MEDICATION_SCAN) {
                    // For medication scans, the meds button is hidden while the last loader run
                    // saw processing, and shown otherwise.
                    ViewUtils.toggleVisibility(!this.mCardStateLoader.mIsProcessing, this.mScanMedsButton);
                }
                // States not listed, and state 4, leave the card unchanged.
                switch (this.mLastTransferEvent.mState) {
                    case 1:
                        // State 1 resets the bar to 0 of the page count, colours the preview
                        // background and attaches the card.
                        this.mScanUploadProgress.setMax(pages);
                        this.mScanUploadProgress.setProgress(0);
                        this.mScanUploadPreview.setBackgroundColor(CareDroidTheme.getInstance().getColorReport());
                        setProgressLabel(pages);
                        attachSelf();
                        return;
                    case 2:
                        attachSelf();
                        // The label counts the pages still to send: with 5 pages and progress 2 it
                        // shows 3, the bar shows 2 of 5, and the preview loads the cached image of
                        // the current page.
                        setProgressLabel(pages - this.mLastTransferEvent.mProgress);
                        this.mScanUploadProgress.setMax(pages);
                        this.mScanUploadProgress.setProgress(this.mLastTransferEvent.mProgress);
                        CareDroidPicasso.with(getActivity()).load(ScanCache.get(getActivity()).getImageFile(this.mLastTransferEvent.mScanInfo)).into(this.mScanUploadPreview, null);
                        return;
                    case 3:
                    case 5:
                    case 7:
                        // States 3, 5 and 7 clear the bar, restore the theme's background fill on
                        // the preview and remove the card.
                        this.mScanUploadProgress.setProgress(0);
                        this.mScanUploadPreview.setBackgroundColor(CareDroidTheme.getInstance().getTheme().mBackgroundFillColor);
                        detachSelf();
                        return;
                    case 4:
                    default:
                        return;
                    case 6:
                        // State 6 also shows an info toast saying there is no network before the
                        // card is removed.
                        CareDroidToast.showText(getActivity(), R.string.card_scan_uploading_no_network, CareDroidToast.Style.INFO);
                        detachSelf();
                        return;
                }
            }
        }
    }

    @Override
    public void onSegmentPeopleLoaded(Person selectedPerson) {
        // Stored before the reload so the loader reads this person.
        this.mSelectedPerson = selectedPerson;
        reloadCardState();
    }

    @Subscribe
    public void onSyncScansSessionStatusChanged(ScansSessionSyncEvent event) {
        // Only finished, successful syncs for the URI's person trigger a reload.
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(event.mResult) && event.mLocalId == ModuleUri.getPersonId(getUri())) {
            reloadCardState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replays the remembered transfer event so a recreated view shows the current upload state
        // at once.
        onScanSessionTransferStateChanged(this.mLastTransferEvent);
    }

    /**
     * An inner class rather than a static one because run reads the fragment's selected person.
     * Its flags are read by onContentRestored, onScanSessionTransferStateChanged and
     * onScanMedsClickAsked.
     */
    public final class CardStateLoader implements RunnableExt {
        public CheckMedicationScannerActive mCheckMedicationScannerActive;
        public final Content mContent;
        public boolean mIsProcessing;
        public boolean mNeedToAttachCard;
        public final Uri mUri;

        public CardStateLoader(Uri accountModuleUri, Content content) {
            this.mUri = accountModuleUri;
            this.mContent = content;
            this.mCheckMedicationScannerActive = new CheckMedicationScannerActive(this.mUri);
        }

        @Override
        public void run() throws Exception {
            // Reset at the start of each run, so a run that finds no persistent message leaves the
            // card marked as not processing.
            this.mIsProcessing = false;
            ScansSession.Status status = MedicationUtils.getScansSessionStatus(this.mContent, CardScanUpload.this.mSelectedPerson);
            if (status != null) {
                // Processing means the status carries a message whose persistent text is
                // non-empty. A null status, a null message or empty text keeps the flag false.
                if (!(status.mMessage == null || TextUtils.isEmpty(status.mMessage.mPersistent))) {
                    this.mIsProcessing = true;
                }
            }
            // Reset on every run, then set only when the query returns at least one row.
            this.mNeedToAttachCard = false;
            ScansSessionDao dao = (ScansSessionDao) this.mContent.getBaseDao(ScansSession.class);
            QueryBuilder query = dao.queryBuilder();
            // The query matches the person together with any of states 0, 1 or 2.
            query.where().eq("person_local_id", ModuleUri.getPersonId(this.mUri)).and().in("state", 0, 1, 2);
            List<ScansSession> list = dao.query(query.prepare());
            if (list != null && list.size() > 0) {
                this.mNeedToAttachCard = true;
            }
            // Refreshes the scanner check last, so the medications button logic reads the value
            // from this run.
            this.mCheckMedicationScannerActive.run();
        }
    }
}
