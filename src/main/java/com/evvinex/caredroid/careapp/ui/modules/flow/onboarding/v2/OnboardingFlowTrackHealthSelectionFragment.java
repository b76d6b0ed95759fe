/*
 * Shows an onboarding page that lists the current person's favorite trackers, marks each tracker
 * that already has samples, and lets the user either add data or set a one-shot reminder before
 * moving on. The list is built from the tracking module's local settings and sorted by the
 * person's stored ordering. It is rebuilt whenever the favorites change. A loader fetches the
 * person's non-deleted samples, and each sample flips the matching item to entered. The entered
 * count drives the title, whether the remind-me-later button is visible, and whether the Done
 * button is enabled.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2;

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
import com.evvinex.caredroid.careapp.model.base.OneShotReminder;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotAlertManager;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.common.RemindLaterDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalTime;

public class OnboardingFlowTrackHealthSelectionFragment extends BaseOnboardingFlowPageFragment implements LoaderManager.LoaderCallbacks<LoaderResult>,
        ModuleLocalSettings.Callback, RemindLaterDialogFragment.Callback, TrackerSelectionListener {

    public static final String TAG = OnboardingFlowTrackHealthSelectionFragment.class.getCanonicalName();
    /**
     * Id of the single sample loader, derived from this class's tag and a fixed key; it is used
     * for init, restart, lookup and destroy.
     */
    private static final int SAMPLE_LOADER_ID = Authorities.createLoaderId(TAG, "sampleLoaderId");

    @BindView(R.id.module_onboarding_flow_track_health_selection_title)
    TextView mTitle;
    @BindView(R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton)
    TextView mRemindMeLater;
    @BindView(R.id.module_onboarding_flow_track_health_selection_buttons)
    StaticListView mTrackersList;

    private PreparedQuery<Sample> mSamplesQuery;
    private Adapter mTrackersSelectionAdapter;
    /**
     * Favorite trackers in display order; an item's mDataAvailable becomes true once a sample for
     * its tracker has loaded.
     */
    private List<TrackerSelectionItem> mTrackersSelectionItemList;
    private RemindLaterDialogFragment mRemindLaterDialogFragment;
    private TrackingLocalSettings mSettings;

    public static OnboardingFlowTrackHealthSelectionFragment newInstance(Uri flowPageUri) {
        OnboardingFlowTrackHealthSelectionFragment fragment = new OnboardingFlowTrackHealthSelectionFragment();
        return setupInstance(fragment, flowPageUri);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched here because onCreateView registers on it and reads favorites from it; the cast
        // relies on the "tracking" module returning TrackingLocalSettings.
        mSettings = (TrackingLocalSettings) ModulesProvider.getInstance().get("tracking").getModuleSettings();
    }

    @Override
    public void onDetach() {
        // The callback is removed only at detach, not in onDestroyView; the null check covers
        // mSettings never having been assigned.
        if (mSettings != null) {
            mSettings.unregisterCallback(this);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter and the item list are recreated with each view, so every flag starts false
        // until the loader reports samples again.
        mTrackersSelectionAdapter = new Adapter(getContext(), this);
        mTrackersSelectionItemList = new ArrayList<>(3);
        mSettings.registerCallback(this);
        mTrackersList.setAdapter(mTrackersSelectionAdapter);
        // Runs after the list and adapter exist, because it fills the list and hands it to the
        // adapter.
        updateTrackersSelectionList();

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be built before initLoader, because onCreateLoader passes mSamplesQuery to the new
        // loader.
        mSamplesQuery = buildSampleQuery();
        getLoaderManager().initLoader(SAMPLE_LOADER_ID, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the dialog from this fragment so a later answer does not reach a fragment whose
        // views are gone.
        if (mRemindLaterDialogFragment != null) {
            mRemindLaterDialogFragment.setCallback(null);
        }
        // Tied to the view's lifetime, so the next onViewCreated starts a fresh loader with a
        // freshly built query.
        getLoaderManager().destroyLoader(SAMPLE_LOADER_ID);
    }

    @Override
    public void onModuleLocalSettingsChanged(String key) {
        // Only favorite changes matter: the list gains or loses items, and samples are reloaded so
        // newly added items get their entered state.
        if (TextUtils.equals(key, TrackingLocalSettings.KEY_FAVORITE_TRACKERS_CHANGED)) {
            updateTrackersSelectionList();
            reloadSampleData();

        }
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        if (id == SAMPLE_LOADER_ID) {
            return OrmliteLoader.createLoader(getActivity(), Sample.class, mSamplesQuery);
        }
        // Any other id gets no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult data) {
        int loaderId = loader.getId();
        if (loaderId == SAMPLE_LOADER_ID) {
            if (ensureView()) {
                // Unchecked cast; mRaw is taken to be the list of Sample rows from the query.
                // Flags are only ever set to true here, and each sample triggers a full UI
                // refresh, so two weight samples mark the weight item twice. With no samples,
                // nothing here runs and the title and button keep their current state.
                List<Sample> sampleList = (List<Sample>) data.mRaw;
                for (Sample sample : sampleList) {
                    updateTrackersSelectionState(sample.getTracker(), true);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // Nothing to do here
    }

    @Override
    public void onTrackerSelectionClickAsked(Tracker tracker) {
        // Builds an "add" action on the tracking module for this tracker type and the current
        // person. It passes the type as the default reminder and asks for silent reminder setup.
        // The module callback then opens the matching edit screen.
        Uri viewUri = ModuleUri.performActionAdd()
                              .withSource("Onboarding")
                              .withParameter(BaseTrackerEditFragment.KEY_DEFAULT_REMINDER, tracker.getType())
                              .withParcelableArgument(TrackingEditFragment.KEY_PARAMETERS,
                                      new TrackingEditFragment.Parameters.Builder()
                                              .silentReminderSetup(true)
                                              .build())
                              .forPerson(mOnboardingFlowCallback.getPerson().getLocalId())
                              .on("tracking")
                              .withId(tracker.getType())
                              .build();
        mModuleCallback.onModuleActionAsked(viewUri);
    }

    @OnClick(R.id.module_onboarding_flow_track_health_selection_remind_me_later_bton)
    void onRemindMeLaterBtonClickAsked() {
        // Held in a field so onDestroyView can clear its callback; the callback is set before show
        // so the first answer already reaches this fragment.
        mRemindLaterDialogFragment = RemindLaterDialogFragment.newInstance(
                R.string.module_onboarding_flow_track_dialog_remind_me_later_title,
                R.string.module_onboarding_flow_track_health_dialog_remind_me_later_description,
                R.string.module_onboarding_flow_track_dialog_remind_me_later_cta,
                RemindLaterDialogFragment.DEFAULT_TIME_8PM
        );
        mRemindLaterDialogFragment.setCallback(this);
        mRemindLaterDialogFragment.show(getChildFragmentManager(), RemindLaterDialogFragment.TAG);
    }

    @Override
    public void onRemindMeLaterDoneClickAsked(LocalTime localTime) {
        // Only a time different from the 8 PM default is logged as a change.
        if (RemindLaterDialogFragment.DEFAULT_TIME_8PM.compareTo(localTime) != 0) {
            Analytics.builder().onboardingAction().page("Reminder").action("Changed time")
                    .customProperty("Time", DateUtils.get24Hr(localTime)).trackEvent();
        }
        trackTrackerListItems("Remind me later");
        // When the picked hour has already passed today, the reminder falls on the next day.
        Calendar reminderDay = Calendar.getInstance();
        // Only hours are compared. At 21:10 with 20:00 picked, 21 >= 20, so the reminder goes to
        // tomorrow. At 20:30 with 20:45 picked, 20 >= 20, so it also goes to tomorrow. At 19:59
        // with 20:00 picked, it stays today.
        if (LocalTime.now().getHourOfDay() >= localTime.getHourOfDay()) reminderDay.add(Calendar.DAY_OF_MONTH, 1);
        // The reminder is stored for the current person with that day of week and then
        // scheduled; the flow moves on without waiting for the user to enter data.
        OneShotAlertManager.getInstance().add(
                TrackHealthReminder.class,
                OneShotReminder.create(
                        mOnboardingFlowCallback.getPerson().getLocalId(),
                        DateUtils.get24Hr(localTime),
                        reminderDay.get(Calendar.DAY_OF_WEEK)));
        AlertManager.get().schedule(TrackHealthReminder.class);
        // Both the reminder path and Done lead to the same next page.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_pharmacy_marketing, false);
    }

    @Override
    public void onRemindMeLaterDismissed() {
    }

    @Override
    public void onNextPageAsked() {
        // The list stats are logged before leaving, so they reflect the final selection and
        // entered state.
        trackTrackerListItems("Done");
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_pharmacy_marketing, false);
    }

    @Override
    protected FlowPageUiConfig getFlowPageUiConfig() {
        // Done is enabled only once at least one listed tracker has data.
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

    /**
     * Syncs the list with the registry. Favorites missing from the list are added as not entered.
     * Existing items keep their flags. Non-favorites are removed, and removing a type that is not
     * listed passes null, which leaves the list unchanged. The list is then re-sorted.
     */
    private void updateTrackersSelectionList() {
        long personId = mOnboardingFlowCallback.getPerson().getLocalId();
        List<Tracker> trackers = TrackingRegistry.getInstance().getAllTrackers();
        for (final Tracker tracker : trackers) {
            boolean isFavorite = mSettings.isFavorite(tracker.getType(), personId);
            if (isFavorite) {
                if (getTrackerSelectionItem(tracker.getType()) == null) {
                    mTrackersSelectionItemList.add(new TrackerSelectionItem(tracker.getNameResId(), tracker, false));
                }
            } else {
                mTrackersSelectionItemList.remove(getTrackerSelectionItem(tracker.getType()));
            }
        }
        // The reverse mapping goes from tracker type to position in the person's ordering. With
        // {weight: 0, glucose: 1}, weight sorts before glucose.
        final Map<String, Integer> reverseMapping = mSettings.getOrdering(personId).getReverseMapping();
        Collections.sort(mTrackersSelectionItemList, new Comparator<TrackerSelectionItem>() {
            @Override
            public int compare(TrackerSelectionItem lhs, TrackerSelectionItem rhs) {
                return TrackingLocalSettings.TrackerOrdering.compareIntegers(
                        reverseMapping.get(lhs.mTracker.getType()), reverseMapping.get(rhs.mTracker.getType()));
            }
        });
        // The adapter receives the same list instance that later flag updates modify.
        mTrackersSelectionAdapter.setData(mTrackersSelectionItemList);
    }

    /**
     * Sets the flag on every item of this type and then refreshes everything that depends on
     * counts. Remind-me-later is hidden when listed equals entered: 3 listed with 3 entered hides
     * it, 3 with 1 shows it, and 0 with 0 also hides it.
     */
    private void updateTrackersSelectionState(Tracker t, boolean dataAvailable) {
        for (TrackerSelectionItem item : mTrackersSelectionItemList) {
            if (TextUtils.equals(t.getType(), item.mTracker.getType())) {
                item.mDataAvailable = dataAvailable;
            }
        }
        mTrackersSelectionAdapter.notifyDataSetChanged();
        mRemindMeLater.setVisibility(getSelectedTrackerListCount() == getEnteredTrackerListCount() ? View.GONE : View.VISIBLE);
        mTitle.setText(isReady() ? getString(R.string.module_onboarding_flow_track_health_selection_title_ready) : getString(R.string.module_onboarding_flow_track_health_selection_title));
        refreshFlowPageUi();
    }

    /**
     * Returns the last item with this type, or null if none matches.
     */
    private TrackerSelectionItem getTrackerSelectionItem(String type) {
        TrackerSelectionItem currentItem = null;
        for (TrackerSelectionItem item : mTrackersSelectionItemList) {
            if (TextUtils.equals(item.mTracker.getType(), type)) {
                currentItem = item;
            }
        }
        return currentItem;
    }

    private void reloadSampleData() {
        Loader<LoaderResult> loader = getLoaderManager().getLoader(SAMPLE_LOADER_ID);
        // Only restarts a loader that exists and is not reset, so a settings change before
        // onViewCreated or after onDestroyView starts no load.
        if (loader != null && !loader.isReset()) {
            getLoaderManager().restartLoader(SAMPLE_LOADER_ID, null, this);
        }
    }

    private int getSelectedTrackerListCount() {
        return mTrackersSelectionItemList.size();
    }

    private int getEnteredTrackerListCount() {
        int count = 0;
        for (TrackerSelectionItem trackerSelectionItem : mTrackersSelectionItemList) {
            if (trackerSelectionItem.mDataAvailable) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins tracker types in list order with ", ", for example "weight, glucose". The separator
     * depends only on whether more items follow, so it is also added after a null item.
     */
    private String getFormattedSelectedTrackerListTypes() {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<TrackerSelectionItem> iterator = mTrackersSelectionItemList.iterator();
        while (iterator.hasNext()) {
            TrackerSelectionItem item = iterator.next();
            if(item != null) {
                stringBuilder.append(item.mTracker.getType());
            }
            if(iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();

    }

    private boolean isReady() {
        // Ready means at least one listed tracker has data, for example 1 of 3 entered.
        return getEnteredTrackerListCount() > 0;
    }

    /**
     * Sends counts and types in their state at the moment of the call.
     */
    private void trackTrackerListItems(String action) {
        Analytics.builder()
                .onboardingAction()
                .page("Tracker setup")
                .action(action)
                .customProperty("Trackers selected", getSelectedTrackerListCount())
                .customProperty("Trackers entered", getEnteredTrackerListCount())
                .customProperty("Trackers", getFormattedSelectedTrackerListTypes())
                .trackEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_track_health_selection;
    }

    @Override
    public String getAnalyticsPageName() {
        return "Tracker setup";
    }

    @Override
    public boolean onBackButtonPressed() {
        return true;
    }

    /**
     * Selects the current person's samples that are not deleted; a query-building SQLException is
     * rethrown unchecked, which fails view setup.
     */
    private PreparedQuery<Sample> buildSampleQuery() {
        try {
            return Content.get().getBaseDao(Sample.class).queryBuilder()
                    .where()
                    .eq("person_local_id", mOnboardingFlowCallback.getPerson().getLocalId())
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the listener weakly so the adapter does not keep the fragment reachable; clicks do
     * nothing once the listener is collected.
     */
    private static class Adapter extends StaticListView.Adapter<TrackerSelectionItem> implements View.OnClickListener {

        private final LayoutInflater mInflater;
        private final WeakReference<TrackerSelectionListener> mListenerRef;

        public Adapter(Context context, TrackerSelectionListener listener) {
            mInflater = CareDroidTheme.from(context);
            mListenerRef = new WeakReference<>(listener);
        }

        @Override
        public View getView(Context context, View convertView, ViewGroup parent, TrackerSelectionItem item) {
            ViewHolder holder;

            if (convertView != null) {
                // A reused row already carries its holder under this tag key, which was stored on
                // first inflation.
                holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_onboarding_track_health_selection, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(R.id.list_item_holder, holder);
            }

            holder.mTitleView.setText(item.mTitleResId);
            holder.mRoundImageView.toggleColor(item.mDataAvailable);
            // The tracker rides on the container's tag so onClick can read back which row was
            // tapped; one adapter instance serves as the listener for all rows.
            holder.mContainer.setTag(R.id.list_item_value, item.mTracker);
            holder.mContainer.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            TrackerSelectionListener listener = mListenerRef.get();
            if (listener != null) {
                Tracker tracker = (Tracker) v.getTag(R.id.list_item_value);
                listener.onTrackerSelectionClickAsked(tracker);
            }
        }

        private static class ViewHolder {

            private ViewGroup mContainer;
            private TextView mTitleView;
            private RoundImageView mRoundImageView;

            public ViewHolder(View view) {
                mContainer = (ViewGroup) view.findViewById(R.id.list_item_onboarding_track_health_selection_container);
                mTitleView = (TextView) view.findViewById(R.id.list_item_onboarding_track_health_selection_title);
                mRoundImageView = (RoundImageView) view.findViewById(R.id.list_item_onboarding_track_health_selection_img);
            }
        }
    }

    /**
     * One row: a title resource, its tracker, and whether samples for it have loaded.
     */
    private static class TrackerSelectionItem {

        private int mTitleResId;
        private Tracker mTracker;
        private boolean mDataAvailable;

        TrackerSelectionItem(int titleResId, Tracker tracker, boolean dataAvailable) {
            mTitleResId = titleResId;
            mTracker = tracker;
            mDataAvailable = dataAvailable;
        }
    }
}
