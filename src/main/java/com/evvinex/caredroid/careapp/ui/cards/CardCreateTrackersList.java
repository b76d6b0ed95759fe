/*
 * Dashboard card inviting the user to add trackers, attached only when the person in its URI has
 * no stored, non-deleted samples. The lifecycle order matches the medications card: the query is
 * prepared in onCreate, the loader is started in onActivityCreated and destroyed in onDestroyView,
 * and onLoadFinished attaches or detaches the card from the raw row list. A complete, successful
 * medications sync restarts the loader, and taps log an analytics event and open the tracking
 * module.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CardCreateTrackersList extends CardFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public static final String TAG = CardCreateTrackersList.class.getCanonicalName();

    private static final int TRACKERS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "create.trackers.list.loader");

    /**
     * Prepared in onCreate and reused for each loader creation, so it must exist before the loader
     * is initialised in onActivityCreated.
     */
    private PreparedQuery<Sample> mSampleListQuery;

    public static CardCreateTrackersList newInstance(Uri uri) {
        return CardFragment.setupInstance(new CardCreateTrackersList(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSampleListQuery = buildSampleListQuery(Content.get(), getUri());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getLoaderManager().initLoader(TRACKERS_LIST_LOADER_ID, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(TRACKERS_LIST_LOADER_ID);
        super.onDestroyView();
    }

    @OnClick
    public void onAddTrackersClickAsked() {
        Analytics.builder().widgetTapped().dashboard().widgetType("Trackers").widgetState("Add trackers").trackEvent();

        mCallback.onModuleActionAsked(ModuleUri.performActionView().withSource("Dashboard").forPerson(getUri()).on("tracking").build());
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> processed = null;

        if (TRACKERS_LIST_LOADER_ID == id) {
            // No post processor is given here, so onLoadFinished reads the plain row list through
            // getRaw.
            processed = Content.get().getBaseDao(Sample.class).getSessionListLoader(getActivity(), mSampleListQuery, true);
        }

        return processed;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        // Results are used only for this loader's id, while the card is attached and with non-null
        // data.
        if (TRACKERS_LIST_LOADER_ID == loader.getId() && isAttached() && data != null) {
            final List<Sample> samples = (List<Sample>) data.getRaw();

            // An empty list attaches the card; one or more samples, or a null list, detach it.
            if (samples != null && samples.size() == 0) {
                attachSelf();
            } else {
                detachSelf();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    /**
     * Reloads the list when a medications sync finished successfully.
     * @param event The sync event.
     */
    @Subscribe
    public void onSyncMedicationsChanged(MedicationsSyncEvent event) {
        // Unlike the medications card, this check has no person filter, so a successful, complete
        // sync for any person triggers a reload.
        if (event.mProgress == 100) {
            if (CareDroidException.isSuccess(event.mResult)) {
                if (ensureView()) {
                    // Skips the restart when the loader has already been reset.
                    if (!getLoaderManager().getLoader(TRACKERS_LIST_LOADER_ID).isReset()) {
                        getLoaderManager().restartLoader(TRACKERS_LIST_LOADER_ID, null, this);
                    }
                }
            }
        }
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_create_trackers_list;
    }

    private static PreparedQuery<Sample> buildSampleListQuery(Content pContent, Uri pUri) {
        PreparedQuery<Sample> samplePreparedQuery;

        try {
            final SampleDao sampleDao = (SampleDao) pContent.getBaseDao(Sample.class);
            QueryBuilder<Sample, Long> queryBuilder = sampleDao.queryBuilder();
            // Only this person's samples not marked deleted are counted.
            queryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(pUri)).and().eq("is_deleted", false);
            samplePreparedQuery = queryBuilder.prepare();
        } catch (Exception pE) {
            // Turns a query-building failure into a RuntimeException, so onCreate fails instead of
            // leaving the query unset.
            throw new RuntimeException(pE);
        }

        return samplePreparedQuery;
    }
}
