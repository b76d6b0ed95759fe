/*
 * Hosts a calendar module that switches among month, week, day and agenda child fragments picked
 * from a spinner, and turns CalendarController events into module URIs passed up to a
 * ModuleCallback. It also keeps a window of dates, mOldestQuery to mNewestQuery, that starts 60
 * days either side of today and is widened through sync requests whenever a viewed range falls
 * outside it. Ranges seen while a sync is running are queued as text and replayed when a sync
 * reports progress 100. Metadata rows of type "calendar_query", restored through a loader, reset
 * that window. The create-event, empty-state and filter dialogs report back through callbacks that
 * are cleared in onDestroyView and re-bound by resolveFragments when the view is rebuilt.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.evvinex.caredroid.careapp.utils.TimeUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CreateEventDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day.DayFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthListView;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SharedHelpers;

/**
 * Acts as the ModuleCallback for its child views, as the spinner listener, as the click listener
 * for the today and filter buttons, and as the callback for the filter and empty-state dialogs.
 */
public class CalendarFragment extends CalendarDeleteManagerFragment implements ModuleCallback,
        AdapterView.OnItemSelectedListener,
        View.OnClickListener,
        EventFilterDialogFragment.Callback,
        EmptyStateDialogFragment.Callback {

    public static final String TAG = CalendarFragment.class.getSimpleName();

    public static final String FRAG_TAG_CREATE_EVENT = Authorities.createKeyConst(TAG, "fragmentTagCreateEvent");
    public static final String FRAG_TAG_EMPTY_STATE = Authorities.createKeyConst(TAG, "fragmentTagEmptyState");
    public static final String FRAG_TAG_FILTER_EVENT = Authorities.createKeyConst(TAG, "fragmentTagFilterEvent");
    /**
     * Saved-state key for the filter dialog state; it is written in onSaveInstanceState and read
     * back in onCreateView.
     */
    public static final String KEY_FILTER_EVENT_STATE = Authorities.createKeyConst(TAG, "filterEventState");
    /**
     * Saved-state key for the current view type, stored as the enum ordinal.
     */
    public static final String KEY_VIEW_TYPE = Authorities.createKeyConst(TAG, "viewType");
    /**
     * Saved-state key for the selected time in milliseconds, taken from the selector adapter.
     */
    public static final String KEY_VIEW_DATE = Authorities.createKeyConst(TAG, "viewDate");

    /**
     * Day counts passed to DayFragment.newInstance, so one fragment class serves both the day view
     * (1) and the week view (7).
     */
    public static final int DAY_IN_DAYS = 1;
    public static final int WEEK_IN_DAYS = 7;

    public static final int METADATA_LOADER_ID = Authorities.createLoaderId(TAG, "metadata_loader");

    /**
     * Set only for single-person URIs in onSegmentPeopleLoaded, and used as the key into the
     * restored query map in onRestoreEvent.
     */
    public String mPersonId = BaseCachedModel.INVALID_SERVER_ID;

    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.module_calendar_toolbar)
    public Toolbar mToolbar;

    public CalendarLocalSettings mSettings;

    public CalendarViewSelectorAdapter mSelectorAdapter;
    public SpinnerPatch                mCalendarViewSelector;
    /**
     * Saved by ordinal, so reordering the ViewType enum would restore a different view from an
     * older saved state.
     */
    public CalendarViewSelectorAdapter.ViewType mCurrentViewType = CalendarViewSelectorAdapter.ViewType.MONTH;
    /**
     * The child fragment currently shown, compared by identity in shouldShowFragment and
     * onBackButtonPressed.
     */
    public Fragment                           mCurrentFragment;
    public MonthByWeekFragment                mMonthByWeekFragment;
    public DayFragment                        mWeekFragment;
    public DayFragment                        mDayFragment;
    public AgendaFragment                     mAgendaFragment;
    public CreateEventDialogFragment          mCreateEventDialogFragment;
    public EmptyStateDialogFragment           mEmptyStateDialogFragment;
    public EventFilterDialogFragment          mEventFilterDialog;
    public EventFilterDialogFragment.State    mEventFilterState;

    /**
     * Bounds of the date window already requested from the server; resolveRangeLimits widens them
     * and onRestoreEvent resets them.
     */
    public Time mOldestQuery;
    public Time mNewestQuery;
    /**
     * Pending "start,end" ranges that arrived during an active sync; they are consumed first in,
     * first out by popQuery.
     */
    public ConcurrentLinkedQueue<String> mRangeQueries;

    /**
     * Never null, because setCallback maps null to the shared fallback.
     */
    public ModuleCallback mCallback = Fallback.INSTANCE;

    public CalendarFragment() {
    }

    public static CalendarFragment newInstance(Uri uri) {
        final CalendarFragment fragment = new CalendarFragment();
        return BaseFragment.setupInstance(fragment, uri);
    }

    private void putQuery(final Time startTime, final Time endTime) {
        // Both ends are full RFC 3339 date-times joined by one comma; RFC 3339 text holds no
        // comma, so popQuery's split yields exactly the two parts.
        final String queryString = startTime.format3339(false) + "," + endTime.format3339(false);
        try {
            // If this runs before onCreateView has created the queue, the NullPointerException is
            // caught and the range is dropped with a warning.
            mRangeQueries.add(queryString);
        } catch (NullPointerException e) {
            Log.w(TAG, "putQuery() FAILED");
        }
    }

    /**
     * Takes the oldest queued range and writes it into the caller's Time objects; it returns false
     * and leaves them untouched when the queue is empty.
     */
    private boolean popQuery(final Time startTime, final Time endTime) {
        boolean result = false;
        String pop = mRangeQueries.poll();
        if (pop != null) {
            String[] tokens = pop.split(",");
            startTime.set(TimeUtils.getTimeCurrentTZ(tokens[0]));
            endTime.set(TimeUtils.getTimeCurrentTZ(tokens[1]));
            result = true;
        }
        return result;
    }

    private void requestSync(@NonNull DateRangeQuery dateRangeQuery) {
        // A single-person URI syncs only that person from the URI; the everyone case passes no
        // person and limits the sync to code 25. Both send the serialized range as the argument.
        if (!ModuleUri.isEveryone(getUri())) {
            UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 25, new SyncParameters.Argument(25, dateRangeQuery.serialize()));
        } else {
            UiUtils.sync(getBaseActivity(), new SyncParameters.Argument(25, dateRangeQuery.serialize()), new Integer[]{25});
        }
    }

    private void restoreMetadas () {
        // Selects the Metadata rows whose type is "calendar_query"; the result arrives
        // asynchronously in onRestoreEvent under METADATA_LOADER_ID.
        try {
            final QueryBuilder queryBuilder = Content.get().getBaseDao(Metadata.class).queryBuilder();
            queryBuilder.where().eq("type", "calendar_query");

            // Skips a second restore while one is running, since this can be called from both
            // onActivityCreated and onSegmentPeopleLoaded.
            if (!content().edit().isLoading(METADATA_LOADER_ID)) {
                content().edit().restore(METADATA_LOADER_ID, Metadata.class, queryBuilder, null);
            }
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to restore the metadatas", e);
        }
    }

    /**
     * Compares the viewed range with the window by Julian day and requests a sync for any side
     * that sticks out, padded by 60 days. Example: window 1000–1120 and view 990–1030 give start
     * 990 < 1000, so a sync runs from 930 up to the old oldest bound, oldest becomes 930, and the
     * end side stays. Offline, nothing is requested or queued.
     */
    private void resolveRangeLimits(final Time startTime, final Time endTime) {
        if (!NetworkController.getInstance().isOnline()) {
            return;
        }
        final int oldestJulian = Calendars.getJulianDay(mOldestQuery);
        final int newestJulian = Calendars.getJulianDay(mNewestQuery);
        final int startJulian = Calendars.getJulianDay(startTime);
        final int endJulian = Calendars.getJulianDay(endTime);
        if (startJulian < oldestJulian) {
            // During an active sync the whole range is queued and the method returns, so the end
            // side is not checked now; it is checked again when the queued range is replayed after
            // the sync finishes.
            if (SyncService.isSyncActive(getBaseActivity())) {
                putQuery(startTime, endTime);
                return;
            }
            Time newStartSync = new Time();
            int julianAdjustedStart = startJulian - 60;
            newStartSync.setJulianDay(julianAdjustedStart);
            // format3339(true) gives date-only text, so the requested range runs from whole day to
            // whole day.
            String start = newStartSync.format3339(true);
            String end = mOldestQuery.format3339(true);
            final DateRangeQuery dateRangeQuery = new DateRangeQuery(start, end);
            requestSync(dateRangeQuery);
            // The window is widened at once, before the sync finishes, so further views inside it
            // do not request the same days again.
            mOldestQuery.set(newStartSync);
            mOldestQuery.format3339(true);
        }
        if (endJulian > newestJulian) {
            if (SyncService.isSyncActive(getBaseActivity())) {
                putQuery(startTime, endTime);
                return;
            }
            Time newEndSync = new Time();
            // Mirror of the start case: the new end sits 60 days past the viewed end, and the sync
            // covers from the previous newest bound up to it.
            int julianAdjustedEnd = endJulian + 60;
            newEndSync.setJulianDay(julianAdjustedEnd);
            String start = mNewestQuery.format3339(true);
            String end = newEndSync.format3339(true);
            final DateRangeQuery dateRangeQuery = new DateRangeQuery(start, end);
            requestSync(dateRangeQuery);
            mNewestQuery.set(newEndSync);
            mNewestQuery.format3339(true);
        }
    }

    /**
     * True only for event type 64 with flag bit 1 set and view type 0; handleEvent checks this
     * before its other type-64 branch.
     */
    private boolean isDrillIntoDay(final CalendarController.EventInfo event) {
        return event.eventType == 64L &&
               (event.mFlags & 1L) != 0 &&
               event.viewType == 0;
    }

    /**
     * Shows an info toast when network editing is not allowed, so callers can just return when
     * this is false.
     */
    private boolean isCreationAllowed() {
        final boolean allowEdition = UiUtils.allowNetworkEdition();
        if (!allowEdition) {
            CareDroidToast.showText(getBaseActivity(), R.string.offline_content_addition, CareDroidToast.Style.INFO);
        }
        return allowEdition;
    }

    /**
     * Detaches the shown fragment, then puts the target in the placeholder and pushes a back-stack
     * entry only if the target is not already added. mCurrentFragment is updated before the
     * commit.
     */
    private void doFragmentTransaction(@NonNull final FragmentTransaction transaction, @NonNull final Fragment targetFragment, @NonNull final String tag) {
        if (mCurrentFragment != null && mCurrentFragment.isAdded()) {
            transaction.detach(mCurrentFragment);
        }
        if (!targetFragment.isAdded()) {
            transaction.replace(R.id.module_calendar_view_placeholder, targetFragment, tag);
            transaction.attach(targetFragment);
            transaction.addToBackStack(null);
        }
        mCurrentFragment = targetFragment;
        BaseActivity.commitSafely(getBaseActivity(), transaction);
    }

    /**
     * The four cases cover every ViewType checked here; each show method ignores the call when its
     * fragment is already current.
     */
    private void resolveModule(final CalendarViewSelectorAdapter.ViewType viewType, final long selectedTime) {
        switch (viewType) {
            case DAY:
                showDay(selectedTime);
                break;

            case MONTH:
                showMonth(selectedTime);
                break;

            case WEEK:
                showWeek(selectedTime);
                break;

            case AGENDA:
                showAgenda(selectedTime);
                break;
        }
    }

    private void showMonth(final long timeInMillis) {
        // Skips the transaction when the month fragment is already current, so repeat selections
        // do not stack back-stack entries.
        if (shouldShowFragment(mMonthByWeekFragment)) {
            FragmentManager fm = getChildFragmentManager();
            if (fm == null) throw null;
            final FragmentTransaction transaction = fm.beginTransaction();
            // An existing fragment is reused when it was built for an equal URI; otherwise a
            // fresh one is created.
            if (mMonthByWeekFragment != null && Objects.equals(mMonthByWeekFragment.getUri(), getUri())) {
                mMonthByWeekFragment.goTo(timeInMillis, false, true, true);
            } else {
                mMonthByWeekFragment = MonthByWeekFragment.newInstance(getUri(), timeInMillis);
            }
            doFragmentTransaction(transaction, mMonthByWeekFragment, MonthByWeekFragment.TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.MONTH);
            trackCalendarModuleView("Month view");
        }
    }

    private void showDay(final long timeInMillis) {
        // Same pattern as showMonth, with a one-day span; it jumps an existing instance to the
        // time or builds a new one.
        if (shouldShowFragment(mDayFragment)) {
            FragmentManager fm = getChildFragmentManager();
            if (fm == null) throw null;
            final FragmentTransaction transaction = fm.beginTransaction();
            if (mDayFragment != null && Objects.equals(mDayFragment.getUri(), getUri())) {
                mDayFragment.goTo(TimeUtils.fromLongCurrentTZ(timeInMillis), false, false);
            } else {
                mDayFragment = DayFragment.newInstance(getUri(), timeInMillis, DAY_IN_DAYS);
            }
            doFragmentTransaction(transaction, mDayFragment, DayFragment.TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.DAY);
            trackCalendarModuleView("Day view");
        }
    }

    private void showWeek(final long timeInMillis) {
        // Week view uses its own DayFragment instance and WEEK_TAG, so it and the day view can
        // both be found by tag after recreation.
        if (shouldShowFragment(mWeekFragment)) {
            FragmentManager fm = getChildFragmentManager();
            if (fm == null) throw null;
            final FragmentTransaction transaction = fm.beginTransaction();
            if (mWeekFragment != null && Objects.equals(mWeekFragment.getUri(), getUri())) {
                mWeekFragment.goTo(TimeUtils.fromLongCurrentTZ(timeInMillis), false, false);
            } else {
                mWeekFragment = DayFragment.newInstance(getUri(), timeInMillis, WEEK_IN_DAYS);
            }
            doFragmentTransaction(transaction, mWeekFragment, DayFragment.WEEK_TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.WEEK);
            trackCalendarModuleView("Week view");
        }
    }

    private void showAgenda(final long timeInMillis) {
        // Same reuse pattern as the other views.
        if (shouldShowFragment(mAgendaFragment)) {
            FragmentManager fm = getChildFragmentManager();
            if (fm == null) throw null;
            final FragmentTransaction transaction = fm.beginTransaction();
            if (mAgendaFragment != null && Objects.equals(mAgendaFragment.getUri(), getUri())) {
                mAgendaFragment.goTo(TimeUtils.fromLongCurrentTZ(timeInMillis), 0L, true, true);
            } else {
                mAgendaFragment = AgendaFragment.newInstance(getUri(), timeInMillis);
            }
            // The callback is set on reused instances too, since the agenda fragment reports
            // module actions back through this fragment.
            mAgendaFragment.setCallback(this);
            doFragmentTransaction(transaction, mAgendaFragment, AgendaFragment.TAG);
            setSelection(CalendarViewSelectorAdapter.ViewType.AGENDA);
            trackCalendarModuleView("Agenda view");
        }
    }

    /**
     * After recreation, reads the child fragments back by tag and re-binds the dialog callbacks
     * that releaseFragments cleared. It must run before resolveModule, so the show methods can
     * reuse the restored instances instead of adding duplicates.
     */
    private void resolveFragments() {
        final FragmentManager fm = getChildFragmentManager();

        mMonthByWeekFragment = (MonthByWeekFragment) fm.findFragmentByTag(MonthByWeekFragment.TAG);
        mDayFragment = (DayFragment) fm.findFragmentByTag(DayFragment.TAG);
        mWeekFragment = (DayFragment) fm.findFragmentByTag(DayFragment.WEEK_TAG);
        mAgendaFragment = (AgendaFragment) fm.findFragmentByTag(AgendaFragment.TAG);
        mCreateEventDialogFragment = (CreateEventDialogFragment) fm.findFragmentByTag(FRAG_TAG_CREATE_EVENT);
        if (mCreateEventDialogFragment != null) {
            mCreateEventDialogFragment.setCallback(this);
        }
        mEmptyStateDialogFragment = (EmptyStateDialogFragment) fm.findFragmentByTag(FRAG_TAG_EMPTY_STATE);
        if (mEmptyStateDialogFragment != null) {
            mEmptyStateDialogFragment.setCallback(this);
        }
        // The filter dialog is looked up in the parent manager, because showEventFilterDialog adds
        // it there.
        mEventFilterDialog = (EventFilterDialogFragment) getFragmentManager().findFragmentByTag(FRAG_TAG_FILTER_EVENT);
        if (mEventFilterDialog != null) {
            mEventFilterDialog.setCallback(this);
        }
    }

    /**
     * Does nothing while paused. Otherwise it removes any earlier dialog with the same tag in the
     * same transaction that shows the new one, so only one create dialog exists.
     */
    private void showCreateEventDialog(final Time selectedTime) {
        if (!isPaused()) {
            final FragmentManager fm = getChildFragmentManager();
            Fragment prev = fm.findFragmentByTag(FRAG_TAG_CREATE_EVENT);
            FragmentManager fmi = fm;
            FragmentTransaction ft = fmi.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }
            mCreateEventDialogFragment = CreateEventDialogFragment.newInstance(getUri(), selectedTime);
            mCreateEventDialogFragment.setCallback(this);
            mCreateEventDialogFragment.show(ft, FRAG_TAG_CREATE_EVENT);
        }
    }

    /**
     * Counts CalendarEvent rows, filtered by person_local_id when the URI carries a person id
     * above 0. It shows the dialog only when the count is 0 and the user has not acknowledged the
     * empty state in the local settings. Any failure goes to CareAppException.manageException.
     */
    private void showEmptyStateDialog() {
        try {
            if (!isPaused()) {
                Content content = Content.get();
                QueryBuilder queryBuilder = content.getBaseDao(CalendarEvent.class).queryBuilder();
                long id = ModuleUri.getPersonId(getUri());
                if (id > 0) {
                    queryBuilder.where().eq("person_local_id", id);
                }
                queryBuilder.setCountOf(true);
                long count = content.getBaseDao(CalendarEvent.class).countOf(queryBuilder.prepare());
                if (count == 0) {
                    final FragmentManager fm = getChildFragmentManager();
                    Fragment prev = fm.findFragmentByTag(FRAG_TAG_EMPTY_STATE);
                    FragmentManager fmi = fm;
                    FragmentTransaction ft = fmi.beginTransaction();
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    if (!mSettings.getBoolean(CalendarLocalSettings.KEY_IS_EMPTY_STATE_ACKKNOWLEDGED)) {
                        mEmptyStateDialogFragment = EmptyStateDialogFragment.newInstance();
                        mEmptyStateDialogFragment.setCallback(this);
                        mEmptyStateDialogFragment.show(ft, FRAG_TAG_EMPTY_STATE);
                    }
                }
            }
        } catch (Exception e) {
            CareAppException.manageException(getBaseActivity(), TAG, "Landing activities error", e, null);
        }
    }

    private void showEventFilterDialog(@NonNull final Bundle extras) {
        if (!isPaused()) {
            // Unlike the other dialogs this one is placed in the parent manager, not the child
            // manager, so resolveFragments looks it up there after recreation.
            Fragment prev = getFragmentManager().findFragmentByTag(FRAG_TAG_FILTER_EVENT);
            FragmentManager fmi = getFragmentManager();
            if (fmi == null) throw null;
            final FragmentTransaction transaction = fmi.beginTransaction();
            if (prev != null) {
                transaction.remove(prev);
            }
            // The current filter state is passed in so the dialog opens showing the active filter.
            mEventFilterDialog = EventFilterDialogFragment.newInstance(mEventFilterState, extras);
            mEventFilterDialog.setCallback(this);
            mEventFilterDialog.show(transaction, FRAG_TAG_FILTER_EVENT);
        }
    }

    /**
     * Sends event type 128 through the shared CalendarController; it is called after filter
     * changes and after completed calendar-event syncs.
     */
    private void refreshView() {
        final CalendarController eventController = CalendarController.getInstance();
        eventController.sendEvent(128L, null, null, 0L, 1);
    }

    private void trackCalendarModuleView(@NonNull String view) {
        final JSONObject jsonExtras = new JSONObject();
        try {
            jsonExtras.put("Calendar view", view);
        } catch (JSONException e) { }
        // A JSONException from put is ignored, so tracking still runs, possibly without the view
        // extra.
        Analytics.getInstance().trackModuleViewed("Calendar event", ModuleUri.isEveryone(getUri()), jsonExtras);
    }

    /**
     * Refreshes the adapter and moves the spinner to the matching item. If the spinner then
     * reports the change through onItemSelected, shouldShowFragment returns false for the
     * now-current fragment, so no second transaction follows.
     */
    private void setSelection(final CalendarViewSelectorAdapter.ViewType viewType) {
        viewType.toString();
        mSelectorAdapter.refresh(viewType);
        mCurrentViewType = viewType;
        for (int i = 0; i < mSelectorAdapter.getCount(); i++) {
            if (((CalendarViewSelectorAdapter.ViewType) mSelectorAdapter.getItem(i)) == viewType) {
                mCalendarViewSelector.setSelection(i);
                break;
            }
        }
    }

    private void handleBackButtonPressed() {
        // Back from any other view returns to month at the adapter's selected date.
        long viewDate = mSelectorAdapter.getSelectedTime();
        showMonth(viewDate);
    }

    /**
     * False only when the target exists and is already shown.
     */
    private boolean shouldShowFragment(final Fragment target) {
        return target == null || mCurrentFragment != target;
    }

    /**
     * ********************************************************************************************
     * Overridden methods
     * *********************************************************************************************
     */

    public void setCallback(@Nullable ModuleCallback callback) {
        // A null callback falls back to the shared instance, so calls on mCallback never need a
        // null check.
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.fragment_module_calendar;
    }

    @Override
    public boolean loadModuleUriComponents() {
        return true;
    }

    @Override
    public void handleEvent(CalendarController.EventInfo event) {
        // Event type 256 updates the selected date in the adapter and month view. When flag bit
        // 0x10 is set, it also checks the event's range against the synced window.
        if (event.eventType == 256L) {
            SharedHelpers.newBuilderFrom("event.selectedTime = ").append(event.selectedTime).toString();
            if (event.selectedTime != null) {
                mSelectorAdapter.refresh(event.selectedTime);
                if (mMonthByWeekFragment != null) {
                    mMonthByWeekFragment.setSelectedDay(event.selectedTime);
                }
            }
            final boolean dragNDrop = (event.mFlags & 0x10L) != 0;
            if (dragNDrop) {
                resolveRangeLimits(event.startTime, event.endTime);
            }
        } else if (isDrillIntoDay(event)) {
            showDay(event.startTime.toMillis(true));
        } else if (event.eventType == 64L &&
                   event.viewType != 1) {
            showDay(event.startTime.toMillis(true));
        } else if (event.eventType == 4L ||
                   event.eventType == 8L) {
            // Types 4 and 8 open the viewer for the event id, scoped to the URI's person.
            final Uri uri = ModuleUri.performActionViewer().forPerson(getUri()).on("calendar").withId(event.id).build();
            mCallback.onModuleActionAsked(uri);
        } else if (event.eventType == 1L) {
            // Type 1 builds an add action from the event's selection, but only when editing is
            // allowed.
            if (isCreationAllowed()) {
                final CalendarEditFragment.SelectedEventInfos selectedEvents = CalendarEditFragment.SelectedEventInfos.create(event);
                final Uri uri = ModuleUri.performActionAdd(selectedEvents.toActionParameters()).forPerson(getUri()).on("calendar").build();
                mCallback.onModuleActionAsked(uri);
            }
        } else if (event.eventType == 16L) {
            // Type 16 opens the editor for the event id with its selection as parameters; no
            // network check is made here.
            final CalendarEditFragment.SelectedEventInfos selectedEvents = CalendarEditFragment.SelectedEventInfos.create(event);
            final Uri uri = ModuleUri.performActionEdit(selectedEvents.toActionParameters()).forPerson(getUri()).on("calendar").withId(event.id).build();
            mCallback.onModuleActionAsked(uri);
        } else if (event.eventType == 2L) {
            if (isCreationAllowed()) {
                showCreateEventDialog(event.selectedTime);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    public long getSupportedEventTypes() {
        // 383 has bits 1 through 64 and 256 set, covering every type compared in handleEvent; 128,
        // the type refreshView sends, is not among them.
        return 383L;
    }

    @Override
    public void eventsChanged() {}

    @Override
    public void onSegmentPeopleLoaded(Person person) {
        // For a single person, the id must be stored before restoring, because onRestoreEvent
        // looks up the query map by mPersonId. The everyone case restores in onActivityCreated
        // instead.
        if (!ModuleUri.isEveryone(getUri())) {
            mPersonId = person.getId();
            restoreMetadas();
        }
    }

    @Override
    public boolean onBackButtonPressed() {
        // Consumes back on any view other than month by switching to month. On month it returns
        // false so the caller handles back.
        final boolean result = mCurrentFragment != mMonthByWeekFragment;
        if (result) {
            handleBackButtonPressed();
        }
        return result;
    }

    // ******************************************************************************************
    // Lifecycle
    // ******************************************************************************************

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; a parent fragment that is not a ModuleCallback makes this
        // cast throw, while no parent yields the fallback.
        setCallback((ModuleCallback) getParentFragment());
        super.onCreate(savedInstanceState);

        mSettings = (CalendarLocalSettings) SharedHelpers.getModuleSettingsByName("calendar");

        // Both bounds start from now and then move 60 Julian days each way; if today were day
        // 1000, the window would be 940 to 1060.
        mOldestQuery = TimeUtils.getTimeNowCurrentTZ(true);
        mNewestQuery = TimeUtils.getTimeNowCurrentTZ(true);
        final int halfInterval = 60;

        int julianToday = Calendars.getJulianDay(mOldestQuery);

        mOldestQuery.setJulianDay(julianToday - halfInterval);
        mNewestQuery.setJulianDay(julianToday + halfInterval);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // On first creation the view starts on month at the current time with a fresh filter
        // state. On recreation, the filter state, view type and date come from the bundle.
        // selectedTime is used only if no adapter exists yet.
        final View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        final long timeInMillis = System.currentTimeMillis();
        final Time selectedTime;
        if (savedInstanceState == null) {
            mEventFilterState = EventFilterDialogFragment.State.create();
            mCurrentViewType = CalendarViewSelectorAdapter.ViewType.MONTH;
            selectedTime = TimeUtils.fromLongCurrentTZ(timeInMillis);
        } else {
            mEventFilterState = EventFilterDialogFragment.State.create((EventFilterDialogFragment.State) savedInstanceState.getParcelable(KEY_FILTER_EVENT_STATE));
            final int ordinal = savedInstanceState.getInt(KEY_VIEW_TYPE);
            mCurrentViewType = CalendarViewSelectorAdapter.ViewType.values()[ordinal];
            selectedTime = new Time();
            selectedTime.set(savedInstanceState.getLong(KEY_VIEW_DATE));
        }

        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) fragmentView.findViewById(R.id.module_calendar_swipe_refresh);
        // Pulling to refresh is locked; the indicator only mirrors sync state, starting from
        // whether a sync is already running.
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Created once and kept across view recreation, so pending ranges survive a rebuilt view.
        if (mRangeQueries == null) {
            mRangeQueries = new ConcurrentLinkedQueue<String>();
        }

        // A retained adapter keeps its own selected date and ignores the one computed above.
        if (mSelectorAdapter == null) {
            mSelectorAdapter = new CalendarViewSelectorAdapter(getActivity(), selectedTime);
        }
        mCalendarViewSelector = (SpinnerPatch) fragmentView.findViewById(R.id.module_calendar_selector);
        mCalendarViewSelector.setOnItemSelectedListener(this);
        mCalendarViewSelector.setAdapter(mSelectorAdapter);

        final ImageButton window = (ImageButton) fragmentView.findViewById(R.id.module_calendar_today);
        final Drawable todayIcon = Calendars.buildTodayIcon(getActivity());
        window.setImageDrawable(todayIcon);
        window.setOnClickListener(this);

        final ImageButton filterButton = (ImageButton) fragmentView.findViewById(R.id.module_calendar_filter);
        filterButton.setOnClickListener(this);
        // The filter button is made visible only for the everyone URI.
        if (ModuleUri.isEveryone(getUri())) {
            filterButton.setVisibility(View.VISIBLE);
        }

        // Order matters: fragments are re-bound, then the saved view is shown at the adapter's
        // date, then the empty-state check runs.
        resolveFragments();
        resolveModule(mCurrentViewType, mSelectorAdapter.getSelectedTime());
        showEmptyStateDialog();

        // The toolbar navigation asks the parent to close with a cancelled edit action for this
        // URI's person.
        mToolbar.setNavigationOnClickListener(__ -> mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build()));

        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        // Dialog callbacks are cleared so dialogs that outlive the view stop calling into it;
        // resolveFragments re-binds them later.
        releaseFragments();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mMonthByWeekFragment = null;
        mWeekFragment = null;
        mDayFragment = null;
        mAgendaFragment = null;
        mCurrentFragment = null;

        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ModuleUri.isEveryone(getUri())) {
            restoreMetadas();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the filter state, the view type ordinal and the adapter's selected time for
        // onCreateView to restore.
        outState.putParcelable(KEY_FILTER_EVENT_STATE, mEventFilterState);
        outState.putInt(KEY_VIEW_TYPE, mCurrentViewType.ordinal());
        outState.putLong(KEY_VIEW_DATE, mSelectorAdapter.getSelectedTime());

        super.onSaveInstanceState(outState);
    }

    public void releaseFragments() {
        if (mCreateEventDialogFragment != null) {
            mCreateEventDialogFragment.setCallback(null);
            mCreateEventDialogFragment = null;
        }
        if (mEmptyStateDialogFragment != null) {
            mEmptyStateDialogFragment.setCallback(null);
            mEmptyStateDialogFragment = null;
        }
        if (mEventFilterDialog != null) {
            mEventFilterDialog.setCallback(null);
            mEventFilterDialog = null;
        }
    }

    // *********************************************************************************************
    // Callbacks
    // *********************************************************************************************

    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // A successful event at progress 0 shows the indicator. At 100 it hides the indicator and
        // replays one queued range, which may start the next sync, whose completion replays the
        // next range. Other progress values change nothing. A failure hides the indicator.
        boolean isSuccess = event.isSuccess();
        if (isSuccess) {
            if (event.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.mProgress == 100) {
                Time startTime = new Time();
                Time endTime = new Time();
                final boolean popRange = popQuery(startTime, endTime);
                if (popRange) {
                    resolveRangeLimits(startTime, endTime);
                }
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void onSyncCalendarEventsChanged(final CalendarEventsSyncEvent event) {
        final String message = "onSyncCalendarEventsChanged(): event: " + event;
        boolean isSuccess = CareDroidException.isSuccess(event.mResult);
        // Only a successful, finished calendar-event sync reloads the views.
        if (isSuccess && event.mProgress == 100) {
            refreshView();
        }
    }

    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent event) {
        // Handles only this fragment's metadata loader and only successful results.
        if (event.mLoaderId == METADATA_LOADER_ID && CareAppException.isSuccess(event.mResult)) {
            BaseCachedModel content = event.mContent;
            if (content != null) {
                CalendarEvent.QueryMap queryMap;
                Metadata metadata = (Metadata) content;
                try {
                    // A value that cannot be parsed is reported and the window is left unchanged.
                    queryMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
                } catch (Exception e) {
                    final String reason = SharedHelpers.newBuilderFrom("Unable to construct query map for metadata: ").append(metadata.toString()).toString();
                    CareDroidBugReport.report(reason, e);
                    return;
                }
                if (!ModuleUri.isEveryone(getUri())) {
                    // A single person's stored range replaces both window bounds outright; a null
                    // parse result leaves them as they are.
                    DateRangeQuery dateRangeQuery = DateRangeQuery.deserialize(queryMap.get(mPersonId));
                    if (dateRangeQuery != null) {
                        dateRangeQuery.serialize();
                        mOldestQuery.set(TimeUtils.getTimeCurrentTZ(dateRangeQuery.getStartQuery()));
                        mNewestQuery.set(TimeUtils.getTimeCurrentTZ(dateRangeQuery.getEndQuery()));
                    }
                } else {
                    // For everyone, each stored range can only pull the oldest bound later and the
                    // newest bound earlier, so the window ends as the span every person has
                    // synced. Example: start window 140–260 with ranges 100–300 and 150–250 gives
                    // 150–250.
                    for (final String currentQuery : queryMap.values()) {
                        DateRangeQuery dateRangeQuery = DateRangeQuery.deserialize(currentQuery);
                        final Time oldestQueryCandidate = TimeUtils.getTimeCurrentTZ(dateRangeQuery.getStartQuery());
                        final Time newestQueryCandidate = TimeUtils.getTimeCurrentTZ(dateRangeQuery.getEndQuery());
                        if (oldestQueryCandidate.after(mOldestQuery)) {
                            mOldestQuery.set(oldestQueryCandidate);
                        }
                        if (newestQueryCandidate.before(mNewestQuery)) {
                            mNewestQuery.set(newestQueryCandidate);
                        }
                    }
                }
                // Once the window changes, the days the month list shows are checked against it,
                // so any visible day outside the window triggers a sync.
                if (mMonthByWeekFragment != null && mMonthByWeekFragment.getView() != null) {
                    final MonthListView view = (MonthListView) mMonthByWeekFragment.getListView();
                    if (view != null) {
                        final int upperLeftJulianDay = view.getUpperLeftJulianDay();
                        final Time oldest = new Time(Time.getCurrentTimezone());
                        oldest.setJulianDay(upperLeftJulianDay);
                        final int bottomRightJulianDay = view.getBottomRightJulianDay();
                        final Time newest = new Time(Time.getCurrentTimezone());
                        newest.setJulianDay(bottomRightJulianDay);
                        resolveRangeLimits(oldest, newest);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(final View view) {
        // Today sends event type 64 with the current time as start, end and selection; filter
        // opens the dialog with no extras.
        switch (view.getId()) {
            case R.id.module_calendar_today:
                Time goTo = new Time();
                goTo.setToNow();
                CalendarController.getInstance().sendEvent(64L, goTo, goTo, goTo, -1L, 1, 11L);
                break;

            case R.id.module_calendar_filter:
                showEventFilterDialog(Bundle.EMPTY);
                break;
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Relays actions from child fragments to the parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onEventFilterYouAsked(final Bundle result) {
        // Filters to events that need assignment and whose responsible_people text contains the
        // session person's id. For id 42 the clause is assignment_required=? AND
        // responsible_people LIKE '%"id":"42"%', with "1" bound to the placeholder.
        String where = SharedHelpers.concatThreeStrings("assignment_required=? AND responsible_people LIKE '%",
                SharedHelpers.newBuilderFrom("\"id\":\"").append(SessionController.getInstance().getPersonId()).append("\"").toString(), "%'");
        String[] whereArgs = new String[] { "1" };
        // The filter lives on the shared CalendarEventsQuery instance, so it applies to every
        // calendar view until it is changed or removed.
        CalendarEventsQuery.getInstance().setFilters(where, whereArgs);
        refreshView();
    }

    @Override
    public void onEventFilterNeedsVolunteerAsked(final Bundle result) {
        // Events that need assignment but have no responsible people stored.
        String where = "assignment_required=? AND responsible_people IS NULL";
        String[] whereArgs = new String[] { "1" };
        CalendarEventsQuery.getInstance().setFilters(where, whereArgs);
        refreshView();
    }

    @Override
    public void onEventFilterAllAsked(final Bundle result) {
        // Clears the shared filters, then redraws.
        CalendarEventsQuery.getInstance().removeFilters();
        refreshView();
    }

    @Override
    public void onAddEventAsked() {
        if (isCreationAllowed()) {
            // Opens the create dialog at the current local time, normalized, if editing is
            // allowed.
            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();
            time.normalize(true);
            showCreateEventDialog(time);
        }
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Keeps the adapter's selected date and only changes the view type.
        final CalendarViewSelectorAdapter.ViewType viewType = (CalendarViewSelectorAdapter.ViewType) mSelectorAdapter.getItem(position);
        final long selectedTime = mSelectorAdapter.getSelectedTime();
        resolveModule(viewType, selectedTime);
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * ********************************************************************************************
     * Fallback
     * *********************************************************************************************
     */

    public static final class Fallback {

        /**
         * Shared default used by setCallback when it is given null.
         */
        public static final ModuleCallback INSTANCE = new ModuleCallback.Fallback();
    }
}
