/*
 * Dashboard card showing up to three of the person's tracker types, each with its latest sample,
 * plus an empty placeholder slot when fewer than three exist. onCreate builds a grouped, limited
 * query and afterwards narrows the kept builder to select only ids, and postQueryProcessor uses
 * that builder to bind measurements to the loaded rows. onLoadFinished fills a row of equally
 * weighted items, or detaches the card when nothing is found. Each item view carries its
 * TrackerItem as a tag, so onClick opens that tracker's viewer, or the tracking list for the
 * placeholder. A successful medications sync restarts the loader.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.CardFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.SampleUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CardRecentTrackers extends CardFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<LoaderResult>, LoaderResult.PostLoaderProcessor<List<Sample>> {

    public static final String TAG = CardRecentTrackers.class.getCanonicalName();

    /**
     * Serves both as the query's row limit and as the divisor for each item's layout weight.
     */
    private static final int MOST_RECENT_TRACKERS_LIST_COUNT = 3;

    private static final int TRACKERS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "create.trackers.list.loader");

    /**
     * Set in onCreateView and used by getTrackerItemView, so items can only be built once the view
     * exists.
     */
    private LayoutInflater mInflater;

    /**
     * Shared between buildMostRecentTrackersListQuery and postQueryProcessor; once the query is
     * prepared it selects only the _id column.
     */
    protected QueryBuilder<Sample, Long> mQuery;

    private PreparedQuery<Sample> mPreparedQuery;

    @BindView(R.id.card_recent_trackers_header_root)
    View mTrackersHeaderRoot;

    @BindView(R.id.card_recent_trackers_container)
    LinearLayout mTrackersContainer;

    public static CardRecentTrackers newInstance(Uri uri) {
        return CardFragment.setupInstance(new CardRecentTrackers(), uri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreparedQuery = buildMostRecentTrackersListQuery(Content.get(), getUri());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mInflater = CareDroidTheme.from(getContext());

        return view;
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

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader<LoaderResult> loader = null;

        if (TRACKERS_LIST_LOADER_ID == id) {
            loader = Content.get().getBaseDao(Sample.class).getSessionListLoader(getActivity(), mPreparedQuery, true, this);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        if (TRACKERS_LIST_LOADER_ID == loader.getId() && isAttached() && data != null) {
            final List<Sample> recentTrackers = (List<Sample>) data.getRaw();
            // The item views are rebuilt before attachSelf, so the card appears with current
            // content; an empty or null list detaches it.
            if (recentTrackers != null && recentTrackers.size() > 0) {
                refreshUi(recentTrackers);
                attachSelf();
            } else {
                detachSelf();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
    }

    @OnClick
    public void onTrackersSeeAllClickAsked() {
        Analytics.builder().widgetTapped().dashboard().widgetType("Trackers").widgetState("View tracker list").trackEvent();

        mCallback.onModuleActionAsked(ModuleUri.performActionView().withSource("Dashboard").forPerson(getUri()).on("tracking").build());
    }

    @Override
    public void onClick(View v) {
        // The tag is set on each item root in getTrackerItemView, so it is present for every view
        // that has this listener.
        final TrackerItem trackerItem = (TrackerItem) v.getTag(R.id.list_item_value);

        Analytics.builder().widgetTapped().dashboard().widgetType("Trackers").widgetState("View tracker").trackEvent();

        if (!trackerItem.mEmpty) {
            // A real item opens the viewer for its sample's type; the placeholder opens the
            // tracking list instead.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().withSource("Dashboard").forPerson(getUri()).on("tracking").withId(trackerItem.mSample.getType()).build());
        } else {
            mCallback.onModuleActionAsked(ModuleUri.performActionView().withSource("Dashboard").forPerson(getUri()).on("tracking").build());
        }
    }

    private void refreshUi(List<Sample> data) {
        // Clears the old items first, so repeated loads do not stack rows.
        mTrackersContainer.removeAllViews();

        for (Sample sample : data) {
            mTrackersContainer.addView(getTrackerItemView(new TrackerItem(sample)));
        }

        // Pads with one placeholder: two samples give two items plus one empty slot, three samples
        // give three items and no placeholder.
        if (data.size() < MOST_RECENT_TRACKERS_LIST_COUNT) {
            mTrackersContainer.addView(getTrackerItemView(new TrackerItem(null, true)));
        }
    }

    /**
     * Reloads the list when a medications sync finished successfully.
     * @param event The sync event.
     */
    @Subscribe
    public void onSyncMedicationsChanged(MedicationsSyncEvent event) {
        if (event.mProgress == 100) {
            if (CareDroidException.isSuccess(event.mResult)) {
                if (ensureView()) {
                    // Restarts only while the loader has not been reset, which covers the period
                    // after onDestroyView.
                    if (!getLoaderManager().getLoader(TRACKERS_LIST_LOADER_ID).isReset()) {
                        getLoaderManager().restartLoader(TRACKERS_LIST_LOADER_ID, null, this);
                    }
                }
            }
        }
    }

    @Override
    public Object postQueryProcessor(LoaderResult<List<Sample>> input) {
        List<Sample> samples;
        try {
            // Binds measurements through the id-only builder; on SQLException the error is
            // reported and an empty list is returned.
            samples = SampleUtils.bindMeasurements(mQuery, input.getRaw());
        } catch (SQLException e) {
            CareDroidBugReport.report(TAG, "Failed to bind samples measurements.", e);
            samples = new ArrayList<>();
        }
        return samples;
    }

    @Override
    public int getCardLayout() {
        return R.layout.card_recent_trackers;
    }

    private PreparedQuery<Sample> buildMostRecentTrackersListQuery(Content pContent, Uri pUri) {
        try {
            final SampleDao sampleDao = (SampleDao) pContent.getBaseDao(Sample.class);
            mQuery = sampleDao.queryBuilder();
            // Grouping by type keeps one row per tracker type, the newest of each (SQLite takes the
            // other columns from the row holding the MAX), ordered newest first and capped at three.
            mQuery.limit((long) MOST_RECENT_TRACKERS_LIST_COUNT)
                    .groupBy("type")
                    .having("MAX(timestamp)")
                    .orderBy("timestamp", false)
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(pUri))
                    .and()
                    .eq("is_deleted", false);
            mPreparedQuery = mQuery.prepare();
            // From here on mQuery, as used in postQueryProcessor, selects only the ids
            mQuery.selectColumns("_id");
        } catch (Exception pE) {
            throw new RuntimeException(pE);
        }

        return mPreparedQuery;
    }

    private View getTrackerItemView(TrackerItem trackerItem) {
        // Inflated without attaching to the container, since refreshUi adds the view itself.
        View view = mInflater.inflate(trackerItem.mEmpty ? R.layout.list_item_recent_tracker_empty : R.layout.list_item_recent_tracker, mTrackersContainer, false);

        ViewGroup root = (ViewGroup) view.findViewById(R.id.list_item_recent_tracker_root);
        TextView name = (TextView) view.findViewById(R.id.list_item_recent_tracker_name);
        TextView value = (TextView) view.findViewById(R.id.list_item_recent_tracker_value);
        TextView unit = (TextView) view.findViewById(R.id.list_item_recent_tracker_unit);

        LinearLayout.LayoutParams rootLayoutParams = (LinearLayout.LayoutParams) root.getLayoutParams();
        // Each item gets a third of the width: three items fill the row, while one sample plus the
        // placeholder fill two thirds.
        rootLayoutParams.weight = 1f / MOST_RECENT_TRACKERS_LIST_COUNT;
        rootLayoutParams.width = 0;
        rootLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        root.setLayoutParams(rootLayoutParams);

        if (!trackerItem.mEmpty) {
            name.setText(trackerItem.mTracker.getNameResId());
            List<MeasurementInfo> measurementInfos = trackerItem.mTracker.getInfoProvider().getMeasurementInfo(getResources(), trackerItem.mSample);
            // Only the first measurement is shown; with none, the value and unit views keep their
            // layout text.
            if (measurementInfos.size() > 0) {
                MeasurementInfo measurementInfo = measurementInfos.get(0);
                value.setText(measurementInfo.getValue());
                unit.setText(measurementInfo.getUnit());
            }
        }

        // The TrackerItem stored as a tag is read back in onClick to choose the destination.
        root.setTag(R.id.list_item_value, trackerItem);
        root.setOnClickListener(this);

        return view;
    }

    private static class TrackerItem {
        private Sample mSample;

        private Tracker mTracker;

        /**
         * True only for the placeholder, which has no sample and no tracker.
         */
        private boolean mEmpty;

        TrackerItem(Sample pSample) {
            this(pSample, false);
        }

        TrackerItem(Sample pSample, boolean pEmpty) {
            mSample = pSample;
            mEmpty = pEmpty;

            if (mSample != null) {
                // Resolves the tracker from the registry by sample type; the placeholder skips
                // this and keeps a null tracker.
                mTracker = TrackingRegistry.getInstance().getTracker(mSample.getType());
            }
        }
    }
}
