/*
 * Shows one day of medication adherence at a time in a pager of day pages, under a header with the
 * day title, the date and a weekday selector that slides in and out as the lists scroll. Page
 * swipes come back through onDateChanged to update the header, while weekday taps and week changes
 * go the other way, moving the pager and widening the synced date range. The fragment keeps the
 * oldest and newest days already requested and, when online, asks only for the newly needed slice
 * through UiUtils.sync. A successful adherence data point sync, followed by a later sync event at
 * progress 100, clears that range and requests it again around the selected day.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.annotation.TargetApi;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.events.sync.AdherenceDataPointsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationLocalSettings;
import com.evvinex.caredroid.careapp.ui.utils.Formatter.CZFormatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.WeekdaySelector;
import com.evvinex.caredroid.careapp.utils.CalendarUtils;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalDate;

public class MedicationsDailyScheduleFragment extends BaseFragment implements DayScheduleFragment.DayScheduleCallback, MedsDailySchedulePagerAdapter.DateChangedListener {

    public static final String TAG = MedicationsDailyScheduleFragment.class.getCanonicalName();

    /**
     * Bundle keys for the selected day and the two requested range bounds, built from TAG.
     */
    public static final String KEY_SELECTED_DATE = Authorities.createKeyConst(TAG, "selectedDate");
    public static final String KEY_START_QUERY = Authorities.createKeyConst(TAG, "startQuery");
    public static final String KEY_END_QUERY = Authorities.createKeyConst(TAG, "endQuery");

    /**
     * Length of the fade that hides the side tabs: 5 * 1000 ms is five seconds, after which the
     * animation listener calls hideTabs.
     */
    public static final int HIDE_TAB_ANIM_DURATION_MILLIS = 5 * 1000;

    /*
     * Views injection
     */
    @BindView(R.id.meds_daily_schedule_content_pager)
    ViewPager mDayViewPager;
    @BindView(R.id.adherence_daily_quickreturn)
    QuickReturnLayout mQuickReturnLayout;
    //--== Tab views ==--//
    @BindView(R.id.adherence_daily_schedule_space)
    View mSpace;
    @BindView(R.id.adherence_daily_left_tab)
    View mLeftTab;
    @BindView(R.id.adherence_daily_right_tab)
    View mRightTab;
    @BindView(R.id.adherence_daily_right_tab_circle)
    ImageView mRightTabCircle;
    @BindView(R.id.adherence_daily_left_tab_circle)
    ImageView mLeftTabCircle;
    //--== Views coming from the header ==--//
    LinearLayout mDayTitleContainer;
    TextView mDayTitle;
    TextView mDaySubtitle;
    WeekdaySelector mWeekGroup;

    /*
     * Data
     */
    private Calendar mSelectedDate;
    /**
     * Oldest day already requested from sync; when this or mNewestEndQuery is null, the next
     * resolveQueryParams call rebuilds the range around mSelectedDate.
     */
    private LocalDate mOldestStartQuery;
    private LocalDate mNewestEndQuery;
    /**
     * Set when an adherence data point sync succeeds, and consumed by onSyncChanged to trigger one
     * refresh.
     */
    private boolean mAdherenceDataPointsChanged;

    MedsDailySchedulePagerAdapter mDailyScheduleAdapter;
    /**
     * Optional outer quick-return layout that receives the same scroll events as
     * mQuickReturnLayout; stays null unless setParentQuickReturnLayout is called.
     */
    private QuickReturnLayout mParentQuickReturnLayout;

    private AlphaAnimation mTabAnim;
    private MedicationLocalSettings mSettings;
    /**
     * Starts as the fallback instance so calls before onCreate do nothing; onCreate replaces it
     * with the parent fragment.
     */
    private ModuleCallback mCallback;

    public MedicationsDailyScheduleFragment() {
        mSelectedDate = Calendar.getInstance();
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    /**
     * Only the module Uri goes into the arguments; the selected day starts as the current time
     * from the constructor unless saved state replaces it.
     */
    public static MedicationsDailyScheduleFragment newInstance(final Uri adherenceModuleUri) {
        final MedicationsDailyScheduleFragment fragment = new MedicationsDailyScheduleFragment();
        final Bundle args = new Bundle();
        args.putParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG, adherenceModuleUri);
        fragment.setArguments(args);
        return fragment;
    }

    public void setParentQuickReturnLayout(final QuickReturnLayout parentQuickReturnLayout) {
        mParentQuickReturnLayout = parentQuickReturnLayout;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored fragment keeps the range it had requested, which is null if it was cleared
        // while offline; a new one derives the range from the current day.
        if (savedInstanceState != null) {
            mSelectedDate = (Calendar) savedInstanceState.getSerializable(KEY_SELECTED_DATE);
            mOldestStartQuery = (LocalDate) savedInstanceState.getSerializable(KEY_START_QUERY);
            mNewestEndQuery = (LocalDate) savedInstanceState.getSerializable(KEY_END_QUERY);
        } else {
            setupStartAndEndQuery();
        }

        mSettings = (MedicationLocalSettings) ModulesProvider.getInstance()
                .get("medications").getModuleSettings();
        // The parent fragment must implement ModuleCallback, otherwise this cast throws
        // ClassCastException; with no parent the callback becomes null.
        mCallback = (ModuleCallback) getParentFragment();

        // Fades the tabs from opaque to transparent; when the fade ends, the listener sets them
        // GONE so they no longer take space.
        mTabAnim = new AlphaAnimation(1.0f, 0.0f);
        mTabAnim.setDuration(HIDE_TAB_ANIM_DURATION_MILLIS);
        mTabAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                hideTabs();
            }
        });
    }

    /**
     * Derives the default range from the selected day's time, using the connector's own start and
     * end rules.
     */
    private void setupStartAndEndQuery() {
        mOldestStartQuery = AdherenceEventsConnector.getQueryStartDate(mSelectedDate.getTimeInMillis());
        mNewestEndQuery = AdherenceEventsConnector.getQueryEndDate(mSelectedDate.getTimeInMillis());
    }

    @TargetApi(16)
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The themed inflater is used for both the page layout and the header, so both pick up the
        // CareDroid theme.
        LayoutInflater layoutInflater = CareDroidTheme.from(getActivity());
        final View view = layoutInflater.inflate(R.layout.fragment_module_medications_daily, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        // The header is inflated with no parent because it is handed to the quick-return layout as
        // its top view rather than placed in the page layout.
        mDayTitleContainer = (LinearLayout) layoutInflater.inflate(R.layout.adherence_weekday_title, null);
        mDayTitle = (TextView) mDayTitleContainer.findViewById(R.id.adherence_day_title);
        mDaySubtitle = (TextView) mDayTitleContainer.findViewById(R.id.adherence_day_subtitle);
        mWeekGroup = (WeekdaySelector) mDayTitleContainer.findViewById(R.id.adherence_weekgroup);

        // Both tab circles get the same drawable, tinted with the theme accent colour through
        // SRC_ATOP, which keeps the circle's shape but replaces its colour.
        int color = CareDroidTheme.getInstance().getColorAccent();
        Drawable drawable = getResources().getDrawable(R.drawable.circle_light_grey);
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ViewUtils.setDrawable(mLeftTabCircle, drawable);
        ViewUtils.setDrawable(mRightTabCircle, drawable);

        mQuickReturnLayout.attachQuickReturnToTop(mDayTitleContainer);
        mQuickReturnLayout.setQuickReturnTopViewListener(new QuickReturnLayout.QuickReturnTopViewListener() {
            @Override
            public void onShow(QuickReturnLayout layout, View quickReturnTopView) {
            }

            @Override
            public void onHide(QuickReturnLayout layout, View quickReturnTopView) {
            }
        });

        // The adapter constructor installs itself on mDayViewPager and jumps to mSelectedDate's
        // page, so it needs the ButterKnife binding above; the header views must exist before
        // setupUiForSelectedDate below.
        mDailyScheduleAdapter = new MedsDailySchedulePagerAdapter(getChildFragmentManager(), mDayViewPager, mSelectedDate, getUri());
        mDailyScheduleAdapter.setDateChangedListener(this);
        // Tapping a day moves the pager, which then reports back through onDateChanged; moving to
        // another week widens the requested range instead.
        mWeekGroup.setDaySelectionListener(new WeekdaySelector.WeekdaySelectionListener() {
            @Override
            public void onDaySelected(Calendar selected) {
                mDailyScheduleAdapter.selectDate(selected);
            }

            @Override
            public void onWeekChanged(Calendar firstOfWeek, Calendar lastOfWeek) {
                resolveQueryParams(firstOfWeek, lastOfWeek);
            }
        });
        setupUiForSelectedDate();
        return view;
    }

    private void showTabs() {
        mLeftTab.setVisibility(View.VISIBLE);
        mRightTab.setVisibility(View.VISIBLE);
    }

    final void hideTabs() {
        mLeftTab.setVisibility(View.GONE);
        mRightTab.setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible, the tabs are shown and faded out only while the
        // stored count is 0 or 1, and after that they stay hidden. In every case the range is then
        // reset and requested again.
        if (!hidden) {
            if (mSettings.getTimesTabsShown() > 1) {
                hideTabs();
            } else {
                showTabs();
                mSettings.incrementTimesTabsShown();
                mLeftTab.startAnimation(mTabAnim);
                mRightTab.startAnimation(mTabAnim);
            }

            refresh();
        }
    }

    /**
     * When offline, only the range is cleared, so the next online call starts over. When online, a
     * null argument or a missing range requests the default range around the selected day;
     * otherwise only the slice beyond the current range is synced and the matching bound is moved.
     */
    final void resolveQueryParams(Calendar oldestSelected, Calendar newestSelected) {
        if (!NetworkController.getInstance().isOnline()) {
            resetStartAndEndQuery();
        } else {
            final LocalDate newestCurrentEndQuery;
            final LocalDate oldestCurrentStartQuery;
            if (mOldestStartQuery == null || mNewestEndQuery == null ||
                    oldestSelected == null || newestSelected == null) {
                setupStartAndEndQuery();
                oldestCurrentStartQuery = mOldestStartQuery;
                newestCurrentEndQuery = mNewestEndQuery;
            } else {
                // A negative day count between the two arguments is taken as a move to an earlier
                // week. newestSelected is changed in place by add below, so the caller's Calendar
                // moves too.
                if (CalendarUtils.daysBetween(oldestSelected.getTimeInMillis(), newestSelected.getTimeInMillis()) < 0) {
                    // Extend the queried range backwards
                    newestCurrentEndQuery = mOldestStartQuery;
                    // The new slice ends at the current oldest start and begins two weeks before
                    // the new week's last day; if that day is not earlier than mOldestStartQuery,
                    // the range already covers it and nothing is synced.
                    newestSelected.add(Calendar.WEEK_OF_MONTH, -2);

                    final LocalDate potentialStart = new LocalDate(newestSelected.getTimeInMillis());
                    if (potentialStart.isEqual(mOldestStartQuery) || potentialStart.isAfter(mOldestStartQuery)) {
                        return;
                    } else {
                        oldestCurrentStartQuery = potentialStart;
                        mOldestStartQuery = potentialStart;
                    }
                } else {
                    // Extend the queried range forwards
                    oldestCurrentStartQuery = mNewestEndQuery;
                    // The forward slice starts at the current newest end and runs to three weeks
                    // after the new week's last day. For example, if that lands four days past
                    // mNewestEndQuery, only those days are requested and the end moves there,
                    // while a day not after it returns without syncing.
                    newestSelected.add(Calendar.WEEK_OF_MONTH, 3);

                    final LocalDate potentialEnd = new LocalDate(newestSelected.getTimeInMillis());
                    if (potentialEnd.isEqual(mNewestEndQuery) || potentialEnd.isBefore(mNewestEndQuery)) {
                        return;
                    } else {
                        newestCurrentEndQuery = potentialEnd;
                        mNewestEndQuery = potentialEnd;
                    }
                }
            }
            // Reached for the default range and for either extension; both early returns above
            // skip it.
            performSync(oldestCurrentStartQuery, newestCurrentEndQuery);
        }
    }

    /**
     * Clearing both bounds makes the next resolveQueryParams call fall into its default-range
     * branch.
     */
    private void resetStartAndEndQuery() {
        mOldestStartQuery = null;
        mNewestEndQuery = null;
    }

    /**
     * Turns the LocalDate bounds into Dates, serializes them as a DateRangeQuery and starts a sync
     * for the person identified by the module Uri.
     */
    private void performSync(final LocalDate oldestCurrentStartQuery, final LocalDate newestCurrentEndQuery) {
        final DateRangeQuery query = DateRangeQuery.create(
                DateUtils.toDate(oldestCurrentStartQuery),
                DateUtils.toDate(newestCurrentEndQuery));
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()),
                35, query.serialize());
    }

    private void setupUiForSelectedDate() {
        setupDateTitle();
        mWeekGroup.setSelectedDay(mSelectedDate);
    }

    private void setupDateTitle() {
        // The weekday name uses the default locale, while the Today prefix is fixed English text.
        String dayWithWeekday = mSelectedDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        if (DateUtils.isToday(mSelectedDate.getTimeInMillis())) {
            dayWithWeekday = "Today, " + dayWithWeekday;
        }

        mDayTitle.setText(dayWithWeekday);
        mDaySubtitle.setText(CZFormatter.getInstance().formatMedDate(mSelectedDate.getTime()));
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Calendar and LocalDate are both Serializable, so they go into the Bundle as they are;
        // null bounds are saved as null.
        outState.putSerializable(KEY_SELECTED_DATE, mSelectedDate);
        outState.putSerializable(KEY_START_QUERY, mOldestStartQuery);
        outState.putSerializable(KEY_END_QUERY, mNewestEndQuery);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        mUnbinder.unbind();
    }

    @Override
    public void onModuleActionAsked(final Uri moduleUri) {
        mCallback.onModuleActionAsked(moduleUri);
    }

    @Override
    public ViewPager getViewPager() {
        return mDayViewPager;
    }

    @Override
    public void onAdherenceListScrollStateChanged(final Calendar date, final AbsListView view,
                                                  final int scrollState) {
        // Only the page for the selected day drives the quick-return header; scroll reports from
        // any other day's page are ignored.
        if (DateUtils.isSameDay(date.getTimeInMillis(), mSelectedDate.getTimeInMillis())) {
            mQuickReturnLayout.onScrollStateChanged(view, scrollState);
            if (mParentQuickReturnLayout != null) {
                mParentQuickReturnLayout.onScrollStateChanged(view, scrollState);
            }
        }
    }

    @Override
    public void onAdherenceListScroll(final Calendar date, final AbsListView view, final int firstVisibleItem,
                                      final int visibleItemCount, final int totalItemCount) {
        if (DateUtils.isSameDay(date.getTimeInMillis(), mSelectedDate.getTimeInMillis())) {
            mQuickReturnLayout.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (mParentQuickReturnLayout != null) {
                mParentQuickReturnLayout.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public int getEmptySpaceHeight() {
        // measure(0, 0) passes UNSPECIFIED for both sizes, which gives the header's natural height
        // even before layout; the height is returned through the DayScheduleCallback.
        mDayTitleContainer.measure(0, 0);
        return mDayTitleContainer.getMeasuredHeight();
    }

    @Override
    public void onSyncRequested() {
        refresh();
    }

    /**
     * Dropping the range and passing nulls makes resolveQueryParams request the default range
     * around the selected day again, but only when online.
     */
    private void refresh() {
        resetStartAndEndQuery();
        resolveQueryParams(null, null);
    }

    @Override
    public void onDateChanged(Calendar selectedDate) {
        mSelectedDate = selectedDate;
        setupUiForSelectedDate();
    }

    /**
     * Needs onCreateView to have run, since the adapter is created there.
     */
    public void selectDate(Calendar date) {
        mDailyScheduleAdapter.selectDate(date);
    }

    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // Refreshes only when a successful adherence data point event has set the flag before this
        // event reports 100 while executing. The flag is cleared first so that later events do not
        // refresh again.
        if (event.mProgress == 100) {
            final boolean isExecuting = event.isExecuting();
            if (isExecuting && mAdherenceDataPointsChanged) {
                mAdherenceDataPointsChanged = false;
                refresh();
            }
        }
    }

    @Subscribe
    public void onSyncAdherenceDataPointsChanged(final AdherenceDataPointsSyncEvent event) {
        // Only a completed, successful adherence sync marks the data as changed; the refresh
        // itself waits for onSyncChanged.
        if (event.getProgress() == 100 && CareDroidException.isSuccess(event.getResult())) {
            mAdherenceDataPointsChanged = true;
        }
    }
}
