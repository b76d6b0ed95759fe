/*
 * Runs a medication adherence schedule screen: a pager of day pages sits under an overlapping pane
 * whose header holds a week or month calendar pager, plus a streak card. onCreate reads the
 * optional start date from the uri and builds the side-hint animation. onCreateView wires the
 * streak presenter, both pager adapters and their page listeners. onSegmentPeopleLoaded, once the
 * person's time zone is known, fixes today and the selected date, attaches the adapters and
 * schedules the first-open pane animation. Both pagers stay in step through mSelectedDate, which
 * changes only in updateDateChanged; range syncs are deduplicated per session, and collected
 * analytics are sent from onDestroyView.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.JavaPresenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.DateRangeQuery
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarMenuItemClickListener
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceInteraction
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.AdherenceStreakPresenter
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.AdherenceStreakViewDelegate
import com.evvinex.caredroid.careapp.ui.utils.DampingInterpolator
import com.evvinex.caredroid.careapp.ui.utils.DoubleBounceInterpolator
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.NonScrollableEventListener
import com.evvinex.caredroid.careapp.ui.view.overlapping.OverlappingPaneLayout
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.HashSet

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.DurationFieldType
import org.joda.time.LocalDate
import org.json.JSONObject

/**
 * Besides being the screen, it forwards module actions to its parent as a ModuleCallback, handles
 * toolbar menu clicks, collects analytics from day pages and receives date clicks from the
 * calendar adapter.
 */
class AdherenceFragment : BaseFragment(), NonScrollableEventListener.Provider, ModuleCallback, AppToolbarMenuItemClickListener, AdherenceAnalyticsCallback, AdherenceCalendarPagerAdapter.AdherenceCaledarPagerAdapterListener {

    @BindView(R.id.fragment_module_adherence_tab_left)
    lateinit var mLeftTab: View
    @BindView(R.id.fragment_module_adherence_tab_left_circle)
    lateinit var mLeftTabCircle: ImageView
    @BindView(R.id.fragment_module_adherence_tab_right)
    lateinit var mRightTab: View
    @BindView(R.id.fragment_module_adherence_tab_right_circle)
    lateinit var mRightTabCircle: ImageView

    @BindView(R.id.fragment_calendar_viewpager)
    lateinit var mAdherenceCalendarViewPager: ViewPager
    @BindView(R.id.fragment_calendar_viewpager_tabs)
    lateinit var mFragmentViewPagerTabs: TabLayout
    @BindView(R.id.fragment_calendar_viewpager_schedule)
    lateinit var mFragmentViewPager: ViewPager

    @BindView(R.id.module_adherence_container)
    lateinit var mOverlappingPaneLayout: OverlappingPaneLayout
    @BindView(R.id.module_adherence_container_captureable)
    lateinit var mCaptureableContainer: LinearLayout
    @BindView(R.id.adherence_container_card_streaks)
    lateinit var mStreakCardContainer: FrameLayout

    @BindView(R.id.adherence_toolbar)
    lateinit var mToolbar: AppToolbar

    /**
     * Set only when the schedule had been viewed exactly twice before this opening; it makes the
     * side-tab hint play after the pane bounce.
     */
    var mShowSideHints: Boolean = false
    /**
     * Armed in the delayed opening block when fewer than three views were recorded; the first
     * onPanelIntermediate resets it, so the bounce runs once per arming.
     */
    var mBounce: Boolean = false

    /**
     * Never null: setCallback replaces a null callback with the fallback instance.
     */
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE


    /**
     * Comes from the uri parameters in onCreate, or is set to today in onSegmentPeopleLoaded;
     * every later change goes through updateDateChanged so the toolbar subtitle follows.
     */
    lateinit var mSelectedDate: DateTime

    /**
     * Recomputed in mDateTimeZone on every person load; requestGotoToday does nothing until it is
     * set.
     */
    lateinit var mToday: DateTime

    /**
     * Taken from the person's settings on the first load only; later loads keep the first zone.
     */
    lateinit var mDateTimeZone: DateTimeZone

    lateinit var mSettings: AdherenceLocalSettings

    // Contains the dates for which we have already asked to sync
    // Dates are stored with DateRangeQuery.serialize which converts a DateRangeQuery to a String
    val mSyncedArguments: MutableSet<String> = HashSet<String>()

    lateinit var mAdherenceCalendarPagerAdapter: AdherenceCalendarPagerAdapter
    /**
     * Last selected calendar page; the difference to a newly selected page is how many weeks or
     * months to move, e.g. going from 500 to 498 in week mode moves back two weeks.
     */
    var mCurrentCalendarPosition: Int = 0
    lateinit var mWeekDayFragmentPagerAdapter: AdherenceDayFragmentPagerAdapter

    lateinit var mAdherenceStreakViewDelegate: AdherenceStreakViewDelegate

    var mWeekDayFragmentPageChangeListener: ViewPager.OnPageChangeListener? = null
    var mAdherenceCalendarPageChangeListener: ViewPager.OnPageChangeListener? = null
    /**
     * Pixel distance of the pane bounce, read from a dimension resource in onCreate.
     */
    var mBounceDistance: Int = 0

    /**
     * Plays show, bounce and hide of the side tabs in sequence; it is built in onCreate and
     * started only from the pane bounce end.
     */
    lateinit var mTabsAnimation: AnimatorSet

    /**
     * Created per view in onCreateView and run through the content editor when the view is
     * destroyed.
     */
    lateinit var mAdherenceSyncTask: AdherenceSyncCheckTask

    // analytics tracking
    val mAdherenceAnalyticsProperties = ArrayList<(AdherenceAnalyticsProperties)>()

    /**
     * The pane layout itself receives non-scrollable events.
     */
    override val nonScrollableEventListener: NonScrollableEventListener
        get() = mOverlappingPaneLayout

    override fun getLayoutId(): Int =
        R.layout.fragment_module_adherence

    /**
     * Null when the current day page has no scrollable container; the pane callbacks check for
     * that.
     */
    private val currentContainerScrollView: BaseScrollableContainer<*, *>?
        get() = mWeekDayFragmentPagerAdapter.currentScrollableContainer

    lateinit var mAdherenceStreakPresenter: AdherenceStreakPresenter

    /**
     * Back presses go to the current day page; with no page the press is not consumed.
     */
    override fun onBackButtonPressed(): Boolean {
        val currentItem = mWeekDayFragmentPagerAdapter.currentFragment
        return currentItem != null && currentItem.onBackButtonPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A parent that is not a ModuleCallback-backed fragment yields null here, which
        // setCallback turns into the fallback.
        setCallback(parentFragment as ModuleCallback?)

        val module = ModulesProvider.getInstance().get("adherence")

        // The cast assumes the "adherence" module stores AdherenceLocalSettings; the first-open
        // logic reads and increments its view count.
        mSettings = module.getModuleSettings() as AdherenceLocalSettings

        mBounceDistance = resources.getDimensionPixelSize(R.dimen.adherence_bounce_distance)

        // Without parameters mSelectedDate stays uninitialized until onSegmentPeopleLoaded sets it
        // to today.
        val params = ModuleUri.getParcelableArguments(uri, KEY_PARAMETERS) as AdherenceParameters?
        if (null != params) {
            mSelectedDate = params.scheduleTypeDateTime
        }

        // Moves the left tab left and the right tab right by up to 10 pixels along a double-bounce
        // curve; each animation step is guarded by ensureView because the animations are built
        // before the view exists.
        val anim1 = ValueAnimator.ofInt(0, 10)
        anim1.duration = SIDE_HINTS_BOUNCE_MILLIS.toLong()
        anim1.interpolator = DoubleBounceInterpolator()
        anim1.addUpdateListener { animation ->
            if (ensureView()) {
                val translation = animation.animatedValue as Int
                mLeftTab.translationX = (0 - translation).toFloat()
                mRightTab.translationX = translation.toFloat()
            }
        }

        // Grows both tabs from zero to full size, making them visible as it starts.
        val anim2 = ValueAnimator.ofFloat(0f, 1f)
        anim2.duration = SIDE_HINTS_SHOW_MILLIS.toLong()
        anim2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animator: Animator) {
                if (ensureView()) {
                    showTabs()
                }
            }
        })
        anim2.interpolator = DampingInterpolator()
        anim2.addUpdateListener { animation ->
            if (ensureView()) {
                val value = animation.animatedValue as Float
                mLeftTab.scaleX = value
                mLeftTab.scaleY = value
                mRightTab.scaleX = value
                mRightTab.scaleY = value
            }
        }

        // Shrinks both tabs back to zero and hides them when it ends.
        val anim3 = ValueAnimator.ofFloat(1f, 0f)
        anim3.duration = SIDE_HINTS_SHOW_MILLIS.toLong()
        anim3.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animator: Animator) {
                if (ensureView()) {
                    hideTabs()
                }
            }
        })
        anim3.interpolator = DampingInterpolator()
        anim3.addUpdateListener { animation ->
            if (ensureView()) {
                val value = animation.animatedValue as Float
                mLeftTab.scaleX = value
                mLeftTab.scaleY = value
                mRightTab.scaleX = value
                mRightTab.scaleY = value
            }
        }

        mTabsAnimation = AnimatorSet()
        // Total run is 500 + 1500 + 500 = 2500 ms: appear, bounce, disappear.
        mTabsAnimation.playSequentially(anim2, anim1, anim3)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Set up the toolbar
        mToolbar.applyMenu(R.menu.toolbar_adherence, this)
        // The jump-to-today button shows an icon drawn from today's date.
        mToolbar.findMenuButton(R.id.menu_adherence_jump_to_current_date)
                .setIcon(Calendars.buildTodayIcon(requireContext(), R.color.colorPrimary))

        // Streak card presenter and its view delegate
        mAdherenceStreakPresenter = JavaPresenterProviderExt.provide(this, ::AdherenceStreakPresenter)
        // Typed as Any so each optional component interface can be tested; card wrapper, module
        // callback, uri and back-press hooks are set before the delegate is bound to the
        // presenter.
        val viewDelegate: Any = AdherenceStreakViewDelegate(viewLifecycleOwner, mStreakCardContainer)
        if (viewDelegate is AmaliaCardComponents) {
            viewDelegate.setCardWrapperComponent(findCardWrapperComponent())
        }
        if (viewDelegate is AmaliaModuleCallback) {
            viewDelegate.moduleCallback = findClosestModuleCallback()
            viewDelegate.uri = findUri()
        }
        if (viewDelegate is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(viewDelegate)
        }
        mAdherenceStreakViewDelegate = viewDelegate as AdherenceStreakViewDelegate
        mAdherenceStreakPresenter.bind(mAdherenceStreakViewDelegate)

        val now = DateTime.now()
        // Both adapters get the same instant as their reference point.
        mWeekDayFragmentPagerAdapter = AdherenceDayFragmentPagerAdapter(this.childFragmentManager, uri, now)
        mAdherenceCalendarPagerAdapter = AdherenceCalendarPagerAdapter(this.childFragmentManager, uri, now, this)

        mAdherenceSyncTask = AdherenceSyncCheckTask(activity, uri)

        // Touches on the streak card are consumed there and do not reach the views beneath.
        mStreakCardContainer.setOnTouchListener { v, event -> true }
        mOverlappingPaneLayout.setCapturableView(mCaptureableContainer)

        // A new day page becomes the selected date; the calendar then marks and redraws that date
        // and a sync is asked for its month window.
        mWeekDayFragmentPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                updateDateChanged(mWeekDayFragmentPagerAdapter.getDate(position))
                if (null != mAdherenceCalendarPagerAdapter) {
                    mAdherenceCalendarPagerAdapter.setSelectedDate(mSelectedDate)
                    mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.currentItem)

                    // Sync adherences for selected date
                    syncAdherence(mSelectedDate)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }

        mAdherenceCalendarPageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                if (null != mWeekDayFragmentPagerAdapter) {
                    // Positive when swiping forward, negative backward; the page numbers
                    // themselves carry no date.
                    val moved = position - mCurrentCalendarPosition
                    mCurrentCalendarPosition = position

                    // A fully open pane shows months, e.g. selected 15 March and moved +1 gives 1
                    // April; otherwise weeks move to the first date of the target week.
                    if (mOverlappingPaneLayout.isFullyOpen) {
                        // Month mode, move by months to the first day of the month.
                        updateDateChanged(DateUtils.getFirstDayOfMonth(mSelectedDate.withFieldAdded(DurationFieldType.months(), moved)))

                    } else {
                        // Week mode, move by weeks to the first date of the week.
                        updateDateChanged(DateUtils.getFirstDateOfWeek(mSelectedDate.withFieldAdded(DurationFieldType.weeks(), moved)))
                    }

                    // Jumping the day pager without animation fires its own page listener when the
                    // page changes, which also triggers the range sync.
                    mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate), false)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }

        // Keeps two calendar pages alive on each side of the current one.
        mAdherenceCalendarViewPager.offscreenPageLimit = 2

        ViewUtils.setLayoutTransition(mOverlappingPaneLayout)

        // Opening, closing or stopping halfway all redraw the current calendar page, since week
        // and month layouts differ.
        mOverlappingPaneLayout.setPanelSlideCallbacks(object : OverlappingPaneLayout.PanelSlideCallbacks {
            override fun onPanelOpened(panel: View) {
                if (ensureView() && null != mAdherenceCalendarPagerAdapter) {
                    mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.currentItem)
                }
            }

            override fun onPanelClosed(panel: View) {
                if (ensureView() && null != mAdherenceCalendarPagerAdapter) {
                    mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.currentItem)
                }
            }

            override fun onPanelIntermediate(panel: View) {
                if (ensureView()) {
                    if (null != mAdherenceCalendarPagerAdapter) {
                        mAdherenceCalendarPagerAdapter.refresh(mAdherenceCalendarViewPager.currentItem)
                    }
                    // First-open hint: 500 ms after the pane reaches its middle state it bounces;
                    // on the very first view (count 1 after increment) it then expands and
                    // collapses, and on the third view it plays the side-tab hint.
                    if (mBounce) {
                        mBounce = false

                        Handler(Looper.myLooper()!!).postDelayed({
                            if (ensureView()) {
                                mOverlappingPaneLayout.bounce(mBounceDistance, false, BOUNCE_DURATION_MILLIS, object : AnimatorListenerAdapter() {
                                    override fun onAnimationEnd(animation: Animator) {
                                        if (ensureView() && mSettings.scheduleViewedCount == 1) {
                                            mOverlappingPaneLayout.expandAndCollapse(true, EXPAND_COLLAPSE_DURATION_MILLIS, null)
                                        }

                                        if (ensureView() && mShowSideHints) {
                                            mTabsAnimation.start()
                                        }
                                    }
                                })
                            }
                        }, 500)
                    }
                }
            }

            override fun onPanelSlide(panel: View, slideOffset: Float) {
                if (ensureView()) {
                    // Negative intermediate offsets are clamped to 0 before the calendar adapter
                    // scales its expansion.
                    val intermediateSlideOffset = Math.max(mOverlappingPaneLayout.intermediateSlideOffset, 0f)
                    mAdherenceCalendarPagerAdapter.setExpanded(intermediateSlideOffset)
                }
            }

            @SuppressLint("NewApi")
            override fun onPanelFlingReachesEdge(velocity: Int) {
                // When a pane fling hits its edge, the leftover velocity scrolls the current day's
                // list.
                if (ensureView()) {
                    val currentChild = currentContainerScrollView
                    if (null != currentChild) {
                        currentChild.fling(velocity)
                    }
                }
            }

            // Returns false when the view is gone or the day page has no container, so the pane
            // treats the child as scrolled.
            override fun isScrollableChildUnscrolled(): Boolean {
                if (ensureView()) {
                    val currentChild = currentContainerScrollView
                    if (null != currentChild) {
                        return currentChild.isScrollableChildUnscrolled
                    }
                }
                return false
            }
        })

        // Requests a general adherence sync for the person each time the view is built, apart from
        // the per-range syncs in syncAdherence.
        UiUtils.sync(context, ModuleUri.getPersonId(uri), AdherenceSyncCheckTask.ADHERENCE_CONTENT_TYPE, 68)

        trackIndexView()

        return view
    }

    /**
     * A calendar date click selects that date, jumps the day pager to it and collapses a month
     * view back to week mode.
     */
    override fun onDateClicked(dateTime: DateTime) {
        updateDateChanged(dateTime)

        mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate), false)
        if (mOverlappingPaneLayout.isFullyOpen) {
            mOverlappingPaneLayout.closePane(true)
        }
    }

    override fun onDestroyView() {
        // The listeners are created in onCreateView, so this needs that call to have run.
        mFragmentViewPager.removeOnPageChangeListener(mWeekDayFragmentPageChangeListener!!)
        mAdherenceCalendarViewPager.removeOnPageChangeListener(mAdherenceCalendarPageChangeListener!!)

        // Analytics and the exit sync run before the view is torn down by super.
        trackAdherenceAnalytics()
        syncAdherenceOnExit()

        super.onDestroyView()
    }

    /**
     * The calendar pager takes the full height reported, and the pane pins its middle state at the
     * top offset.
     */
    override fun onHeightChanged(offsetTop: Int, headerHeight: Int, totalHeight: Int) {
        if (ensureView()) {
            val pagerParams = mAdherenceCalendarViewPager.layoutParams
            pagerParams.height = totalHeight
            mAdherenceCalendarViewPager.layoutParams = pagerParams
            mOverlappingPaneLayout.setIntermediatePinnedOffset(offsetTop)
        }
    }

    override fun onMenuItemClicked(iconView: AppToolbarIconView, menuButtonId: Int) {
        when (menuButtonId) {
            // Share opens a modal action for the same person through the parent callback.
            R.id.menu_adherence_jump_to_current_date -> requestGotoToday()
            R.id.menu_adherence_share -> mCallback.onModuleActionAsked(ModuleUri.performActionView()
                    .modal()
                    .forPerson(uri)
                    .on("medications_share_previews")
                    .build())
        }
    }

    override fun onModuleActionAsked(uri: Uri) {
        mCallback.onModuleActionAsked(uri)
    }

    /**
     * Runs on every person load; adapters are attached only when the pagers have none, so repeated
     * loads only refresh mToday.
     */
    override fun onSegmentPeopleLoaded(person: Person) {
        super.onSegmentPeopleLoaded(person)

        if (!this::mDateTimeZone.isInitialized) {
            mDateTimeZone = DateTimeZone.forID(person.settings.timeZone)
        }

        mToday = DateTime.now(mDateTimeZone)

        if (!this::mSelectedDate.isInitialized) {
            // The selected date defaults to today; mToday then holds the same instance.
            updateDateChanged(mToday)
            mToday = mSelectedDate
        }

        if (null == mFragmentViewPager.adapter) {
            mWeekDayFragmentPagerAdapter.setMiddleDate(mSelectedDate)
            mFragmentViewPager.adapter = mWeekDayFragmentPagerAdapter
            mFragmentViewPager.addOnPageChangeListener(mWeekDayFragmentPageChangeListener!!)
            // Both adapter ranges are centered on the selected date before the pager is shown.
            mFragmentViewPager.setCurrentItem(mWeekDayFragmentPagerAdapter.getPosition(mSelectedDate), false)
        }

        if (null == mAdherenceCalendarViewPager.adapter) {
            mAdherenceCalendarPagerAdapter.setSelectedDate(mSelectedDate)
            mAdherenceCalendarViewPager.adapter = mAdherenceCalendarPagerAdapter
            // The calendar pager starts at page 500; later positions are read relative to it via
            // mCurrentCalendarPosition.
            mCurrentCalendarPosition = 500
            mAdherenceCalendarPagerAdapter.setSelectedDate(mSelectedDate)
            mAdherenceCalendarViewPager.currentItem = mCurrentCalendarPosition
            mAdherenceCalendarViewPager.addOnPageChangeListener(mAdherenceCalendarPageChangeListener!!)

            // Sync adherences for selected date
            syncAdherence(mSelectedDate)

            // One second after the first attach the pane opens; a stored view count of 0, 1 or 2
            // arms the bounce, and exactly 2 also arms the side hints.
            Handler(Looper.getMainLooper()).postDelayed({
                if (ensureView()) {
                    val viewedCount = mSettings.scheduleViewedCount
                    if (viewedCount < 3) {
                        mBounce = true
                    }
                    mSettings.incrementScheduleViewed()

                    if (viewedCount == 2) {
                        mShowSideHints = true
                    }

                    mOverlappingPaneLayout.openPane(true)
                }
            }, 1000)
        }
    }

    /**
     * Each day page reports its edited items here; they stay until the view is destroyed.
     */
    override fun onUpdateAdherenceAnalyticsProperties(date: LocalDate, adherenceList: List<AdherenceAnalyticsProperties>) {
        mAdherenceAnalyticsProperties.addAll(adherenceList)
    }

    override fun provideAppToolbar(): AppToolbar {
        return mToolbar
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    /**
     * Ignored until the person has loaded and today is known.
     */
    fun requestGotoToday() {
        if (this::mToday.isInitialized) {
            gotoToday()
        }
    }

    fun setCallback(callback: ModuleCallback?) {
        mCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    /**
     * Tapping today when already on it scrolls the day list back to the top.
     */
    private fun gotoToday() {
        if (ensureView()) {
            val today = mWeekDayFragmentPagerAdapter.getPosition(mToday)

            if (mFragmentViewPager.currentItem == today) {
                mWeekDayFragmentPagerAdapter.currentScrollableContainer.setSelection(0)
            }

            // Make sure the main panel is open. The slider listeners will update pager content.
            if (mOverlappingPaneLayout.isFullyOpen) {
                mOverlappingPaneLayout.closePane(true)

            } else if (!mOverlappingPaneLayout.isOpen) {
                mOverlappingPaneLayout.openPane(true)
            }

            // Update (without scroll) the view pager for snap date display.
            mFragmentViewPager.setCurrentItem(today, false)

            // The calendar animates the selected day so the jump is visible.
            mAdherenceCalendarPagerAdapter.bounceSelectedDate()
        }
    }

    private fun hideTabs() {
        mLeftTab.visibility = View.GONE
        mRightTab.visibility = View.GONE
    }

    private fun showTabs() {
        mLeftTab.visibility = View.VISIBLE
        mRightTab.visibility = View.VISIBLE
    }

    /**
     * Syncs from one week before the month start to one week after its end, e.g. selected 15 March
     * 2021 gives 22 February to 7 April 2021.
     */
    private fun syncAdherence(selectedDate: DateTime) {
        val shouldSync = AdherenceSyncQuery.shouldResetAdherenceSyncPeriod()
        val start = DateUtils.getFirstDayOfMonth(selectedDate)
                .withFieldAdded(DurationFieldType.weeks(), -1)
        val end = DateUtils.getLastDayOfMonth(selectedDate)
                .withFieldAdded(DurationFieldType.weeks(), 1)
        val dateRangeQuery = DateRangeQuery.create(DateUtils.formatYMD(start), DateUtils.formatYMD(end))
        val arg = dateRangeQuery.serialize()

        // When the sync period is due for reset, earlier requests are forgotten so every range is
        // asked for again.
        if (shouldSync) {
            mSyncedArguments.clear()
            AdherenceSyncQuery.resetSyncPeriod(false)
        }

        // See if we already asked for this
        if (!mSyncedArguments.contains(arg)) {
            UiUtils.sync(this.baseActivity, ModuleUri.getPersonId(uri), AdherenceSyncCheckTask.ADHERENCE_CONTENT_TYPE, SyncParameters.Argument(AdherenceSyncCheckTask.ADHERENCE_CONTENT_TYPE, arg))
            mSyncedArguments.add(arg)
        }
    }

    fun syncAdherenceOnExit() {
        // Runs the exit check task under a fixed task id derived from TAG.
        Content.get().edit().perform(ADHERENCE_EXIT_SYNC_TASK_ID, mAdherenceSyncTask, null)
    }

    /**
     * Works on a copy; each item is tracked as an edit, and feature use is tracked once only when
     * there was at least one item.
     */
    private fun trackAdherenceAnalytics() {
        // Track each analytic properties in param
        val adherenceProperties = ArrayList<AdherenceAnalyticsProperties>(mAdherenceAnalyticsProperties)
        for (properties in adherenceProperties) {
            AdherenceInteraction.trackItemEdited(properties, "Schedule")
        }

        // Track the adherence usage
        if (adherenceProperties.size > 0) {
            AdherenceInteraction.trackFeatureUsed(adherenceProperties, "Schedule")
            Analytics.getInstance().trackAdherenceUsedExternal()
        }
    }

    /**
     * Marks the schedule view as seen for the medication module, noting whether the uri targets
     * everyone.
     */
    fun trackIndexView() {
        val properties = JSONObject()
        Analytics.put(properties, "View", "Schedule")
        Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(uri), properties)
    }

    /**
     * The only place the selected date changes, so the toolbar subtitle always matches it.
     */
    private fun updateDateChanged(selectedDate: DateTime) {
        mSelectedDate = selectedDate
        mToolbar.subtitleText = formatTitle(resources, selectedDate)
    }

    companion object {

        @JvmField
        val TAG = AdherenceFragment::class.java.canonicalName

        @JvmField
        val KEY_PARAMETERS = Authorities.createKeyConst(TAG, "parameters")
        @JvmField
        val ADHERENCE_EXIT_SYNC_TASK_ID = Authorities.createLoaderId(TAG, "exitSync").toLong()

        /**
         * Side-tab hint timings; bounce lasts three times as long as show or hide.
         */
        const val SIDE_HINTS_BOUNCE_MILLIS = 1500
        const val SIDE_HINTS_SHOW_MILLIS = 500

        const val BOUNCE_DURATION_MILLIS = 1000L
        const val EXPAND_COLLAPSE_DURATION_MILLIS = 1500L

        /** Touches on the streak card container stop there. */
        @JvmStatic
        fun consumeTouch(view: View, event: android.view.MotionEvent) = true

        @JvmStatic
        fun newInstance(uri: Uri): AdherenceFragment {
            // The uri is attached through BaseFragment so onCreate can read parameters from it.
            return BaseFragment.setupInstance(AdherenceFragment(), uri)
        }

        @JvmStatic
        fun formatTitle(resources: Resources, dateTime: DateTime): String {
            var formattedDay = if (DateUtils.isThisYear(dateTime)) {
                DateUtils.formatMMMMd(dateTime.toLocalDate())
            } else {
                DateUtils.formatMMMMdyyyy(dateTime.toLocalDate())
            }

            if (DateUtils.isToday(dateTime)) {
                formattedDay = resources.getString(R.string.module_adherence_day_today_prefix, formattedDay)
            } else {
                // Both instants are cut to the start of their day in the date's own zone, so time
                // of day does not change the difference.
                val dayDifference = Days.daysBetween(DateTime.now(dateTime.zone).withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay()).days
                if (dayDifference == 1) {
                    formattedDay = resources.getString(R.string.module_adherence_day_tomorrow_prefix, formattedDay)
                } else if (dayDifference == -1) {
                    formattedDay = resources.getString(R.string.module_adherence_day_yesterday_prefix, formattedDay)
                }
            }

            return formattedDay
        }
    }


}
