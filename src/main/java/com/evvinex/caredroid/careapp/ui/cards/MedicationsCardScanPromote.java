/*
 * Promotes adding a first medication, by scan or by form, and shows itself only when the selected
 * person has no active, non-deleted medication and no persistent scans-session message. onCreate
 * reads the medications module settings and creates a CardStateLoader. The loader runs through
 * Content under CARD_STATE_LOADER_ID when the selected person arrives and after each finished,
 * successful scans-session sync for that person. Its run writes mNeedToShowCard, which
 * onContentRestored reads on the matching successful ContentOperationEvent to call attachSelf or
 * detachSelf.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.EmptyStateCardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

import app.util.SharedHelpers;

public class MedicationsCardScanPromote extends EmptyStateCardFragment {

    public static final String TAG = MedicationsCardScanPromote.class.getCanonicalName();
    /**
     * Shared by reloadMedicationScansStatus and onContentRestored, so results of other Content
     * operations are ignored.
     */
    public static final int CARD_STATE_LOADER_ID = Authorities.createLoaderId(TAG, "resolve_card_state.loader");


    /**
     * Set in onSegmentPeopleLoaded. The loader reads it for the scans-session status, and clicks
     * are ignored while it is null.
     */
    public Person mSelectedPerson;
    public MedicationLocalSettings mSettings;
    public CardStateLoader mCardStateLoader;

    public static MedicationsCardScanPromote newInstance(final Uri aUri) {
        return setupInstance(new MedicationsCardScanPromote(), aUri);
    }


    //-------------------------------------------------------------------------------
    //region Private
    //-------------------------------------------------------------------------------
    private void reloadMedicationScansStatus() {
        // A reload requested while one is still loading is dropped, not queued, so the result
        // comes from the run already in progress.
        if (!Content.get().edit().isLoading(CARD_STATE_LOADER_ID)) {
            Content.get().edit().perform(CARD_STATE_LOADER_ID, mCardStateLoader, null);
        }
    }
    //endregion

    //-------------------------------------------------------------------------------
    //region Callback
    //-------------------------------------------------------------------------------
    @Subscribe
    public void onContentRestored(final ContentOperationEvent aEvent) {
        // Checks the view, a null event, the loader id and success before reading
        // mCardStateLoader.mNeedToShowCard, which run() has set.
        if (ensureView() && aEvent != null && aEvent.mLoaderId == CARD_STATE_LOADER_ID && aEvent.isSuccess()) {
            if (mCardStateLoader.mNeedToShowCard) {
                attachSelf();
            } else {
                detachSelf();
            }
        }
    }

    /**
     * A non-static inner class, so run() can read the fragment's mSelectedPerson; the Uri and
     * Content are fixed when onCreate builds it.
     */
    public class CardStateLoader implements RunnableExt {

        public final Uri mUri;
        public final Content mContent;
        public boolean mNeedToShowCard;

        public CardStateLoader(final Uri aUri, final Content aContent) {
            mUri = aUri;
            mContent = aContent;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() throws Exception {
            // Builds a name-ordered query for rows whose person_local_id matches the Uri's person,
            // with the active column tested through SharedHelpers.andBoolEq and is_deleted false.
            MedicationDao medicationDao = (MedicationDao) mContent.getBaseDao(Medication.class);
            QueryBuilder<Medication, Long> query = medicationDao.queryBuilder();
            SharedHelpers.andBoolEq(true,
                    query.orderBy("name", true)
                            .where()
                            .eq("person_local_id", ModuleUri.getPersonId(mUri)).and(),
                    "active")
                    .eq("is_deleted", false);
            List<Medication> medications = medicationDao.query(query.prepare());
            // A null or empty list counts as no active medication.
            boolean hasAtLeastOneActiveMedication = medications != null && medications.size() > 0;
            boolean hasPersistentMessage = false;
            ScansSession.Status status = MedicationUtils.getScansSessionStatus(mContent, mSelectedPerson);
            // A null status, or a status without a message, leaves hasPersistentMessage false.
            if (status != null && status.mMessage != null) {
                hasPersistentMessage = !TextUtils.isEmpty(status.mMessage.mPersistent);
            }
            // The card shows only when both are absent. No active medication and an empty
            // persistent message gives true; one active medication, or any persistent text, gives
            // false.
            mNeedToShowCard = !hasPersistentMessage && !hasAtLeastOneActiveMedication;
        }
    }
    //endregion


    //-------------------------------------------------------------------------------
    //region Layout
    //-------------------------------------------------------------------------------
    @OnClick
    public void addMedicationButtonClicked() {
        // The analytics source depends on the host: Inbox under DashboardFragment, Zero state
        // static elsewhere.
        String inputAction = getParentClazz() == DashboardFragment.class ? "Inbox" : "Zero state static";
        if (mSelectedPerson != null) {
            // Null settings or an unavailable camera falls back to the manual add form; otherwise
            // the scan action opens. Both carry this card's person and target medications.
            if (mSettings == null || mSettings.isCameraNotAvailable()) {
                Analytics.getInstance().trackItemInitialized("Medication", "Content", inputAction, "Form");

                mCallback.onModuleActionAsked(ModuleUri.performActionAdd()
                        .forPerson(getUri())
                        .on("medications")
                        .build());
            } else {
                Analytics.getInstance().trackItemInitialized("Medication", "Content", inputAction, "Camera");

                mCallback.onModuleActionAsked(ModuleUri.performActionScanMedication()
                        .forPerson(getUri())
                        .on("medications")
                        .build());
            }
        }
    }
    //endregion

    /*************************
     * Controller subscribe to sync events that requires the views to be refreshed to reflect the new server state
     **/

    @Subscribe
    public void onSyncMedicationScanStatusChanged(final ScansSessionSyncEvent aEvent) {
        // Only the final progress value of 100 is acted on. Intermediate progress, failed syncs
        // and syncs for another person's local id are skipped.
        if (aEvent.mProgress == 100) {
            if (CareDroidException.isSuccess(aEvent.mResult) && aEvent.mLocalId == ModuleUri.getPersonId(getUri())) {
                reloadMedicationScansStatus();
            }
        }
    }


    // -------------------------------------------------------------------------------
    //region BaseCardFragment
    // -------------------------------------------------------------------------------
    @Override
    public void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        mSettings = (MedicationLocalSettings) SharedHelpers.getModuleSettingsByName("medications");
        // Built once here with getUri() and Content.get(); every later reload reuses this same
        // loader and its mNeedToShowCard field.
        mCardStateLoader = new CardStateLoader(getUri(), Content.get());
    }
    //endregion

    //-------------------------------------------------------------------------------
    //region Overrides
    //-------------------------------------------------------------------------------

    //-------------------------------------------------------------------------------
    @Override
    public void onSegmentPeopleLoaded(final Person aSelectedPerson) {
        mSelectedPerson = aSelectedPerson;
        reloadMedicationScansStatus();
    }
    //endregion

    //-------------------------------------------------------------------------------
    //region BaseCardFragment
    //-------------------------------------------------------------------------------
    @Override
    public int getCardLayout() {
        return R.layout.medication_card_scan_promote;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }
    //endregion
}
