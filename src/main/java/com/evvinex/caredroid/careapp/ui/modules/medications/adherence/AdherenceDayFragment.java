/*
 * Shows one day of a person's medication adherence. The day arrives as a serializable DateTime
 * argument in the module Uri. From it, onCreate derives the local date, the future and today
 * flags, a random loader id and an ORMLite query for that person's non-deleted adherence events
 * within the day. onActivityCreated starts the loader, whose post-processor yields an
 * AdherenceResolver that onLoadFinished stores and refreshUi turns into bucket rows, the
 * missed-dose line, the empty state and the take-all button. Interaction callbacks either restart
 * the loader or recalculate counts on the current resolver, and mScrollToTimestamp carries a
 * pending scroll target into the next refreshUi.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.evvinex.caredroid.careapp.events.sync.AdherenceSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteractionFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;

import app.util.SharedHelpers;

/**
 * Handles only its own loader id: onCreateLoader returns null for any other id, and onLoadFinished
 * ignores other loaders.
 */
public class AdherenceDayFragment extends AdherenceInteractionFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    // region Constants
    public static final String TAG = AdherenceDayFragment.class.getSimpleName();

    /**
     * Format pattern with one %d slot; showcaseEditButton fills it with the person id, so each
     * person gets a separate single-shot id for the edit-button showcase.
     */
    public static final String SHOWCASE_SINGLE_SHOT_ID_PREFIX = Authorities.createTokenConst(TAG, "showcaseEditButton.%d");

    /**
     * Key under which the day's DateTime must be stored in the Uri; onCreate throws when nothing
     * is found under it.
     */
    public static final String KEY_DATE = Authorities.createKeyConst(TAG, "date");

    // endregion

    // region Views
    @BindView(R.id.module_adherence_day_take_all_doses)
    public PillButton mTakeAllMissedDoses;

    @BindView(R.id.module_adherence_day_no_reminders_hint)
    public SpannableTextView mNoRemindersHint;

    @BindView(R.id.module_adherence_day_doses_missed)
    public TextView mAdherenceDosesMissed;

    @BindView(R.id.module_adherence_day_events_list)
    public DelegateNonScrollEventListView mListView;

    @BindView(R.id.module_adherence_day_events_empty_state)
    public TextView mEmptyState;

    @BindView(R.id.module_adherence_day_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    // endregion

    // region Members
    public ShowcaseView mShowcaseView;

    /**
     * Starts as the fallback so onDestroyView can always report, even when the parent fragment
     * does not implement the callback.
     */
    public AdherenceAnalyticsCallback mAdherenceAnalyticsCallback = AdherenceAnalyticsCallback.FALLBACK;

    /**
     * The day shown; the query bounds, the day flags and every count below are derived from it.
     */
    public DateTime mDate;

    /**
     * Replaced by every loader result that carries a post-process result; before the first load it
     * is the instance created in onCreate.
     */
    public AdherenceResolver mAdherenceResolver;

    /**
     * Keyed by bucket timestamp, true means taken doses are collapsed; an entry is set the first
     * time a bucket appears and afterwards only by the show/hide button, so the choice survives
     * reloads.
     */
    public Map<String, Boolean> mHideTakenDosesMap = new HashMap<>();

    public BaseScrollableContainer mScrollableContainer;

    /**
     * Built from TAG and a random UUID in onCreate; it is the only id the loader callbacks act on.
     */
    public int mAdherenceLoaderId;

    /**
     * Built once in onCreate for this person and day; it is null if building the query threw.
     */
    public PreparedQuery<AdherenceEvent> mAdherenceEventsPreparedQuery;

    public LocalDate mLocalDate;

    public boolean mIsFutureDay;

    public boolean mIsToday;

    public AdherenceLocalSettings mSettings;

    public int mColorPrimary;

    /**
     * Bucket timestamp to scroll to on the next refreshUi; that refresh clears it whether or not a
     * matching bucket was found.
     */
    public String mScrollToTimestamp;

    // endregion

    // region Constructors
    public static AdherenceDayFragment newInstance(Uri uri) {
        final AdherenceDayFragment fragment = new AdherenceDayFragment();
        // The Uri must carry a DateTime under KEY_DATE, otherwise onCreate throws.
        return BaseFragment.setupInstance(fragment, uri);
    }

    // endregion

    // region Abstract methods
    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_adherence_day;
    }

    // endregion

    // region Auxiliary methods
    private void recalculateDosesAndRefreshUi() {
        // Recounts doses on the resolver already held, without querying the database, then
        // redraws; callbacks use this when they do not restart the loader.
        mAdherenceResolver.recalculateDoseCounts(mDate);
        refreshUi();
    }

    /**
     * Rebuilds every row and label from mAdherenceResolver, so it must only run while the views
     * are bound.
     */
    private void refreshUi() {
        final ArrayList<AdherenceBucket> bucketList = new ArrayList<>();

        // The no-reminders hint applies only to today and only when the resolver has no scheduled
        // medications.
        final boolean showRemindersHint = mIsToday && !mAdherenceResolver.hasScheduledMeds();
        showRemindersHint(showRemindersHint);

        // Future days list scheduled doses only; today and past days also get as-directed entries
        // and the show/hide handling below.
        if (mIsFutureDay) {
            bucketList.addAll(mAdherenceResolver.getScheduledAdherenceAdapterItems(mLocalDate));
        } else {
            bucketList.addAll(mAdherenceResolver.getScheduledAndAsDirectedAdherenceAdapterItems(mDate.toLocalDate()));

            for (AdherenceBucket item : bucketList) {
                if (item.mType == 1) {
                    // The first time a bucket is seen, its default is fixed: on today, a bucket
                    // that is not current, not in the future and fully taken starts collapsed; on
                    // any other day it starts expanded. Later refreshes reuse the stored value.
                    Boolean hideTakenDoses = mHideTakenDosesMap.get(item.mTimestamp);
                    if (hideTakenDoses == null) {
                        hideTakenDoses = (mIsToday && !item.mIsCurrent) && !item.isFuture() && item.isAllDosesTaken();
                        mHideTakenDosesMap.put(item.mTimestamp, hideTakenDoses);
                    } else if (TextUtils.equals(item.mTimestamp, mScrollToTimestamp)) {
                        hideTakenDoses = false;
                    }

                    // The toggle is offered only on today and only once every dose in the bucket
                    // is taken.
                    item.setShowHideButtonVisible(item.isAllDosesTaken() && mIsToday);
                    item.setHideTakenDoses(hideTakenDoses);
                }
            }
        }

        // mAdherenceBucketsAdapter belongs to the base class; it receives this same list before
        // the scroll below, so an index in bucketList is also the adapter position.
        mAdherenceBucketsAdapter.setItems(bucketList);
        mAdherenceBucketsAdapter.notifyDataSetChanged();

        // scroll once to the requested bucket, then forget the request
        if (!TextUtils.isEmpty(mScrollToTimestamp)) {
            for (int i = 0; i < bucketList.size(); i++) {
                final AdherenceBucket bucket = bucketList.get(i);
                if (TextUtils.equals(bucket.mTimestamp, mScrollToTimestamp)) {
                    mListView.smoothScrollToPosition(i);
                    showcaseEditButton();
                    break;
                }
            }
            mScrollToTimestamp = null;
        }

        if (mIsFutureDay) {
            mEmptyState.setText(R.string.module_adherence_day_empty_no_scheduled_title);
        } else {
            mEmptyState.setText(R.string.module_adherence_day_empty_no_history_title);
        }
        // INVISIBLE rather than GONE, so whichever view is hidden still takes up its layout space.
        mEmptyState.setVisibility(bucketList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(!bucketList.isEmpty() ? View.VISIBLE : View.INVISIBLE);

        // Missed doses are counted on every day but shown only on today and past days; a count of
        // 1 picks the singular string, and 3 picks the plural string formatted with 3.
        final int nrOfMissedDoses = mAdherenceResolver.getNumScheduledDosesMissedOn(mDate.toLocalDate());
        final boolean somethingMissed = nrOfMissedDoses > 0;
        if (!mIsFutureDay && somethingMissed) {
            mAdherenceDosesMissed.setVisibility(View.VISIBLE);
            if (nrOfMissedDoses == 1) {
                mAdherenceDosesMissed.setText(getString(R.string.module_adherence_day_single_dose_missed));
            } else {
                mAdherenceDosesMissed.setText(getString(R.string.module_adherence_day_doses_missed, nrOfMissedDoses));
            }
        } else {
            mAdherenceDosesMissed.setVisibility(View.GONE);
        }
        // The take-all button needs both DateUtils.isPastDay(mDate) and at least one missed
        // scheduled dose.
        final boolean isPastDay = DateUtils.isPastDay(mDate);
        mTakeAllMissedDoses.setVisibility((isPastDay && somethingMissed) ? View.VISIBLE : View.GONE);
    }

    // endregion

    // region OnClick
    @Override
    public void onAsDirectedDatapointCreated(final String timestamp) {
        super.onAsDirectedDatapointCreated(timestamp);

        // The refresh that follows the reload scrolls to the new entry's bucket.
        mScrollToTimestamp = timestamp;
        reloadAdherenceData();
    }

    @Override
    public void onAdherenceUpdateComplete() {
        super.onAdherenceUpdateComplete();

        // Counts are updated locally first; the showcase attempt then waits 500 ms for the list
        // rows to lay out.
        recalculateDosesAndRefreshUi();

        showcaseEditButton();
    }

    @Override
    public void onAdherenceDeleteComplete() {
        super.onAdherenceDeleteComplete();

        // A deletion is handled by a full reload, and the query skips events flagged as deleted.
        reloadAdherenceData();
    }

    @Override
    public void onAdherenceDetailsChanged(final String bucketTimestamp, final AdherenceDataPoint adherenceEvent, final boolean reloadOnBack) {
        super.onAdherenceDetailsChanged(bucketTimestamp, adherenceEvent, reloadOnBack);

        // Set before either branch, so both the reload and the local recalculation end in a
        // refresh that scrolls to this bucket.
        mScrollToTimestamp = bucketTimestamp;

        if (reloadOnBack) {
            reloadAdherenceData();
        } else {
            // recalculate locally instead of reloading
            recalculateDosesAndRefreshUi();
        }
    }

    @Override
    public void onAdherenceTakeAllComplete() {
        super.onAdherenceTakeAllComplete();

        recalculateDosesAndRefreshUi();
    }

    @Override
    public void onScheduledInfoClicked(AdherenceBucket bucket, AdherenceDataPoint adherenceEvent, Medication medication) {
        super.onScheduledInfoClicked(bucket, adherenceEvent, medication);

        // Opening a medication's details dismisses any showcase that is on screen.
        if (mShowcaseView != null) {
            mShowcaseView.hide();
        }
    }

    @Override
    public void onShowHideTakenButtonClicked(AdherenceBucket bucket, boolean isExpanded) {
        super.onShowHideTakenButtonClicked(bucket, isExpanded);
        // Stores the inverse of the expanded state, so every later refresh, including one after a
        // reload, keeps the user's choice.
        mHideTakenDosesMap.put(bucket.mTimestamp, !isExpanded);
        recalculateDosesAndRefreshUi();
    }

    @OnClick(R.id.module_adherence_day_take_all_doses)
    public void onTakeAllMissedDosesClicked() {
        // Gathers the missed datapoints of each scheduled bucket that is not fully taken into one
        // batch and passes each such bucket's timestamp to addUsedTakeAllAt; with no items nothing
        // happens, and with every bucket taken an empty batch is passed on.
        final AdherenceInteraction adherenceInteraction = getAdherenceInteraction();
        final List<AdherenceBucket> items = mAdherenceBucketsAdapter.getItems();
        if (items != null && !items.isEmpty()) {
            final ArrayList<AdherenceDataPoint> allDatapoints = new ArrayList<>();
            for (AdherenceBucket bucket : items) {
                if (bucket.isScheduled()) {
                    if (!bucket.isAllDosesTaken()) {
                        adherenceInteraction.addUsedTakeAllAt(bucket.mTimestamp);
                        allDatapoints.addAll(bucket.getMissedAdherenceDatapoints());
                    }
                }
            }
            adherenceInteraction.takeAllDatapoints(allDatapoints);
        }
    }

    // endregion

    // region Private methods
    private PreparedQuery<AdherenceEvent> buildAdherenceEventsPreparedQuery() {
        try {
            // The window is half-open: the start of the day is included and the end of the day is
            // excluded; the end bound is formatted without milliseconds.
            final String timestampAtStartOfDay = DateUtils.getTimestampAtStartOfDay(mDate);
            final String timestampAtEndOfDay = DateUtils.getDateTimeAtEndOfDay(mDate).toString(ISODateTimeFormat.dateTimeNoMillis());
            return Content.get()
                    .getBaseDao(AdherenceEvent.class)
                    .queryBuilder()
                    .where()
                        .eq("person_local_id", ModuleUri.getPersonId(getUri()))
                        .and()
                        .eq("is_deleted", false)
                        .and()
                        .ge("time_stamp", timestampAtStartOfDay)
                        .and()
                        .lt("time_stamp", timestampAtEndOfDay)
                    .prepare();
        } catch (Exception e) {
            // the loader then gets no query
        }
        // Reached only when building the query threw; onCreateLoader then passes a null query to
        // the loader.
        return null;
    }

    private void reloadAdherenceData() {
        // Restarts only a loader that exists and is not reset, so calls made before initLoader or
        // after destroyLoader do nothing.
        final Loader loader = getLoaderManager().getLoader(mAdherenceLoaderId);
        if ((loader != null) && !loader.isReset()) {
            // reload the adherence events
            getLoaderManager().restartLoader(mAdherenceLoaderId, null, this);
        }
    }

    private void showRemindersHint(final boolean visible) {
        if (visible) {
            // The stored setting decides whether the hint appears; tapping its clickable part
            // hides the view and turns the setting off, so the hint does not return.
            if (mSettings.shouldShowRemindersHint()) {
                mNoRemindersHint.setVisibility(View.VISIBLE);
                final String clickableText = getString(R.string.module_adherence_day_no_reminders_hint_txt_clickable_part);
                mNoRemindersHint.boldify(mColorPrimary, clickableText);
                mNoRemindersHint.clickify(
                    mColorPrimary,
                    true,
                    (view, index, text) -> {
                        mNoRemindersHint.setVisibility(View.GONE);
                        mSettings.setShowRemindersHint(false);
                    },
                        new String[]{clickableText});
            }
        } else {
            mNoRemindersHint.setVisibility(View.GONE);
        }
    }

    private void showcaseEditButton() {
        // Allows at most one showcase per fragment. The check is repeated after the 500 ms delay
        // because the view may have gone, or a showcase may have been built, in the meantime.
        if (ensureView()) {
            if (mShowcaseView == null) {
                mListView.postDelayed(() -> {
                    if (ensureView() && (mShowcaseView == null)) {
                        // Scans the visible rows in order and targets the first medication info
                        // view that is shown; the flag then ends the outer loop as well.
                        for (int i = 0; i < mListView.getChildCount(); i++) {
                            final View wrapperView = mListView.getChildAt(i);
                            final LinearLayout adherenceMedsContainer
                                    = (StaticListView) wrapperView.findViewById(R.id.list_item_adherence_event_meds);
                            final int count = adherenceMedsContainer.getChildCount();
                            boolean showSingleShot = false;
                            for (int j = 0; j < count; j++) {
                                final View itemView = adherenceMedsContainer.getChildAt(j);
                                final View editMode = itemView.findViewById(R.id.adherence_med_info);
                                if (editMode.isShown()) {
                                    mShowcaseView = new ShowcaseView.Builder(getActivity())
                                            .setTarget(editMode)
                                            .setDelay(ViewUtils.getMediumAnimTime(getActivity()))
                                            .singleShot(String.format(SHOWCASE_SINGLE_SHOT_ID_PREFIX, ModuleUri.getPersonId(getUri())))
                                            .setContentText(R.string.module_adherence_edit_icon_showcase)
                                            .build();
                                    mShowcaseView.show();
                                    showSingleShot = true;
                                    break;
                                }
                            }
                            if (showSingleShot) {
                                break;
                            }
                        }
                    }
                }, 500L);
            }
        }
    }

    // endregion

    // region Overridden methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // get datetime from arguments
        mDate = (DateTime) ModuleUri.getSerializableArgument(getUri(), KEY_DATE);
        // Fails before super.onCreate when the Uri has no DateTime under KEY_DATE.
        if (mDate == null) {
            throw new IllegalArgumentException(SharedHelpers.appendTwoStrings(SharedHelpers.newBuilderFrom("You should provide the datetime as a serializable argument (key: "), KEY_DATE, ")"));
        }

        super.onCreate(savedInstanceState);

        mAdherenceResolver = new AdherenceResolver();

        mLocalDate = mDate.toLocalDate();
        mIsFutureDay = DateUtils.isFutureDay(mDate);
        mIsToday = DateUtils.isToday(mDate);
        // A fresh UUID gives each instance its own loader id.
        mAdherenceLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        // Analytics go to the parent only when the parent implements the callback; otherwise the
        // fallback stays in place.
        if (getParentFragment() instanceof AdherenceAnalyticsCallback) {
            mAdherenceAnalyticsCallback = (AdherenceAnalyticsCallback) getParentFragment();
        }
        mSettings = (AdherenceLocalSettings) SharedHelpers.getModuleSettingsByName("adherence");

        mColorPrimary = CareDroidTheme.getInstance().getPrimaryColor();

        // Must run after mDate is set, because the query bounds come from it.
        mAdherenceEventsPreparedQuery = buildAdherenceEventsPreparedQuery();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the loader once the view exists; onLoadFinished checks ensureView before it
        // touches any rows.
        getLoaderManager().initLoader(mAdherenceLoaderId, null, AdherenceDayFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // The list uses the parent's NonScrollableEventListener only when the parent is a
        // Provider.
        if ((getParentFragment() != null)
                && (getParentFragment() instanceof NonScrollableEventListener.Provider)) {
            mListView.setNonScrollableEventListener(((NonScrollableEventListener.Provider) getParentFragment()).getNonScrollableEventListener());
        }
        mScrollableContainer = new ListViewScrollableContainer();
        mScrollableContainer.setScrollableView(mListView);

        // The spinner starts from SyncService.isSyncing() and is then driven by onAdherenceSynced;
        // a refresh gesture only clears it.
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(() -> mSwipeRefreshLayout.setRefreshing(false));

        return view;
    }

    @Override
    public void onDestroyView() {
        // take care of analytics
        final AdherenceInteraction adherenceInteraction = getAdherenceInteraction();
        // Reports this day's edited-item properties before the view goes, then resets the counts
        // so a recreated view starts counting again.
        mAdherenceAnalyticsCallback.onUpdateAdherenceAnalyticsProperties(
                mLocalDate,
                adherenceInteraction.getItemEditedProperties(mAdherenceResolver));
        adherenceInteraction.resetAnalyticsCounts();

        // Once the loader is destroyed, reloadAdherenceData finds no loader and does nothing.
        getLoaderManager().destroyLoader(mAdherenceLoaderId);
        super.onDestroyView();
    }

    // endregion

    // region Getters

    @Override
    public DateTime getDate() {
        return mDate;
    }

    @Override
    public ListView getListView() {
        return mListView;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    // endregion

    // region Events
    @Subscribe
    public void onMedicationsSynced(MedicationsSyncEvent event) {
        if (ensureView()) {
            // Only a finished medications sync (progress 100) reloads the day; any other progress
            // value is ignored.
            if (event.mProgress == 100) {
                reloadAdherenceData();
            }
        }
    }

    @Subscribe
    public void onAdherenceSynced(AdherenceSyncEvent event) {
        if (ensureView()) {
            // Progress 100 stops the spinner and reloads the day; any other value shows the
            // spinner.
            if (event.mProgress == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
                reloadAdherenceData();
            } else {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        // while the showcase is shown, back only hides it
        final boolean showcaseHidden = (mShowcaseView != null) && mShowcaseView.hide();
        return showcaseHidden || super.onBackButtonPressed();
    }

    // endregion

    // region LoaderCallbacks
    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // The post-processor receives the Uri and the date, and its result arrives in
        // onLoadFinished as mPostProcessResult.
        if (id == mAdherenceLoaderId) {
            // adherence events
            return Content.get()
                    .getSyncableDao(AdherenceEvent.class, false)
                    .getSessionListLoader(getContext(),
                            mAdherenceEventsPreparedQuery,
                            false,
                            new AdherenceLoaderPostProcessor(getUri(), mDate));
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
        if (loader.getId() == mAdherenceLoaderId) {
            // A result that arrives without a bound view, or without a post-process result, leaves
            // the current resolver and the UI unchanged.
            if (ensureView() && (result != null)) {
                final Object postProcessResult = result.mPostProcessResult;
                if (postProcessResult != null) {
                    // Replacing the resolver discards any counts recalculated locally since the
                    // last load.
                    mAdherenceResolver = (AdherenceResolver) postProcessResult;
                    refreshUi();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<LoaderResult> loader) {
        // no-op
    }

    // endregion
}
