/*
 * Dashboard card that invites adding medications for the person in its URI, and stays attached
 * only while that person has no stored medications and no medication scan message. onCreate
 * prepares the query, onActivityCreated starts the loader and onDestroyView destroys it. The
 * loader runs the query and hands its rows to postQueryProcessor, which adds the person's scan
 * status read from a metadata row. onLoadFinished uses that combined result to attach or detach
 * the card. Sync and scan-transfer events from the bus restart the loader so the decision is
 * recomputed, and taps log an analytics event and open the medications module.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.events.content.ScanSessionTransferEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSession;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CardCreateMedsList extends CardFragment implements LoaderManager.LoaderCallbacks<LoaderResult>, LoaderResult.PostLoaderProcessor<List<Medication>> {

    public static final String TAG = CardCreateMedsList.class.getCanonicalName();

    /**
     * Loader id built from TAG and a fixed key; onCreateLoader and onLoadFinished compare against
     * it so callbacks for any other id are ignored.
     */
    private static final int MEDICATIONS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "medications.list.loader");

    /**
     * Built once in onCreate and reused by every loader creation, so it must exist before
     * onActivityCreated initialises the loader.
     */
    private PreparedQuery<Medication> mMedicationsListQuery;

    public static CardCreateMedsList newInstance(Uri uri) {
        return CardFragment.setupInstance(new CardCreateMedsList(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMedicationsListQuery = buildMedicationsListQuery(Content.get(), getUri());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initLoader reuses a live loader with this id if one exists, and otherwise calls
        // onCreateLoader below.
        getLoaderManager().initLoader(MEDICATIONS_LIST_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Destroying the loader together with the view stops results arriving for a fragment
        // without views; restartLoader checks isReset before restarting.
        getLoaderManager().destroyLoader(MEDICATIONS_LIST_LOADER_ID);
        super.onDestroyView();
    }

    @OnClick
    public void onAddMedicationClickAsked() {
        Analytics.builder().widgetTapped().dashboard().widgetType("Medications").widgetState("Add meds").trackEvent();
        // Opens the medications module for this card's person, with Dashboard recorded as the
        // source.
        mCallback.onModuleActionAsked(ModuleUri.performActionView().withSource("Dashboard").forPerson(getUri()).on("medications").build());
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;
        if (MEDICATIONS_LIST_LOADER_ID == id) {
            // Passing this as the post processor makes each result carry the QueryResult from
            // postQueryProcessor, which onLoadFinished reads back through getPostProcessResult.
            loader = Content.get().getBaseDao(Medication.class).getSessionListLoader(getActivity(), mMedicationsListQuery, true, this);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (MEDICATIONS_LIST_LOADER_ID == loader.getId()) {
            QueryResult queryResult = (QueryResult) result.getPostProcessResult();

            if (isAttached()) {
                // Attaches only when both checks agree: zero medication rows and both scan
                // messages empty gives attach, while one medication row, or zero rows with a
                // non-empty temporary message, gives detach.
                if (queryResult.noMeds() && !queryResult.scanInProgress()) {
                    attachSelf();
                } else {
                    detachSelf();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    @Override
    public QueryResult postQueryProcessor(LoaderResult<List<Medication>> input) {
        // Starts with a default Status, so a missing metadata row or a failed lookup still leaves
        // a non-null status for scanInProgress.
        QueryResult queryResult = new QueryResult();
        try {
            MetadataDao metadataDao = (MetadataDao) Content.get().getBaseDao(Metadata.class);
            QueryBuilder<Metadata, Long> builder = metadataDao.queryBuilder();
            // A single metadata row of this type holds the serialized scan status for every
            // person; queryForFirst returns null when no such row exists.
            builder.where().eq("type", "medication_scans_status");
            Metadata medicationScansMetadata = metadataDao.queryForFirst(builder.prepare());

            if (medicationScansMetadata != null) {
                ScansSession.BelovedsScanStatus status = ScansSession.BelovedsScanStatus.deserialize(medicationScansMetadata.getValue());

                if (status != null) {
                    // The status is keyed by the id of the person record looked up from the URI's
                    // person id.
                    queryResult.mScanStatus = status.get(OrmLiteUtils.queryPersonById(ModuleUri.getPersonId(getUri())).getId());
                }
            }
        } catch (Exception e) {
            // Any failure here is reported but does not abort the load, so the card can still
            // decide from the medication list alone.
            CareDroidBugReport.report(TAG, "Failed to retrieve Metadata", e);
        }

        // Assigned after the try so the list is present even when reading the metadata failed.
        queryResult.mMedicationList = input.mRaw;
        return queryResult;
    }

    /**
     * Reloads the list when a medication scan session's transfer state changes.
     * @param event The state change event.
     */
    @Subscribe
    public void onScanSessionTransferStateChanged(ScanSessionTransferEvent event) {
        if (ensureView()) {
            if (event.mScanSession.getType() == ScanSession.Type.MEDICATION_SCAN
                    && (event.mState != 2 || event.mState != 4)) {
                restartLoader();
            }
        }
    }

    /**
     * Reloads the list when the scan session sync of this person finished successfully.
     * @param event The sync event.
     */
    @Subscribe
    public void onSyncMedicationScanStatusChanged(ScansSessionSyncEvent event) {
        if (ensureView()) {
            // Reloads only once the sync is complete, successful and for this card's person; other
            // persons' events are ignored.
            if (event.mProgress == 100) {
                if (CareDroidException.isSuccess(event.mResult)) {
                    if (event.mLocalId == ModuleUri.getPersonId(getUri())) {
                        restartLoader();
                    }
                }
            }
        }
    }

    /**
     * Reloads the list when the medications sync of this person finished successfully.
     * @param event The sync event.
     */
    @Subscribe
    public void onSyncMedicationsChanged(MedicationsSyncEvent event) {
        if (ensureView()) {
            if (event.mProgress == 100) {
                if (CareDroidException.isSuccess(event.mResult)) {
                    if (event.mLocalId == ModuleUri.getPersonId(getUri())) {
                        restartLoader();
                    }
                }
            }
        }
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_create_meds_list;
    }

    private static PreparedQuery<Medication> buildMedicationsListQuery(Content pContent, Uri pUri) {
        PreparedQuery<Medication> medicationPreparedQuery;

        try {
            final MedicationDao medicationDao = (MedicationDao) pContent.getBaseDao(Medication.class);
            QueryBuilder<Medication, Long> queryBuilder = medicationDao.queryBuilder();
            // Only this person's medications not marked deleted are loaded, so noMeds counts
            // exactly these rows.
            queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(pUri)).and().eq("is_deleted", false);
            medicationPreparedQuery = queryBuilder.prepare();
        } catch (Exception pE) {
            // Wrapping the failure as a RuntimeException makes onCreate fail instead of leaving
            // the query unset.
            throw new RuntimeException(pE);
        }

        return medicationPreparedQuery;
    }

    private void restartLoader() {
        if (ensureView()) {
            // Restarts only while the loader has not been reset; restartLoader drops the current
            // load and calls onCreateLoader again.
            if (!getLoaderManager().getLoader(MEDICATIONS_LIST_LOADER_ID).isReset()) {
                getLoaderManager().restartLoader(MEDICATIONS_LIST_LOADER_ID, null, this);
            }
        }
    }

    /**
     * Result of postQueryProcessor combining the loaded medication rows with the person's scan
     * status.
     */
    private static final class QueryResult {

        List<Medication> mMedicationList;

        ScansSession.Status mScanStatus = new ScansSession.Status();

        private boolean noMeds() {
            // A null list counts as not empty, so the card detaches when no rows were delivered.
            return mMedicationList != null && mMedicationList.size() == 0;
        }

        private boolean scanInProgress() {
            // True when either message has text; with both temporary and persistent messages null
            // or empty, no scan is considered in progress.
            return mScanStatus != null
                    && mScanStatus.mMessage != null
                    && !(TextUtils.isEmpty(mScanStatus.mMessage.mTemporary) && TextUtils.isEmpty(mScanStatus.mMessage.mPersistent));
        }
    }
}
