/*
 * Onboarding page that lists the flow person's favorite trackers, marks those that already have
 * non-deleted samples, and lets the user open a tracker's add screen, finish, or schedule a
 * one-shot reminder and leave the flow. The list is rebuilt from the tracking settings whenever
 * favorites change, and a loader over Sample rows then flags the trackers that have data. Each
 * flag change refreshes the title, the remind-later button and the next button, which is enabled
 * only once some tracker has data. Setup runs in a fixed order: onCreate fetches the settings,
 * onCreateView builds the adapter and list, and onViewCreated builds the query and starts the
 * loader. Teardown is split: onDestroyView drops the loader and the dialog callback, and onDetach
 * unregisters the settings callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.RemindLaterDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackHealthReminder;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.j256.ormlite.stmt.PreparedQuery;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import app.util.SharedHelpers;

public class OnboardingFlowTrackHealthSelectionFragment extends BaseOnboardingFlowPageFragment
        implements LoaderManager.LoaderCallbacks<LoaderResult>, ModuleLocalSettings.Callback,
        TrackerSelectionListener, RemindLaterDialogFragment.Callback {

    public static final String TAG = OnboardingFlowTrackHealthSelectionFragment.class.getCanonicalName();

    /**
     * onCreateLoader and onLoadFinished act only on this id, which is derived from TAG plus a
     * fixed key.
     */
    public static final int SAMPLE_LOADER_ID = Authorities.createLoaderId(TAG, "sampleLoaderId");

    /**
     * These three views are filled in by the binding class and set back to null by its unbind.
     */
    @BindView(R.id.module_onboarding_flow_track_health_selection_title)
    public TextView mTitle;
    @BindView(R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton)
    public TextView mRemindMeLater;
    @BindView(R.id.module_onboarding_flow_track_health_selection_buttons)
    public StaticListView mTrackersList;

    /**
     * Holds favorites and ordering per person and reports favorite changes through
     * onModuleLocalSettingsChanged; it is looked up in onCreate.
     */
    public TrackingLocalSettings mSettings;
    public Adapter               mTrackersSelectionAdapter;

    public RemindLaterDialogFragment mRemindLaterDialogFragment;

    /**
     * One entry per favorite tracker type, changed in place by the update methods and handed to
     * the adapter as the same list instance.
     */
    public List<TrackerSelectionItem> mTrackersSelectionItemList;

    /**
     * Must be built before initLoader, because onCreateLoader passes it to OrmliteLoader.
     */
    public PreparedQuery<Sample> mSamplesQuery;

// =================================================================================================== STATIC METHODS ===

    public static OnboardingFlowTrackHealthSelectionFragment newInstance(Uri flowUri) {
        return setupInstance(new OnboardingFlowTrackHealthSelectionFragment(), flowUri);
    }

    /**
     * Selects the non-deleted samples of the flow's current person; a SQLException is rethrown
     * unchecked, so lifecycle callers need no handling.
     */
    private PreparedQuery<Sample> buildSampleQuery() {
        try {
            return Content.get().getBaseDao(Sample.class).queryBuilder()
                          .where().eq("person_local_id", mOnboardingFlowCallback.getPerson().getLocalId())
                          .and().eq("is_deleted", false)
                          .prepare();
        } catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }
// ====================================================================================================== IMPLEMENTS ===

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // The next button follows isReady, so it enables only once at least one listed tracker has
        // data; refreshFlowPageUi re-reads this config after each flag change.
        return super.getFlowPageUiConfig().toBuilder()
                    .pagerBarVisible(true)
                    .lockLeft(false)
                    .lockRight(true)
                    .hideBottomButtons(false)
                    .prevButtonVisible(true)
                    .prevButtonEnabled(true)
                    .nextButtonEnabled(isReady())
                    .nextButtonResId(R.string.pods_wizard_done)
                    .build();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the settings registered as "tracking" to be a TrackingLocalSettings,
        // otherwise this throws ClassCastException.
        mSettings = (TrackingLocalSettings) SharedHelpers.getModuleSettingsByName("tracking");
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == SAMPLE_LOADER_ID) {
            return OrmliteLoader.createLoader(getActivity(), Sample.class, mSamplesQuery);
        }
        // Any other loader id yields no loader.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The adapter and item list must exist before updateTrackersSelectionList, which fills the
        // list and hands it to the adapter.
        mTrackersSelectionAdapter = new Adapter(getContext(), this);
        mTrackersSelectionItemList = new ArrayList<>(3);


        // Registered for each created view, but removed only in onDetach.
        mSettings.registerCallback(this);
        mTrackersList.setAdapter(mTrackersSelectionAdapter);
        updateTrackersSelectionList();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query is rebuilt for each view, so a later initLoader reads the current person.
        mSamplesQuery = buildSampleQuery();
        getLoaderManager().initLoader(SAMPLE_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the dialog so a dialog that outlives this view does not call back into a
        // destroyed view.
        if (mRemindLaterDialogFragment != null) {
            mRemindLaterDialogFragment.setCallback(null);
        }
        LoaderManager loaderManager = getLoaderManager();
        // Destroying the loader here lets the next onViewCreated create a fresh one with the
        // rebuilt query.
        loaderManager.destroyLoader(SAMPLE_LOADER_ID);
    }

    @Override
    public void onDetach() {
        // Null when onCreate never ran, so the unregister is skipped.
        if (mSettings != null) {
            mSettings.unregisterCallback(this);
        }
        super.onDetach();
    }

    @Override
    public void onModuleLocalSettingsChanged(String key) {
        // Only favorite changes matter: the list is reconciled first, then the samples are
        // reloaded so that newly added entries can be flagged.
        if (TextUtils.equals(key, TrackingLocalSettings.KEY_FAVORITE_TRACKERS_CHANGED)) {
            updateTrackersSelectionList();
            reloadSampleData();
        }
    }

    @Override
    public void onNextPageAsked() {
        // The event is sent before leaving, while the item list is still available.
        trackTrackerListItems("Done");
        mOnboardingFlowCallback.exitFlow();
    }

    @OnClick(R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton)
    public void onRemindMeLaterBtonClickAsked() {
        mRemindLaterDialogFragment = RemindLaterDialogFragment.newInstance(
                R.string.module_onboarding_flow_track_dialog_remind_me_later_title,
                R.string.module_onboarding_flow_track_health_dialog_remind_me_later_description,
                R.string.module_onboarding_flow_track_dialog_remind_me_later_cta,
                RemindLaterDialogFragment.DEFAULT_TIME_8PM);
        mRemindLaterDialogFragment.setCallback(this);
        mRemindLaterDialogFragment.show(getChildFragmentManager(), RemindLaterDialogFragment.TAG);
    }

    @Override
    public void onRemindMeLaterDoneClickAsked(LocalTime time) {
        // Logs a time change only when the chosen time differs from the 8 PM default.
        if (RemindLaterDialogFragment.DEFAULT_TIME_8PM.compareTo(time) != 0) {
            Analytics.builder()
                     .onboardingAction().page("Reminder").action("Changed time")
                     .customProperty("Time", DateUtils.get24Hr(time))
                     .trackEvent();
        }
        trackTrackerListItems("Remind me later");

        // Only hours are compared, so at 21:15 with 20:00 chosen, 21 >= 20 gives now plus 24
        // hours. At 09:00 with 20:00 chosen, 9 < 20 gives today. At 20:30 with 20:00 chosen, the
        // equal hours also give tomorrow.
        LocalTime localTimeNow = LocalTime.now();
        DateTime dateTimeNow = DateTime.now();
        // Check if time triggers today or tomorrow
        DateTime requestedTime = localTimeNow.getHourOfDay() >= time.getHourOfDay()
                ? dateTimeNow.plusHours(24)
                : dateTimeNow;
        // The reminder is registered with the one-shot manager before the alert manager schedules
        // that reminder class, and only then does the flow exit.
        OneShotLocalAlertManager.getInstance().add(TrackHealthReminder.class,
                CustomReminder.createLocalOneShotAt(
                        mOnboardingFlowCallback.getPerson().getId(),
                        DateUtils.get24Hr(time),
                        requestedTime));
        AlertManager.get().schedule(TrackHealthReminder.class);
        mOnboardingFlowCallback.exitFlow();
    }

    @Override
    public void onRemindMeLaterDismissed() {
        // nothing to do
    }

    @Override
    public void onTrackerSelectionClickAsked(Tracker tracker) {
        // Opens the tracking module's add action for this tracker type, from the "Onboarding"
        // source and for the flow person. The tracker type doubles as the default-reminder
        // parameter, and reminder setup is silent.
        mModuleCallback.onModuleActionAsked(
                ModuleUri.performActionAdd().withSource("Onboarding")
                         .withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, tracker.getType())
                         .withParcelableArgument(TrackingEditFragment.KEY_PARAMETERS,
                                 new TrackingEditFragment.Parameters.Builder()
                                         .silentReminderSetup(true)
                                         .build())
                         .forPerson(mOnboardingFlowCallback.getPerson().getLocalId())
                         .on("tracking").withId(tracker.getType())
                         .build()
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_track_health_selection;
    }

// ========================================================================================================= METHODS ===

    private int getEnteredTrackerListCount() {
        // Counts the entries flagged as having data; isReady, the remind-later visibility and
        // analytics all rely on this count.
        int count = 0;
        for (TrackerSelectionItem item : mTrackersSelectionItemList) {
            if (item.mDataAvailable) {
                count++;
            }
        }
        return count;
    }

    /**
     * For listed types "weight" and "sleep" this yields "weight, sleep". A null entry adds no
     * type, but a separator is still added if more entries follow.
     */
    private String getFormattedSelectedTrackerListTypes() {
        StringBuilder trackerTitles = new StringBuilder();
        Iterator<TrackerSelectionItem> iterator = mTrackersSelectionItemList.iterator();
        while (iterator.hasNext()) {
            TrackerSelectionItem trackerSelectionItem = iterator.next();
            if (trackerSelectionItem != null) {
                trackerTitles.append(trackerSelectionItem.mTracker.getType());
            }
            if (iterator.hasNext()) {
                trackerTitles.append(", ");
            }
        }
        return trackerTitles.toString();
    }

    /**
     * Every listed entry is a favorite, so the selected count is the full list size.
     */
    private int getSelectedTrackerListCount() {
        return mTrackersSelectionItemList.size();
    }

    /**
     * Returns null when no entry has the type; if several do, the last match wins.
     */
    private TrackerSelectionItem getTrackerSelectionItem(String type) {
        TrackerSelectionItem selected = null;
        for (TrackerSelectionItem item : mTrackersSelectionItemList) {
            if (TextUtils.equals(item.mTracker.getType(), type)) {
                selected = item;
            }
        }
        return selected;
    }

    private boolean isReady() {
        return getEnteredTrackerListCount() > 0;
    }

    /**
     * Restarts only a loader that exists and is not reset, meaning one started by onViewCreated.
     * Before that, a favorite change just rebuilds the list.
     */
    private void reloadSampleData() {
        LoaderManager loaderManager = getLoaderManager();
        Loader<LoaderResult> loader = loaderManager.getLoader(SAMPLE_LOADER_ID);
        if ((loader != null) && !loader.isReset()) {
            loaderManager.restartLoader(SAMPLE_LOADER_ID, null, this);
        }
    }

    private void trackTrackerListItems(String action) {
        Analytics.builder()
                 .onboardingAction().page("Tracker setup").action(action)
                 .customProperty("Trackers selected", getSelectedTrackerListCount())
                 .customProperty("Trackers entered", getEnteredTrackerListCount())
                 .customProperty("Trackers", getFormattedSelectedTrackerListTypes())
                 .trackEvent();
    }

    /**
     * Reconciles the list with the favorites: missing favorites are added with no data,
     * non-favorites are removed, and existing entries keep their data flag. A non-favorite that is
     * not listed makes getTrackerSelectionItem return null, so nothing is removed.
     */
    private void updateTrackersSelectionList() {
        long personLocalId = mOnboardingFlowCallback.getPerson().getLocalId();
        List<Tracker> allTrackers = TrackingRegistry.getInstance().getAllTrackers();
        for (Tracker tracker : allTrackers) {
            if (mSettings.isFavorite(tracker.getType(), personLocalId)) {
                TrackerSelectionItem item = getTrackerSelectionItem(tracker.getType());
                if (item == null) {
                    mTrackersSelectionItemList.add(new TrackerSelectionItem(tracker.getNameResId(), tracker, false));
                }
            } else {
                mTrackersSelectionItemList.remove(getTrackerSelectionItem(tracker.getType()));
            }
        }

        // The reverse mapping gives each tracker type its position in the person's ordering, and
        // entries are sorted by those positions.
        final Map<String, Integer> reverseMapping =
                mSettings.getOrdering(personLocalId).getReverseMapping();
        Collections.sort(mTrackersSelectionItemList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                TrackerSelectionItem lhsItem = (TrackerSelectionItem) lhs;
                TrackerSelectionItem rhsItem = (TrackerSelectionItem) rhs;
                return TrackingLocalSettings.TrackerOrdering.compareIntegers(
                        reverseMapping.get(lhsItem.mTracker.getType()),
                        reverseMapping.get(rhsItem.mTracker.getType()));
            }
        });
        // The adapter receives the same list object that later flag updates change in place.
        mTrackersSelectionAdapter.setData(mTrackersSelectionItemList);
    }

    private void updateTrackersSelectionState(Tracker tracker, boolean isSelected) {
        int trackerListItemCount = mTrackersSelectionItemList.size();
        // Every entry whose type matches the tracker gets the flag, and the adapter is then told
        // to redraw.
        for (int i = 0; i < trackerListItemCount; i++) {
            TrackerSelectionItem item = mTrackersSelectionItemList.get(i);
            if (TextUtils.equals(tracker.getType(), item.mTracker.getType())) {
                item.mDataAvailable = isSelected;
            }
        }
        mTrackersSelectionAdapter.notifyDataSetChanged();

        // Three listed and two with data keeps the button visible, while three and three hides it.
        // An empty list gives 0 == 0 and also hides it.
        mRemindMeLater.setVisibility(getSelectedTrackerListCount() == getEnteredTrackerListCount()
                ? View.GONE
                : View.VISIBLE);
        mTitle.setText(isReady()
                ? getString(R.string.module_onboarding_flow_track_health_selection_title_ready)
                : getString(R.string.module_onboarding_flow_track_health_selection_title));
        // Re-applies getFlowPageUiConfig so the next button tracks isReady.
        refreshFlowPageUi();
    }

// ============================================================================================ LOADER CALLBACKS ===

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {

    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == SAMPLE_LOADER_ID) {
            // Works only when ensureView reports true. Each sample flags its tracker, so several
            // samples of one tracker just set the same flag again. Flags are only ever set to true
            // here.
            boolean ok = ensureView();
            if (ok) {
                List<Sample> list = (List<Sample>) result.mRaw;
                for (Sample sample : list) {
                    updateTrackersSelectionState(sample.getTracker(), true);
                }
            }
        }
    }

// ============================================================================================= INNER CLASSES ===

    public static class Adapter extends StaticListView.Adapter implements View.OnClickListener {

        public final LayoutInflater                       mInflater;
        /**
         * A weak reference keeps the adapter from holding the fragment; clicks are ignored once
         * the listener is collected.
         */
        public final WeakReference<TrackerSelectionListener> mListenerRef;

        public Adapter(Context context, TrackerSelectionListener listener) {
            mInflater = CareDroidTheme.from(context);
            mListenerRef = new WeakReference<>(listener);
        }

        @Override
        public View getView(Context context, View convertView, ViewGroup parent, Object item) {
            // A recycled row reuses the holder stored in its tag, and a new row is inflated and
            // tagged with a fresh holder.
            View view = convertView;
            final ViewHolder viewHolder;
            TrackerSelectionItem trackerSelectionItem = ((TrackerSelectionItem) item);
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag(R.id.list_item_holder);
            } else {
                view = mInflater.inflate(R.layout.list_item_onboarding_track_health_selection, parent, false);
                viewHolder = new ViewHolder(view);
                view.setTag(R.id.list_item_holder, viewHolder);
            }
            // Texts.
            viewHolder.mTitleView.setText(trackerSelectionItem.mTitleResId);
            // The icon's color follows whether the tracker has data.
            viewHolder.mRoundImageView.toggleColor(trackerSelectionItem.mDataAvailable);
            // Action.
            viewHolder.mContainer.setTag(R.id.list_item_value, trackerSelectionItem.mTracker);
            viewHolder.mContainer.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View view) {
            TrackerSelectionListener callback = mListenerRef.get();
            if (callback != null) {
                callback.onTrackerSelectionClickAsked((Tracker) view.getTag(R.id.list_item_value));
            }
        }

        /**
         * Caches the row's view lookups so recycled rows skip findViewById.
         */
        public static class ViewHolder {
            public ViewGroup mContainer;
            public TextView mTitleView;
            public RoundImageView mRoundImageView;

            public ViewHolder(View view) {
                mContainer = (ViewGroup) view.findViewById(R.id.list_item_onboarding_track_health_selection_container);
                mTitleView = (TextView) view.findViewById(R.id.list_item_onboarding_track_health_selection_title);
                mRoundImageView = (RoundImageView) view.findViewById(R.id.list_item_onboarding_track_health_selection_img);
            }
        }
    }

    public static class TrackerSelectionItem {

        public int     mTitleResId;
        public Tracker mTracker;
        /**
         * Starts false and is set true once a loaded sample belongs to this tracker.
         */
        public boolean mDataAvailable;

        public TrackerSelectionItem(int titleResId, Tracker tracker, boolean dataAvailable) {
            mTitleResId = titleResId;
            mTracker = tracker;
            mDataAvailable = dataAvailable;
        }
    }

    @Override
    public String getAnalyticsPageName() {
        // Matches the page name used by trackTrackerListItems.
        return "Tracker setup";
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns true in every state.
        return true;
    }
}
