/*
 * Card fragment that shows the selected person's medication-scan status, read from a Metadata
 * record of type "medication_scans_status", and reacts to scan-session transfer events. Once the
 * activity exists, a loader fetches the person whose id is in the card Uri. When that person
 * arrives, a metadata restore starts; its RestoreContentEvent is decoded into a per-person status,
 * and updateCardState either redraws the card through refreshUi or detaches it. Bus events for
 * transfer state, finished syncs and stored content re-enter this same path. A swipe or the
 * try-again button stamps the status with the current UTC time, writes it into the metadata and
 * stores it.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransfertEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationScanSyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.MedicationScan;
import com.evvinex.caredroid.careapp.model.MedicationScan$BelovedsScanStatus;
import com.evvinex.caredroid.careapp.model.MedicationScan$Message;
import com.evvinex.caredroid.careapp.model.MedicationScan$Status;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.adapter.PersonAdapter;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public class MedicationsCardScan extends CardFragment implements
                                                      LoaderManager.LoaderCallbacks<LoaderResult>,
                                                      SwipeDismissTouchListener.DismissCallbacks {


    public static final  String TAG                     = MedicationsCardScan.class.getCanonicalName();

    /**
     * Loader ids are derived from TAG plus a key, so the restore and store events on the bus can
     * be matched to this card's own requests.
     */
    private static final int    METADATA_LOADER_ID      = Authorities.createLoaderId(TAG, "metadata.load_id");
    private static final int    METADATA_UPDATER_ID     = Authorities.createLoaderId(TAG, "metadata.save_id");
    private static final int    SELECTED_PERSON_LOADER_ID = Authorities.createLoaderId(TAG,
                                                                                   "selectedPersonLoaderId");

    /**
     * View references read by refreshUi and the dismiss callback. Nothing in this class assigns
     * them directly, so they must be filled in when onCreateView binds the view.
     */
    View     mRootView;
    View     mProcessingRootView;
    TextView mProcessingTextView;
    Button   mTryAgainView;
    Button   mViewTipsView;

    private SwipeDismissTouchListener mSwipeDismissTouchListener;

    /**
     * Set by onDismiss and cleared by updateCardState. While it is true, updateStatus detaches the
     * card instead of redrawing it.
     */
    private boolean                    mHasBeenDismissed;
    private Person                     mSelectedPerson;
    private Metadata                   mMetadata;
    /**
     * Status entry for the selected person. updateStatus replaces it after each metadata restore
     * or store, and onDismiss edits it in place and writes it back.
     */
    private MedicationScan$Status      mMedicationScanStatus;
    private MedicationLocalSettings    mSettings;
    /**
     * Kept between refreshes so a status reload can still act on the latest transfer state;
     * refreshUi clears it after states 0 and 3.
     */
    private ScanSessionTransfertEvent  mLastTransfertEvent;

    public MedicationsCardScan() {
        mHasBeenDismissed = false;
    }

    public static MedicationsCardScan newInstance(final Uri uri) {
        return setupInstance(new MedicationsCardScan(), uri);
    }

    /**
     * Returns true only when the status has both a non-empty temporary message and an update time,
     * and that message is newer than the last dismissal. For example, an update at 10:05 UTC with
     * a dismissal at 10:00 gives a compare above 0, so the message shows; a dismissal at 10:05
     * gives 0, so it stays hidden.
     */
    private static boolean shouldEnableTemporaryMessage(final MedicationScan$Status status) {
        if (status != null
            && status.mMessage != null
            && !TextUtils.isEmpty(status.mMessage.mTemporary)
            && !TextUtils.isEmpty(status.mMessage.mUpdatedAt)) {

            final Time updateMessageTime = TimeUtils.getTimeUTC(status.mMessage.mUpdatedAt);

            final Time dismissedTime;
            // The assignment sits inside the condition. When the dismissal time yields no Time,
            // nothing was dismissed yet, so the temporary message is allowed.
            if ((dismissedTime = TimeUtils.getTimeUTC(status.mDismissedAt)) == null
                || Time.compare(updateMessageTime, dismissedTime) > 0) {

                return true;
            }
        }
        return false;
    }


    public MedicationScan$Status getMedicationScanStatus() {
        return mMedicationScanStatus;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings come from the "medications" module in the shared registry; onTryAgainAsked
        // treats a null value like a missing camera.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mUnbinder = ButterKnife.bind(this, view);

        // Built once per view around mRootView. refreshUi attaches it only when a temporary
        // message is shown, so only that state can be swiped away.
        mSwipeDismissTouchListener = new SwipeDismissTouchListener(mRootView, null, this);

        return view;
    }

    @Override
    public int getCardLayout() {
        return R.layout.medication_card_scan;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The person loader is destroyed with the view, and onActivityCreated starts it again for
        // a new view.
        getLoaderManager().destroyLoader(SELECTED_PERSON_LOADER_ID);

        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses a live loader with this id, and onLoadFinished then receives its
        // result.
        getLoaderManager().initLoader(SELECTED_PERSON_LOADER_ID, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        if (id == SELECTED_PERSON_LOADER_ID) {
            // The person id is parsed from the card Uri; any other loader id yields no loader.
            return PersonAdapter.loadPersonContactExtInfos(getActivity(), ModuleUri.getPersonId(getUri()));
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == SELECTED_PERSON_LOADER_ID) {
            final Cursor cursor = (Cursor) result.mRaw;
            // An empty or missing cursor leaves mSelectedPerson as it was, and no status reload
            // starts.
            if (cursor != null && cursor.moveToFirst()) {
                mSelectedPerson = PersonAdapter.restoreExt(cursor);

                reloadMedicationScansStatus();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }


    /**
     * Without settings, or with no camera, the host is asked for the manual add action. Otherwise
     * it is asked for the scan action, with the manual-typing flag and whether scan information
     * should show for this person.
     */
    void onTryAgainAsked() {
        if (mSettings == null || mSettings.isCameraNotAvailable()) {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                                              .forPerson(getUri())
                                              .on("medications")
                                              .build()
            );
        }
        else {
            mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication(
                    mSettings.isTypeItManually(),
                    MedicationUtils.needShowScanInformation(mSettings, mSelectedPerson.getId())
                    )
                    .forPerson(getUri())
                    .on("medications")
                    .build()
            );
        }

        // The card is then dismissed so the message counts as seen. onDismiss reads mMetadata,
        // mMedicationScanStatus and mSelectedPerson, so this path expects the status to be loaded
        // already.
        onDismiss();
    }

    void onViewTipsAsked() {
        // Opens the tips link, held in string resources, in a browser.
        IntentUtils.launchBrowserIntent((Context) getActivity(), getString(R.string.medication_card_scan_processing_control_view_tips_link));
    }

    @Override
    public boolean canDismiss(Object token) {
        return true;
    }

    @Override
    public void onDismiss(View view, Object token) {
        onDismiss();

        // The listener is removed so the card takes no further swipes until refreshUi attaches it
        // again for a newer temporary message.
        mRootView.setOnTouchListener(null);
    }

    // ================================================================
    //
    //  Events
    //
    // ================================================================

    @Subscribe
    public void onScanSessionTransfertStateChanged(final ScanSessionTransfertEvent event) {
        new StringBuilder("onScanSessionTransfertStateChanged() : event=").append(event);

        // The card keeps event.copy() rather than the posted object, and a null event clears the
        // stored one.
        mLastTransfertEvent = event != null ? event.copy() : null;

        updateCardState(mLastTransfertEvent, mMedicationScanStatus);
    }

    @Subscribe
    public void onSyncMedicationScanStatusChanged(final MedicationScanSyncEvent event) {
        new StringBuilder("onSyncMedicationScanStatusChanged(): event: ").append(event);

        // Only a sync at 100 progress with a success result, for the person in this card's Uri,
        // triggers a reload; intermediate progress events are ignored.
        final boolean isSuccessfulSync = event.getProgress() == 100 && CareDroidException.isSuccess(event.getResult());
        if (isSuccessfulSync && event.getLocalId() == ModuleUri.getPersonId(getUri())) {
            reloadMedicationScansStatus();
        }
    }


    @Subscribe
    public void onMetadataRestored(final RestoreContentEvent event) {
        // Other restores share the bus, so the loader id filters them out. The selected person
        // must be known because updateStatus looks up that person's entry by id.
        if (event.mLoaderId == METADATA_LOADER_ID && event != null && event.isSuccess()
            && mSelectedPerson != null) {

            mMetadata = (Metadata) event.mContent;

            if (mMetadata != null) {
                updateStatus();
            }
        }
    }

    @Subscribe
    public void onContentStored(final StoreContentEvent event) {
        // Only this card's own store triggers updateStatus, which then sees mHasBeenDismissed and
        // detaches the card.
        if (event != null
            && event.isSuccess()
            && event.mLoaderId == METADATA_UPDATER_ID) {

            updateStatus();
        }
    }

    // ================================================================
    //
    //  Helpers
    //
    // ================================================================

    private void onDismiss() {
        // The whole per-person map is decoded again from the metadata value, so entries for other
        // people are written back unchanged.
        final MedicationScan$BelovedsScanStatus scanStatus =
                MedicationScan$BelovedsScanStatus.deserialize(mMetadata.getValue());

        mMedicationScanStatus.mDismissedAt = TimeUtils.getTimeNowUTCStr();

        scanStatus.put(mSelectedPerson.getId(), mMedicationScanStatus);

        mMetadata.setValue(scanStatus.serialize());

        // The flag is set before the store so the refresh that the store event triggers detaches
        // the card instead of redrawing it.
        mHasBeenDismissed = true;

        // The result comes back as a StoreContentEvent tagged METADATA_UPDATER_ID, which
        // onContentStored handles.
        Content.get().edit().store(METADATA_UPDATER_ID, Metadata.class, mMetadata);
    }

    private void refreshUi(final ScanSessionTransfertEvent lastTransfertEvent, final MedicationScan$Status scanStatus) {
        // Events can arrive while the fragment is detached or has no view; in that case nothing is
        // drawn and the transfer event is left as it is.
        if (!isAdded() || getView() == null) {
            return;
        }

        // Everything is reset to hidden with no swipe, and each branch below turns on only what it
        // needs.
        mRootView.setOnTouchListener(null);

        mProcessingRootView.setVisibility(View.GONE);

        mTryAgainView.setVisibility(View.GONE);
        mViewTipsView.setVisibility(View.GONE);

        // Parse scan info
        if (scanStatus != null) {
            if (mMedicationScanStatus.mMessage != null) {
                final MedicationScan$Message message = mMedicationScanStatus.mMessage;
                final StringBuilder completeMessage = new StringBuilder();
                final boolean enableTemporaryMessage = shouldEnableTemporaryMessage(scanStatus);

                // A temporary message wins and brings both buttons and swipe-to-dismiss. A
                // persistent message shows without buttons or swipe. When neither applies, the
                // card detaches.
                if (!TextUtils.isEmpty(message.mTemporary) && enableTemporaryMessage) {
                    mProcessingRootView.setVisibility(View.VISIBLE);

                    mTryAgainView.setVisibility(View.VISIBLE);
                    mViewTipsView.setVisibility(View.VISIBLE);

                    mRootView.setOnTouchListener(mSwipeDismissTouchListener);

                    completeMessage.append(message.mTemporary);
                }
                else if (!TextUtils.isEmpty(message.mPersistent)) {
                    mProcessingRootView.setVisibility(View.VISIBLE);

                    mTryAgainView.setVisibility(View.GONE);
                    mViewTipsView.setVisibility(View.GONE);

                    completeMessage.append(message.mPersistent);
                }
                else if (TextUtils.isEmpty(message.mPersistent) && !enableTemporaryMessage) {
                    mProcessingRootView.setVisibility(View.GONE);

                    detachSelf();
                }

                if (completeMessage.length() > 0) {
                    mProcessingTextView.setVisibility(View.VISIBLE);
                    // The message text is treated as HTML.
                    mProcessingTextView.setText(Html.fromHtml(completeMessage.toString()));

                    // Any shown message also attaches the card, which reverses an earlier detach.
                    attachSelf();
                }
            }
        }
        else {
            // Without a status the card removes itself, though the transfer event below is still
            // handled.
            detachSelf();
        }

        // Parse last transfert event
        if (lastTransfertEvent != null) {
            // States 0 and 3 start a medication sync and clear the kept event so the sync does
            // not repeat on later refreshes.
            switch (mLastTransfertEvent.state) {
                case 0: {
                    // Sync medications unless a sync is already running
                    if (!SyncService.isSyncing()) {
                        // State 0 skips the sync while SyncService reports one running; state 3
                        // below starts it without that check.
                        UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 32);
                    }

                    mLastTransfertEvent = null;
                    break;
                }
                case 1: {
                    // Adds the number of scans in the submitted session to the analytics counter.
                    // The event is kept, unlike states 0 and 3.
                    Analytics.getInstance()
                             .incrementProperty("Medication scan submitted",
                                                mLastTransfertEvent.session.getScanInfoList().size());
                    break;
                }
                case 3: {
                    UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 32);

                    mLastTransfertEvent = null;
                    break;
                }
                case 6: {
                    // Shows an info toast about the missing network; the event is kept.
                    CareDroidToast.showText(getActivity(), R.string.medication_card_scan_uploading_no_network, CareDroidToast.Style.INFO);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * When the metadata has no decodable map, the person gets a fresh empty status. A map without
     * an entry for this person gives null, so updateCardState then draws only from the transfer
     * event or detaches.
     */
    private void updateStatus() {
        if (mMetadata != null) {
            final MedicationScan$BelovedsScanStatus scanStatus
                    = MedicationScan$BelovedsScanStatus.deserialize(mMetadata.getValue());

            if (scanStatus != null) {
                mMedicationScanStatus = scanStatus.get(mSelectedPerson.getId());
            } else {
                mMedicationScanStatus = new MedicationScan$Status();
            }

            if (mHasBeenDismissed) {
                detachSelf();
            } else {
                updateCardState(mLastTransfertEvent, mMedicationScanStatus);
            }
        }
    }

    private void updateCardState(final ScanSessionTransfertEvent lastTransfertEvent, final MedicationScan$Status scanStatus) {
        // Either source is enough to draw. Clearing the flag here means a new transfer event makes
        // a dismissed card show again.
        if (lastTransfertEvent != null || scanStatus != null) {
            mHasBeenDismissed = false;

            refreshUi(lastTransfertEvent, scanStatus);
        }
        else {
            detachSelf();
        }
    }

    private void reloadMedicationScansStatus() {
        try {
            Content content = Content.get();
            content.edit();

            // No new restore starts while one with this id is running, so repeated triggers do not
            // stack queries.
            if (!Content.Edit.isRunning(METADATA_LOADER_ID)) {
                final MetadataDao dao = (MetadataDao) content.getSyncableDao(Metadata.class);
                QueryBuilder query = dao.queryBuilder();
                // Selects metadata rows whose type column is "medication_scans_status"; the result
                // arrives in onMetadataRestored.
                query.where().eq("type", "medication_scans_status");

                content.edit().restore(METADATA_LOADER_ID, Metadata.class, query, null);
            }
        }
        catch (SQLException e) {
            // A query failure is only logged, and the card keeps its current state.
            CareDroidBugReport.logException(TAG, "Failed to query metadata", e);
        }
    }
}
