/*
 * Shows one day's adherence events in a list and keeps two swipe-to-refresh layouts, one around
 * the list and one around the empty state, in step with the app's sync. newInstance stores the
 * person URI and the day in the arguments. onCreateView reads the day back, wires the list and
 * builds the single-day query, so it must run before getLoader, which reads that query.
 * onLoadFinished picks the empty-state texts and image. A swipe asks the parent to sync, and sync
 * events from the Otto bus switch both refresh indicators on and off.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.events.sync.AdherenceEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.utils.AdherenceUtils;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

import org.joda.time.LocalDate;

/**
 * Shows the adherence events of a single day in a list. The list starts at an offset given by the parent fragment.
 */
public class DayScheduleFragment extends BaseProgressCollectionFragment implements SwipeRefreshLayout.OnRefreshListener {

    // ================================================================================================================
    // STATIC
    // ================================================================================================================

    public static final String TAG = DayScheduleFragment.class.getCanonicalName();
    /**
     * Argument key for the Calendar of the shown day, written by newInstance and read in
     * onCreateView.
     */
    private static final String KEY_DAY = Authorities.createKeyConst(TAG, "day");
    /**
     * onLoadFinished compares the finished loader's id with this value, so the empty-state logic
     * runs only for this fragment's loader.
     */
    public static final int ADHERENCE_EVENTS_LOADER_ID = Authorities.createLoaderId(TAG, "adherenceEvents");

    // ================================================================================================================
    // MEMBERS
    // ================================================================================================================

    ListView mAdherenceList;

    /**
     * Wraps the list. Every code path that changes its refreshing state changes
     * mEmptyStateSwipeRefreshLayout as well, except sync start, which only turns the empty-state
     * indicator on while that layout is visible.
     */
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    /**
     * Wraps the empty state. onLoadFinished makes it visible only when the loaded collection is
     * empty.
     */
    SwipeRefreshLayoutExt mEmptyStateSwipeRefreshLayout;

    /**
     * The three empty-state views below are filled only in onLoadFinished, and only when the
     * collection is empty.
     */
    TextView mEmptyTitle;

    TextView mEmptyDescription;

    ImageView mEmptyImage;

    /**
     * No-op default so that callback calls are harmless until onCreate replaces it with the parent
     * fragment.
     */
    DayScheduleCallback mCallback = DayScheduleCallback.FALLBACK;
    /**
     * Set in onCreateView. It drives the query, the scroll callbacks, the past-day empty state and
     * the adapter's current-day flag.
     */
    Calendar mDay;

    /**
     * Built in onCreateView once mDay is known, and passed to the loader in getLoader.
     */
    private PreparedQuery<AdherenceEvent> mAdherenceEventsQuery;

    // ================================================================================================================
    // CONSTRUCTORS
    // ================================================================================================================

    public static DayScheduleFragment newInstance(Uri activityUri, Calendar date) {
        // Putting the values in the arguments Bundle lets them survive the fragment being
        // recreated. The Calendar goes in as a Serializable and is cast back in onCreateView.
        final DayScheduleFragment fragment = new DayScheduleFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, activityUri);
        args.putSerializable(KEY_DAY, date);
        fragment.setArguments(args);
        return fragment;
    }

    // ================================================================================================================
    // LIFECYCLE
    // ================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Fragment parent = getParentFragment();
        // The parent fragment must implement DayScheduleCallback, or this cast throws
        // ClassCastException. From here on every callback call goes to the parent instead of
        // FALLBACK.
        mCallback = (DayScheduleCallback) parent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the view fields used below. The unbinder is released in onDestroyView.
        mUnbinder = ButterKnife.bind(this, layout);
        mDay = (Calendar) getArguments().getSerializable(KEY_DAY);

        // The list of occurrences starts at the offset given by the parent. A footer space keeps some room below
        // the last item.
        final Space headerSpace = new Space(getActivity());
        // The header height in pixels comes from the parent, so the first item starts below
        // whatever the parent draws over the list.
        final int emptySpaceHeight = mCallback.getEmptySpaceHeight();
        headerSpace.setMinimumHeight(emptySpaceHeight);

        // Add the footer of the adherence list
        final int contentPadding = (int) getResources().getDimension(R.dimen.card_margin);
        final Space footerSpace = new Space(getActivity());
        footerSpace.setMinimumHeight(contentPadding);

        // Tell the swipe to refresh to also redraw at the correct height
        mSwipeRefreshLayout.applyProgressViewOffset(emptySpaceHeight + contentPadding);
        mEmptyStateSwipeRefreshLayout.applyProgressViewOffset(emptySpaceHeight + contentPadding);

        // Reflect a sync that may already be running
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // Covers a sync that started before this view existed. onSyncChanged ignores events while
        // there is no view, so those events could not have set the indicators.
        mEmptyStateSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEmptyStateSwipeRefreshLayout.setOnRefreshListener(this);

        // Attach the header and footer spaces and the list listeners
        mAdherenceList.addHeaderView(headerSpace, null, false);
        mAdherenceList.addFooterView(footerSpace);
        mAdherenceList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The day is passed along so that the parent can tell which day's list is
                // scrolling.
                mCallback.onAdherenceListScrollStateChanged(mDay, view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mCallback.onAdherenceListScroll(mDay, view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mAdherenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List positions count the header, so the adapter index is shifted back. With one
                // header, a tap on position 1 reads item 0.
                final AdherenceEvent clickedItem = ((DayScheduleAdapter) mAdapter)
                                .getItem(position - mAdherenceList.getHeaderViewsCount());
                final String occurrenceTs = clickedItem.mTimestamp;
                // Asks the parent to open the edit action for the tapped occurrence, identified by
                // its timestamp, time zone and local id under this person's URI.
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                                .withAdherenceTimestamp(occurrenceTs)
                                .withAdherenceTimezone(clickedItem.mTimeZone)
                                .forPerson(getUri())
                                .on("adherence")
                                .withId(clickedItem.getLocalId())
                                .build());
            }
        });

        mAdherenceEventsQuery = AdherenceUtils.buildAdherenceEventsSingleDayQuery(content(), getUri(), mDay);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The person id is parsed from this fragment's URI and handed to the base class.
        final long personId = ModuleUri.getPersonId(getUri());
        setWaitForLoadCollectionForPersonId(personId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView, after the base class has handled
        // its own view teardown.
        mUnbinder.unbind();
    }

    // ================================================================================================================
    // IMPLEMENTATIONS
    // ================================================================================================================

    // ================================
    // Abstract methods base
    // ================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_medications_day_schedule;
    }

    @Override
    protected int getContentType() {
        return 35;
    }

    @Override
    public int getLoaderId() {
        return ADHERENCE_EVENTS_LOADER_ID;
    }

    @Override
    protected Loader getLoader(int id, Bundle args) {
        // Loads the session list of adherence events for the query built in onCreateView. An
        // AdherenceEventPostProcessor for this person's URI is attached to the loader.
        return content().controllerFor(AdherenceEvent.class)
                        .getSessionListLoader(getBaseActivity(), mAdherenceEventsQuery, true,
                        new AdherenceEventPostProcessor(content(), getUri()));
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        super.onLoadFinished(loader, data);
        // The base class handles the result first. mCollectionCount is read only after that call.
        if (loader.getId() == getLoaderId()) {
            final boolean isEmptyState = mCollectionCount == 0;
            final boolean hasNetwork = NetworkController.getInstance().isOnline();

            mEmptyStateSwipeRefreshLayout.setVisibility(isEmptyState ? View.VISIBLE : View.GONE);
            if (isEmptyState) {
                // The Calendar instant is turned into a Joda LocalDate in the default time zone
                // before the past-day check.
                final boolean isPastDay = DateUtils.isPast(new LocalDate(mDay.getTimeInMillis()));

                // Three cases. Offline always shows the no-network state. Online with a past day
                // shows no history. Online with today or a future day shows no schedule. For
                // example, an empty yesterday while online gets the no-history title, description
                // and image.
                mEmptyTitle.setText(hasNetwork ? isPastDay ? R.string.adherence_day_empty_no_history_title
                                : R.string.adherence_day_no_schedule_title
                                : R.string.adherence_day_empty_no_network_title);
                mEmptyDescription.setText(hasNetwork ? isPastDay ? R.string.adherence_day_empty_no_history_description
                                : R.string.adherence_day_no_schedule_description
                                : R.string.adherence_day_empty_no_network_description);
                mEmptyImage.setImageResource(hasNetwork ? (isPastDay ? R.drawable.no_history_empty_state
                                : R.drawable.no_schedule_empty_state) : R.drawable.no_network_empty_state);
            }
        }
    }

    // ================================
    // BaseProgressCollectionFragment
    // ================================

    @Override
    public AdapterExt getAdapter() {
        // The adapter is told whether the shown day is today. It also gets the callback and the
        // person URI.
        final boolean isCurrentDay = DateUtils.isToday(mDay.getTimeInMillis());
        return new DayScheduleAdapter(getActivity(), getUri(), mCallback, isCurrentDay);
    }

    @Override
    public AdapterView getAdapterView() {
        return mAdherenceList;
    }

    // ================================
    // Refresh by swiping
    // ================================

    @Override
    public void onRefresh() {
        // Offline, both indicators stop at once and a no-internet toast is shown. In both branches
        // the sync request still goes to the parent afterwards.
        final boolean hasNetwork = NetworkController.getInstance().isOnline();
        if (!hasNetwork) {
            mSwipeRefreshLayout.setRefreshing(false);
            mEmptyStateSwipeRefreshLayout.setRefreshing(false);
            UiUtils.toastNoInternet(getActivity());
        } else {
            mSwipeRefreshLayout.setRefreshing(true);
            mEmptyStateSwipeRefreshLayout.setRefreshing(true);
        }
        requestSync();
    }

    private void requestSync() {
        // Sync is started by the parent, not by this fragment.
        mCallback.onSyncRequested();
    }

    // =================================================================================================================
    // SYNC
    // ===============================================================================================================

    @Subscribe
    public void onSyncAdherenceEventsChanged(AdherenceEventsSyncEvent event) {
        // Forwards the event's local id, result and progress to the base class's collection sync
        // handling.
        onSyncCollectionChange(event.getLocalId(), event.getResult(), event.getProgress());
    }

    @Override
    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        final View view = getView();
        // Bus events can arrive before the view is created or after it is destroyed, when there
        // are no layouts to update.
        if (view == null) {
            return;
        }
        // A running sync that has not failed starts the indicators at progress 0 and stops them
        // only at 100. Any other value, such as 50, leaves them as they are. A failed or stopped
        // sync always falls through and stops both.
        if (event.isRunning() && !event.isFailed()) {
            final int progress = event.mProgress;
            if (progress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
                // The empty-state indicator is only started while the empty state is actually
                // shown.
                final boolean isEmptyStateDisplayed = mEmptyStateSwipeRefreshLayout.getVisibility() == View.VISIBLE;
                if (isEmptyStateDisplayed) {
                    mEmptyStateSwipeRefreshLayout.setRefreshing(true);
                }
                return;
            }
            // Only a finished sync stops the refresh indicators
            if (progress != 100) {
                return;
            }
        }
        mSwipeRefreshLayout.setRefreshing(false);
        mEmptyStateSwipeRefreshLayout.setRefreshing(false);
    }


    // ================================================================================================================
    // CALLBACK
    // ================================================================================================================

    /**
     * Callback from a day schedule to its parent fragment: list scrolling, access to the pager and sync requests.
     */
    public interface DayScheduleCallback extends ModuleCallback {

        // ================================================================================================================
        // STATIC
        // ================================================================================================================

        public static final DayScheduleCallback FALLBACK = new DayScheduleCallback() {

            @Override
            public final void onAdherenceListScrollStateChanged(Calendar day, AbsListView absListView, int scrollState) {
            }

            @Override
            public final void onAdherenceListScroll(Calendar day, AbsListView absListView, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
            }

            @Override
            public final int getEmptySpaceHeight() {
                // With no parent, the header spacer and the progress offset get no extra height.
                return 0;
            }

            @Override
            public final ViewPager getViewPager() {
                return null;
            }

            @Override
            public final void onSyncRequested() {
            }

            @Override
            public final void onModuleActionAsked(Uri actionUri) {
            }
        };

        // ================================================================================================================
        // METHODS
        // ================================================================================================================

        // ================================
        // Scroll interaction
        // ================================

        void onAdherenceListScrollStateChanged(Calendar day, AbsListView absListView, int scrollState);

        /**
         * Called for every scroll of a day's list, with the same day the fragment shows.
         */
        void onAdherenceListScroll(Calendar day, AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                        int totalItemCount);

        /**
         * Height in pixels of the list's header spacer, which also sets the base of both refresh
         * indicators' offset. onCreateView reads it once.
         */
        int getEmptySpaceHeight();

        ViewPager getViewPager();

        // ================================
        // Sync
        // ================================

        void onSyncRequested();
    }
}
