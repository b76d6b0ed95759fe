/*
 * Shows a dashboard card with the medication-scan status of the selected person, driven by events
 * on the Otto bus. When the person is loaded, the metadata row of type "medication_scans_status"
 * is restored asynchronously. Its serialized value maps person ids to a ScansSession.Status, and
 * that status plus the last transfer event decide which views are visible and whether the card is
 * attached. A temporary message, shown only if it was updated after the last dismissal, offers
 * try-again and swipe-to-dismiss, while a persistent message offers a scan button and a progress
 * bar. Dismissing writes a timestamp back into the same metadata and stores it, and the store's
 * completion event triggers one more status update.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScanStatusMessage;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.SwipeDismissTouchListener;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.view.MaterialProgressBar;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

/**
 * Implements the swipe-dismiss callbacks so the listener built in onCreateView can report swipes
 * on the card root back to this fragment.
 */
public class MedicationsCardScanStatus extends CardFragment implements SwipeDismissTouchListener.DismissCallbacks
{
    public static final String TAG = MedicationsCardScanStatus.class.getCanonicalName();

    /**
     * Both loader ids are derived from TAG, so restore and store events on the shared bus can be
     * matched to this card by comparing event.mLoaderId.
     */
    private static final int METADATA_LOADER_ID = Authorities.createLoaderId(TAG, "metadata.load_id");
    private static final int METADATA_UPDATER_ID = Authorities.createLoaderId(TAG, "metadata.save_id");

    @BindView(R.id.medication_card_scan_root)
    View                mRootView;
    @BindView(R.id.medication_card_scan_processing_root)
    View                mProcessingRootView;
    @BindView(R.id.medication_card_scan_processing_text)
    TextView            mProcessingTextView;
    @BindView(R.id.medication_card_scan_processing_try_again_indicator_view)
    View                mTryAgainIndicator;
    @BindView(R.id.medication_card_scan_processing_control_try_again_bton)
    TextView            mTryAgainBton;
    @BindView(R.id.medication_card_scan_processing_control_view_scan_meds_bton)
    TextView            mScanBtonView;
    @BindView(R.id.medication_card_scan_processing_icon)
    AppCompatImageView  mProcessingIcon;
    @BindView(R.id.medication_card_scan_processing_bar)
    MaterialProgressBar mProcessingBar;

    /**
     * Created in onCreateView, but installed as the root's touch listener only by refreshUi while
     * a temporary message is shown.
     */
    private SwipeDismissTouchListener mSwipeDismissTouchListener;

    /**
     * The last restored metadata row, whose value holds the serialized statuses of every person;
     * onDismiss edits it in place and stores it back.
     */
    private Metadata    mMetadata;
    /**
     * Set by onDismiss so that the update after the store completes detaches the card instead of
     * redrawing it; updateCardState clears it whenever it redraws.
     */
    private boolean     mHasBeenDismissed = false;

    private Person             mSelectedPerson;
    /**
     * The selected person's entry, taken from mMetadata in updateStatus; refreshUi reads its
     * message and performScan reads its mActive flag.
     */
    private ScansSession.Status mMedicationScanStatus;
    /**
     * Kept so that redraws caused by metadata events still see the latest transfer state; case 3
     * in refreshUi resets it to null.
     */
    private ScanSessionTransferEvent mLastTransfertEvent;
    private MedicationLocalSettings  mSettings;

    public static MedicationsCardScanStatus newInstance(Uri uri)
    {
        return setupInstance(new MedicationsCardScanStatus(), uri);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Module settings for "medications"; performScan treats a null value as grounds for the
        // add action instead of a scan.
        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance().get("medications").getModuleSettings();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume starts with the card detached; it comes back only when a reload produces
        // message text.
        detachSelf(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Swipes on mRootView reach this fragment through DismissCallbacks, but only once
        // refreshUi has set this listener on the root.
        mSwipeDismissTouchListener = new SwipeDismissTouchListener(mRootView, null, this);
        mSwipeDismissTouchListener.setFillAfter(true);
        mSwipeDismissTouchListener.setCollapseAnimation(false);
        return root;
    }

    @Override
    public int getCardLayout()
    {
        return R.layout.medication_card_scan_status;
    }

    @Override
    public void onSegmentPeopleLoaded(Person person)
    {
        mSelectedPerson = person;
        // A new person means a different entry in the metadata map, so the row is restored again.
        reloadMedicationScansStatus();
    }

    @Override
    public boolean loadModuleUriComponents()
    {
        return true;
    }

    /*
     * UI
     */

    @OnClick(R.id.medication_card_scan_processing_control_view_scan_meds_bton)
    public void onScanMedsClickAsked()
    {
        performScan();
    }

    @OnClick(R.id.medication_card_scan_processing_control_try_again_bton)
    public void onTryAgainAsked()
    {
        // The scan is started before onDismiss records the dismissal time, and that timestamp
        // keeps the same temporary error from reappearing unless it is updated later.
        Analytics.builder().widgetTapped().dashboard().widgetType("Medications").widgetState("Med scan error- try again").trackEvent();
        performScan();
        onDismiss();
    }

    @Override
    public void onDismiss(View view, Object token)
    {
        // The touch listener is removed so that a second swipe cannot dismiss the card again.
        onDismiss();
        mRootView.setOnTouchListener(null);
    }

    @Override
    public boolean canDismiss(Object token)
    {
        return true;
    }

    /*
     * EVENTS
     */

    @Subscribe
    public void onScanSessionTransfertStateChanged(ScanSessionTransferEvent event)
    {
        // Events that arrive without a view are dropped entirely and are not remembered for later
        // redraws.
        if (ensureView())
        {
            // The clone is stored, so later metadata-driven redraws reuse this transfer state.
            mLastTransfertEvent = (event != null) ? event.clone() : null;
            updateCardState(mLastTransfertEvent, mMedicationScanStatus);
        }
    }

    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event)
    {
        // Only completed, successful syncs for the person named by this card's URI trigger a
        // reload; for example, an event with mProgress 50 is ignored.
        if (ensureView() && event.mProgress == 100 && CareDroidException.isSuccess(event.mResult))
        {
            if (event.mLocalId == ModuleUri.getPersonId(getUri()))
            {
                reloadMedicationScansStatus();
            }
        }
    }

    @Subscribe
    public void onMetadataRestored(RestoreContentEvent event)
    {
        // Restores for other loader ids are ignored, and so are restores that arrive before a
        // person is selected, because updateStatus looks up the entry by mSelectedPerson's id.
        if (ensureView() && event != null && event.mLoaderId == METADATA_LOADER_ID && event.isSuccess() && mSelectedPerson != null)
        {
            mMetadata = (Metadata) event.mContent;
            if (mMetadata != null)
            {
                updateStatus();
            }
        }
    }

    @Subscribe
    public void onContentStored(StoreContentEvent event)
    {
        if (ensureView() && event != null && event.isSuccess())
        {
            // This is the completion of onDismiss's store; updateStatus re-reads the entry, and
            // mHasBeenDismissed makes it detach the card.
            if (event.mLoaderId == METADATA_UPDATER_ID)
            {
                updateStatus();
            }
        }
    }

    /**
     * Deserializes the whole map, stamps the current UTC time into this person's status, puts the
     * status back and reserializes it into mMetadata. The flag is set before the store starts, so
     * the completion handler detaches the card. mMetadata, mMedicationScanStatus and
     * mSelectedPerson must already be set by an earlier restore.
     */
    private void onDismiss()
    {
        ScansSession.BelovedsScanStatus belovedsScanStatus = ScansSession.BelovedsScanStatus.deserialize(mMetadata.getValue());
        mMedicationScanStatus.mDismissedAt = TimeUtils.getTimeNowUTCStr();
        belovedsScanStatus.put(mSelectedPerson.getId(), mMedicationScanStatus);
        mMetadata.setValue(belovedsScanStatus.serialize());
        mHasBeenDismissed = true;
        Content.get().edit().store(METADATA_UPDATER_ID, Metadata.class, mMetadata);
    }

    /**
     * Hides every view and removes the touch listener, then one branch re-shows what it needs.
     * Text is set only by the temporary and persistent branches, and transfer-event side effects
     * run afterwards.
     */
    private void refreshUi(ScanSessionTransferEvent event, ScansSession.Status status)
    {
        if (isAdded() && getView() != null)
        {
            /* VIEW STATE */
            mRootView.setOnTouchListener(null);
            mRootView.setVisibility(View.GONE);
            mProcessingRootView.setVisibility(View.GONE);
            mScanBtonView.setVisibility(View.GONE);
            mTryAgainBton.setVisibility(View.GONE);
            mTryAgainIndicator.setVisibility(View.GONE);
            mProcessingIcon.setVisibility(View.GONE);
            mProcessingBar.setVisibility(View.GONE);

            /* CARD STATE */
            ScanStatusMessage message;
            // With no status or no message, the else branch detaches the card.
            if (status != null && (message = mMedicationScanStatus.mMessage) != null)
            {
                StringBuilder textBuilder = new StringBuilder();
                // The temporary message wins only when it is non-empty and newer than the last
                // dismissal; otherwise the persistent message is used if it has text.
                boolean bTemporaryMessageEnabled = shouldEnableTemporaryMessage(status);
                if (!TextUtils.isEmpty(message.mTemporary) && bTemporaryMessageEnabled)
                {
                    /* SHOW THE CARD */
                    mProcessingRootView.setVisibility(View.VISIBLE);
                    mScanBtonView.setVisibility(View.GONE);
                    mProcessingBar.setVisibility(View.GONE);
                    mProcessingIcon.setVisibility(View.VISIBLE);
                    mTryAgainBton.setVisibility(View.VISIBLE);
                    mTryAgainIndicator.setVisibility(View.VISIBLE);
                    // This is the only state in which swipe-to-dismiss is active.
                    mRootView.setOnTouchListener(mSwipeDismissTouchListener);

                    /* FILL THE TEXT VIEW */
                    textBuilder.append(message.mTemporary);
                }
                else if (!TextUtils.isEmpty(message.mPersistent))
                {
                    /* SHOW THE CARD */
                    mProcessingRootView.setVisibility(View.VISIBLE);
                    mScanBtonView.setVisibility(View.VISIBLE);
                    mProcessingBar.setVisibility(View.VISIBLE);
                    mProcessingIcon.setVisibility(View.GONE);
                    mTryAgainBton.setVisibility(View.GONE);
                    mTryAgainIndicator.setVisibility(View.GONE);

                    /* FILL THE TEXT VIEW */
                    textBuilder.append(message.mPersistent);
                }
                else if (TextUtils.isEmpty(message.mPersistent) && !bTemporaryMessageEnabled)
                { /* NOTHING TO DISPLAY */
                    mProcessingRootView.setVisibility(View.GONE);
                    detachSelf();
                }

                /* SET THE TEXT */
                if (textBuilder.length() > 0)
                {
                    mProcessingTextView.setVisibility(View.VISIBLE);
                    // Trailing paragraph breaks in the HTML result are trimmed two characters at a
                    // time once, so a message ending in "\n\n" leaves no blank space at the bottom
                    // of the card.
                    SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) Html.fromHtml(textBuilder.toString());
                    if (spannableStringBuilder.toString().endsWith("\n\n"))
                    {
                        spannableStringBuilder = spannableStringBuilder.delete(spannableStringBuilder.length() - 2, spannableStringBuilder.length());
                    }
                    mProcessingTextView.setText(spannableStringBuilder);

                    /* VISIBLE AGAIN (NEED FILL THE RENDERING) */
                    mSwipeDismissTouchListener.resetViewDrawState();
                    detachSelf();
                    attachSelf();
                }
            }
            else
            {
                detachSelf();
            }

            if (event != null)
            {
                // The stored clone is used here rather than the parameter; the two are the same
                // object when the call comes from the transfer-event handler.
                switch (mLastTransfertEvent.mState)
                {
                    case 1:
                        // The analytics property grows by the number of scans in the session, for
                        // example by 3 for a session of three scans.
                        Analytics.getInstance().incrementProperty("Medication scan submitted", mLastTransfertEvent.mScanSession.getScanInfoList().size());
                        break;

                    case 3:
                        // The remembered event is cleared before reloading, so the redraw that
                        // follows the restore uses only the stored status.
                        mLastTransfertEvent = null;
                        detachSelf(true);
                        reloadMedicationScansStatus();
                        break;

                    case 6:
                        CareDroidToast.showText(getActivity(), R.string.card_scan_uploading_no_network, CareDroidToast.Style.INFO);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * If the value deserializes to null, an empty Status is used, so updateCardState takes the
     * redraw path instead of detaching.
     */
    private void updateStatus()
    {
        if (mMetadata != null)
        {
            ScansSession.BelovedsScanStatus belovedsScanStatus = ScansSession.BelovedsScanStatus.deserialize(mMetadata.getValue());
            if (belovedsScanStatus != null)
            {
                mMedicationScanStatus = belovedsScanStatus.get(mSelectedPerson.getId());
            }
            else
            {
                mMedicationScanStatus = new ScansSession.Status();
            }

            if (mHasBeenDismissed)
            {
                detachSelf();
            }
            else
            {
                updateCardState(mLastTransfertEvent, mMedicationScanStatus);
            }
        }
    }

    /**
     * The card is detached only when both inputs are null; any redraw clears the dismissed flag so
     * later metadata updates redraw again.
     */
    private void updateCardState(ScanSessionTransferEvent event, ScansSession.Status status)
    {
        if (event == null && status == null)
        {
            detachSelf();
        }
        else
        {
            mHasBeenDismissed = false;
            refreshUi(event, status);
        }
    }

    private void reloadMedicationScansStatus()
    {
        try
        {
            // A restore already in flight for this loader id is not repeated, so bursts of person
            // or sync events do not queue duplicate queries.
            if (!Content.get().edit().isLoading(METADATA_LOADER_ID))
            {
                Content  content        = Content.get();
                MetadataDao metadataDao = (MetadataDao) content.getBaseDao(Metadata.class);
                QueryBuilder queryBuilder = metadataDao.queryBuilder();
                // The result arrives asynchronously as a RestoreContentEvent handled by
                // onMetadataRestored.
                queryBuilder.where().eq("type", "medication_scans_status");
                content.edit().restore(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
            }
        }
        catch (SQLException exc)
        {
            // On a query failure the error is reported and the card keeps its previous state.
            CareDroidBugReport.report(TAG, "Failed to query metadata", exc);
        }
    }

    private void performScan()
    {
        // Falls back to the add action when the settings are missing, the camera is unavailable,
        // or a known status is inactive; a null status still leads to a scan.
        if (mSettings == null ||
                mSettings.isCameraNotAvailable() ||
                (mMedicationScanStatus != null && !mMedicationScanStatus.mActive))
        {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("medications").build());
        }
        else
        {
            mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication().forPerson(getUri()).on("medications").build());
        }
    }

    /**
     * Returns true only when the temporary text and its update time are present and either no
     * dismissal time parses or the update is strictly later. For example, an update at 10:05 after
     * a dismissal at 10:00 gives true, while equal times give false.
     */
    private static boolean shouldEnableTemporaryMessage(ScansSession.Status status)
    {
        if (status != null && status.mMessage != null)
        {
            if (!TextUtils.isEmpty(status.mMessage.mTemporary) && !TextUtils.isEmpty(status.mMessage.mUpdatedAt))
            {
                /* Only show the temporary message if it was updated after the last dismissal */
                Time t1 = TimeUtils.getTimeUTC(status.mMessage.mUpdatedAt);
                Time t2 = TimeUtils.getTimeUTC(status.mDismissedAt);
                if (t2 == null || Time.compare(t1, t2) > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }
}
