/*
 * Shows one tracker's samples for the person named in the fragment's module uri, as a chart at the
 * top of a list. onCreate must run first: it reads the parameters from the uri or fills in
 * defaults, logs an analytics event, prepares a query for that person's non-deleted samples of
 * this tracker type, newest first, and looks up the Tracker. onCreateView binds a list delegate to
 * a presenter and routes the presenter's states back into this fragment. Each SamplesLoaded state
 * is turned into chart data and pushed back as ChartDataReady, with a callback that the chart uses
 * to toggle fullscreen and set its first date range. Every navigation request goes out through
 * mCallback as a module uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackerGraphingUtils
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.view.FloatingActionButtonExt
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.ui.view.scrollable.RecyclerViewScrollableContainer
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.talmetec.amalia.core.ViewState

import java.sql.SQLException

import org.joda.time.DateTime
import org.json.JSONObject
import com.talmetec.amalia.ui.ViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback

/**
 * Acts as a ModuleCallback so that its own delegate and child items can send module actions
 * through it, and as the toolbar's menu listener.
 */
class TrackerViewerFragment : BaseFragment(), ModuleCallback, Toolbar.OnMenuItemClickListener {

    @BindView(R.id.module_tracking_viewer_add_button)
    lateinit var mAddButton: FloatingActionButtonExt

    @BindView(R.id.module_tracking_viewer_list_empty_view)
    lateinit var mEmptyAdapterView: TextView

    @BindView(R.id.module_tracking_viewer_list)
    lateinit var mListView: RecyclerView

    @BindView(R.id.module_tracking_viewer_toolbar)
    lateinit var mToolbar: Toolbar

    /**
     * Exposed by getScrollableContainer and attached to mListView in onCreateView.
     */
    private val mRecyclerViewScrollableContainer: RecyclerViewScrollableContainer = RecyclerViewScrollableContainer()

    private lateinit var mContent: View

    /**
     * Starts as the fallback instance so there is always a target; setCallback replaces it with
     * the parent fragment, or with the fallback again when there is no parent.
     */
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    /**
     * Stays true until the first chart draw that has enough entries, which selects the tab and the
     * default period once; onCreate resets it.
     */
    private var mFirstGraphDraw: Boolean = true

    private lateinit var mListDelegate: TrackerViewerListViewDelegate

    private lateinit var mListPresenter: TrackerViewerListPresenter

    private lateinit var mPreparedQuery: PreparedQuery<Sample>

    private lateinit var mQuery: QueryBuilder<Sample, Long>

    /**
     * Cache filled on first use by getMeasurementConfig.
     */
    private var mMeasurementConfig: MeasurementConfig? = null

    /**
     * Always set by the end of onCreate, from the uri or from defaults; the later !! reads depend
     * on that.
     */
    var mParameters: Parameters? = null

    private var mHandler = Handler(Looper.getMainLooper())

    private lateinit var mSettings: TrackingLocalSettings

    private lateinit var mTracker: Tracker

    /**
     * Only the initial 0 is ever assigned in this class; it is handed to TrackerGraphingUtils as
     * firstTimeStamp on every sample load.
     */
    private var mFirstTimestamp: Long = 0

    private fun closeViewer() {
        // Reports a cancelled edit close for the tracking module, carrying the result uri and the
        // person taken from this fragment's uri; both the back button and the toolbar navigation
        // icon end up here.
        mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(ModuleUri.getModuleResultUri(uri))
                .forPerson(uri)
                .on("tracking")
                .build())
    }

    private fun getDefaultTimePeriod(): TimePeriod = mTracker.infoProvider.defaultTimePeriod

    /**
     * Asks the tracker's info provider once and keeps the result for later calls.
     */
    private fun getMeasurementConfig(): MeasurementConfig {
        if (mMeasurementConfig == null) {
            mMeasurementConfig = mTracker.infoProvider.getMeasurementConfig(mTracker, context)
        }

        return mMeasurementConfig as MeasurementConfig
    }

    private fun onFirstDraw(sample: Sample, componentDateRangePagerView: ComponentDateRangePagerView, dateRangeRadioGroup: RadioGroup) {
        // Ends the visible range at the end of the day of the given sample; onSamplesChanged
        // passes samples[0].
        componentDateRangePagerView.endDate = DateUtils.getDateTimeAtEndOfDay(DateTime(sample.millis))

        // The default period's mResId must be the id of a radio button inside dateRangeRadioGroup;
        // checking it selects that period.
        val radioButton = dateRangeRadioGroup.findViewById<RadioButton>(getDefaultTimePeriod().mResId)
        radioButton.isChecked = true
    }

    private fun onSamplesChanged(state: TrackerViewerListViewState.SamplesLoaded) {
        val samples = state.samples
        val sampleReminders = state.sampleReminders
        val trackerSettings = state.trackerSettings
        // Builds the graphing helper anew for each loaded state, from the current samples and
        // settings and the parameters set in onCreate.
        val trackerGraphingUtils = TrackerGraphingUtils(mParameters!!, mTracker, samples, trackerSettings, requireContext())
        trackerGraphingUtils.firstTimeStamp = mFirstTimestamp

        // Uses the presenter's current measurement type, so a reload keeps the type the user chose
        // instead of falling back to the default.
        val currentMeasurementType = mListPresenter.currentMeasurementType
        trackerGraphingUtils.requestedMeasurementType = currentMeasurementType
        val preparedGraphInfo = trackerGraphingUtils.prepareGraphInfo()
        val lineData = trackerGraphingUtils.produceLineData()

        // The trailing lambda runs each time the chart item hands over its tab layout, date pager
        // and radio group, plus the fullscreen flag.
        mListPresenter.pushState(TrackerItemViewState.ChartDataReady(
                mTracker,
                samples,
                sampleReminders,
                trackerSettings,
                lineData,
                mParameters!!,
                currentMeasurementType,
                true,
                !samples.isEmpty()) { tabLayoutExt, componentDateRangePagerView, dateRangeRadioGroup, forceFullscreen ->

            val visibility: Int = if (forceFullscreen) View.GONE else View.VISIBLE
            // Fullscreen hides the toolbar and the add button and tells the delegate; leaving
            // fullscreen shows them again.
            mToolbar.visibility = visibility
            mListDelegate.fullGraphView = forceFullscreen

            if (visibility == View.VISIBLE) {
                mAddButton.show()
            } else {
                mAddButton.hide()
            }

            // samples[0] is read only when hasEnoughEntries is true; the first such draw selects
            // the tab at selectedMeasurementTypeIndex and sets the default period, and clearing
            // the flag keeps later loads from resetting what the user picked.
            if (preparedGraphInfo.hasEnoughEntries && mFirstGraphDraw) {
                val tab = tabLayoutExt.getTabAt(trackerGraphingUtils.selectedMeasurementTypeIndex)
                tab?.select()
                mFirstGraphDraw = false

                onFirstDraw(samples[0], componentDateRangePagerView, dateRangeRadioGroup)
            } else if (preparedGraphInfo.hasEnoughEntries && samples[0].millis > componentDateRangePagerView.endDate.millis) {
                // A reading newer than the shown range (e.g. one just added) moves the range to
                // end on its day, keeping the chosen period.
                componentDateRangePagerView.endDate = DateUtils.getDateTimeAtEndOfDay(DateTime(samples[0].millis))
            }

            Unit
        }, false)
    }

    /**
     * Filters the syncable Sample DAO by person_local_id from the uri, type equal to trackerType
     * and is_deleted false, sorted by millis descending; any SQLException is rethrown unchecked,
     * so a failure here aborts onCreate.
     */
    private fun prepareQuery(): PreparedQuery<Sample> {
        try {
            mQuery = Content.get().getSyncableDao(Sample::class.java, false).queryBuilder().apply {
                where().eq("person_local_id", ModuleUri.getPersonId(uri)).and().eq("type", trackerType).and().eq("is_deleted", false)
                orderBy("millis", false)
                // Long.MAX_VALUE, the default, means no LIMIT; a count of 5, for example, keeps
                // only the five newest samples.
                if (mParameters!!.mMaxPreviewMeasurementsCount != Long.MAX_VALUE) limit(mParameters!!.mMaxPreviewMeasurementsCount)
            }

            mPreparedQuery = mQuery.prepare()
            // This runs after prepare(), so the column restriction affects only later uses of
            // mQuery, not the statement already held in mPreparedQuery.
            mQuery.selectColumns("_id")

            return mPreparedQuery
        } catch (throwable: SQLException) {
            throw RuntimeException(throwable)
        }
    }

    private fun recalculateGraphLayout(newConfig: Configuration) {
        // Reloads through the presenter; the reload arrives as a new SamplesLoaded state and the
        // chart is rebuilt from it.
        mListPresenter.loadData()
    }

    override fun getScrollableContainer(): BaseScrollableContainer<*, *> {
        return mRecyclerViewScrollableContainer
    }

    fun getTracker(): Tracker {
        // Looks the tracker up in the registry on every call, as onCreate does; the !! throws when
        // the type is not registered.
        return TrackingRegistry.getInstance().getTracker(trackerType)!!
    }

    val trackerType: String
        get() = ModuleUri.getEntityIdString(uri)

    override fun onBackButtonPressed(): Boolean {
        closeViewer()
        // Always consumes the back press after asking the callback to close.
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        recalculateGraphLayout(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The order matters: mParameters must be set before prepareQuery reads its limit.
        super.onCreate(savedInstanceState)

        // When no parameters were passed in the uri, fill in the defaults
        mParameters = ModuleUri.getParcelableArguments(uri, PARAMETERS) as Parameters?
        if (mParameters == null) {
            // Defaults: no preview limit, animation and analytics on, touch allowed, and the
            // background colour from resources, which requires an attached context.
            mParameters = Parameters().apply {
                mGraphBackgroundColor = ContextCompat.getColor(context!!, R.color.background)
                mMaxPreviewMeasurementsCount = Long.MAX_VALUE
                mAnimate = true
                mAnalytics = true
                mGraphDisallowTouch = false
            }
        }

        // A parent fragment, if there is one, must implement ModuleCallback or this cast throws.
        setCallback(parentFragment as ModuleCallback?)
        setHasOptionsMenu(true)

        // Logs an "Item viewed" event with the tracking type and the source taken from the uri,
        // only when the parameters allow analytics.
        if (mParameters!!.mAnalytics) {
            val jsonObject = JSONObject()
            Analytics.put(jsonObject, "Tracking Type", ModuleUri.getEntityIdString(uri))
            Analytics.put(jsonObject, "Source", ModuleUri.getSource(uri))
            Analytics.getInstance().trackModuleEvent("Item viewed", "Tracking", jsonObject)
        }

        mFirstGraphDraw = true

        mPreparedQuery = prepareQuery()
        mTracker = TrackingRegistry.getInstance().getTracker(trackerType)!!
    }

    /**
     * Builds a view delegate for this fragment's view, given this module's uri and callback.
     */
    private fun <T : ViewDelegate> createViewDelegate(factory: () -> T): T = factory().also {
        // Delegates that are AmaliaModuleCallback get this uri and this fragment as their
        // callback, so their actions are relayed through onModuleActionAsked to mCallback.
        if (it is AmaliaModuleCallback) {
            it.uri = uri
            it.moduleCallback = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Relies on onCreate having set mTracker and mParameters, which the chart item below
        // needs.
        mContent = super.onCreateView(inflater, container, savedInstanceState)!!

        // List
        mListDelegate = createViewDelegate { TrackerViewerListViewDelegate(viewLifecycleOwner, mContent) }

        // Once bound, every state the presenter emits is passed to onViewStateReceived, which
        // reacts only to SamplesLoaded.
        mListPresenter = trackersViewerListPresenter(this)
        mListPresenter.bind(mListDelegate)
        mListPresenter.propagateStatesTo { viewState -> onViewStateReceived(viewState) }

        // The chart item receives the mCallback value current at this point; a later setCallback
        // does not reach it.
        val trackerViewerListChartItem = TrackerViewerListChartItem(mTracker, viewLifecycleOwner, mListPresenter, mParameters!!, mCallback)
        mListDelegate.addChartItem(trackerViewerListChartItem)

        // The menu supplies the print item handled in onMenuItemClick, and the navigation icon
        // closes the viewer.
        mToolbar.apply {
            inflateMenu(R.menu.toolbar_tracking_reminders_menu)
            setOnMenuItemClickListener(this@TrackerViewerFragment)
            setNavigationOnClickListener { closeViewer() }
        }

        mRecyclerViewScrollableContainer.setScrollableView(mListView)

        return mContent
    }

    override fun onMenuItemClick(item: MenuItem): Boolean =
            when (item.itemId) {
                // Opens the tracking_print module modally for this person, with the tracker type
                // as its id.
                R.id.menu_tracking_print -> {
                    mCallback.onModuleActionAsked(
                            ModuleUri.performActionView()
                                    .modal()
                                    .forPerson(uri)
                                    .on("tracking_print")
                                    .withId(trackerType)
                                    .build()
                    )

                    true
                }
                else -> super.onOptionsItemSelected(item)
            }


    override fun onModuleActionAsked(uri: Uri?) {
        // Passes child requests straight on to this fragment's own callback.
        mCallback.onModuleActionAsked(uri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mToolbar.setTitle(mTracker.nameResId)

        sync(71)
    }

    /**
     * Only SamplesLoaded is handled; all other states are ignored.
     */
    fun onViewStateReceived(viewState: ViewState?) =
            when (viewState) {
                is TrackerViewerListViewState.SamplesLoaded -> onSamplesChanged(viewState)
                else -> {
                }
            }

    fun setCallback(callback: ModuleCallback?) {
        mCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_tracking_viewer
    }

    companion object {

        val TAG: String = TrackerViewerFragment::class.java.simpleName

        /**
         * The argument key under which onCreate looks for Parameters in the uri.
         */
        val PARAMETERS: String = Authorities.createKeyConst(TAG, "viewerParameters")

        @JvmStatic
        fun newInstance(uri: Uri): TrackerViewerFragment {
            return BaseFragment.setupInstance(TrackerViewerFragment(), uri)
        }
    }
}
