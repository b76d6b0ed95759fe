/*
 * Drives the tracker viewer screen by binding a RecyclerView whose FastAdapter chains one chart
 * item, the sample rows and a load-more footer, wrapped so samples sit under sticky month headers.
 * User actions leave as TrackerViewerListViewEvent through pushEvent: the add button, the per-row
 * edit and delete popup, footer taps and earlier chart ranges. Results come back through
 * renderViewState. Paging state lives in footerDate and footerLoading: a footer tap requests the
 * 30 days before footerDate, and a later SamplesSyncSuccess moves footerDate back by 30 days.
 * Showcase hints are considered after each load.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Menu
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.getCompatColor
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.showPopupMenu
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.view.FloatingActionButtonExt
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration
import com.talmetec.amalia.core.ViewState
import org.joda.time.LocalDate

const val ID_SHOWCASE_PRINT = "trackers_print_showcase"

class TrackerViewerListViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view) {
    val emptyAdapterView: TextView
    val floatingAddButton: FloatingActionButtonExt
    val footerAdapter = ItemAdapter<TrackerViewerListFooterItem>()
    /**
     * Oldest date the list has asked for. It starts at today and only moves earlier, by 30 days
     * per successful footer sync or to an earlier chart minimum.
     */
    private var footerDate = LocalDate.now()
    /**
     * True while a footer-started sync is pending. SamplesSyncSuccess consumes it to shift
     * footerDate, and SamplesSyncFailed clears it.
     */
    private var footerLoading = false
    val headerAdapter = ItemAdapter<TrackerViewerListChartItem>()
    /**
     * First sample of the last loaded list, compared by localId between loads to decide whether to
     * scroll back to the top.
     */
    private var newestSample: Sample? = null
    private var previousSampleSize = 0
    val recyclerView: RecyclerView
    var trackerSettings: TrackerSettings? = null
    val toolbar: Toolbar

    private val tracker by lazy { TrackingRegistry.getInstance().getTracker(trackerType) }
    private val parameters: Parameters? by lazy {
        ModuleUri.getParcelableArguments(uri, TrackerViewerFragment.PARAMETERS) as Parameters?
    }
    /**
     * When true, renderViewState leaves the sample rows unchanged and removes the footer.
     */
    var fullGraphView: Boolean = false

    var adapter: TrackerViewerListAdapter = TrackerViewerListAdapter(context)

    /**
     * Order sets positions: the chart item comes first, then the sample rows, then the footer.
     */
    val fastAdapter: FastAdapter<IItem<*, *>> =
        FastAdapter.with(mutableListOf(headerAdapter, adapter, footerAdapter))
    val stickyHeaderAdapter: TrackerViewerListStickyHeaderAdapter = TrackerViewerListStickyHeaderAdapter()

    /**
     * Targets the reminders view of the chart item at header position 0, so callers touch it only
     * when headerAdapter holds an item, because the lazy builder reads that item on first access.
     */
    private val remindersShowcase: ShowcaseView by lazy {
        val showcaseKey = Authorities.createStateConst(TrackerViewerFragment.TAG, "showcase." + trackerType)
        val item = headerAdapter.getAdapterItem(0)
        val remindersView = item.viewHolder?.remindersView

        ShowcaseView.Builder(rootView.activity())
                .setTarget(remindersView)
                .withRectangleShape()
                .setDelay(ViewUtils.getMediumAnimTime(rootView.activity()))
                .singleShot(showcaseKey)
                .setContentText(R.string.module_tracking_sample_reminders_tooltip)
                .build()
    }
    private val printShowcase: ShowcaseView by lazy {
        ShowcaseView.Builder(rootView.activity())
                .setTarget(toolbar.findViewById<View>(R.id.menu_tracking_print))
                .setDelay(ViewUtils.getMediumAnimTime(rootView.activity()))
                .singleShot(ID_SHOWCASE_PRINT)
                .setContentText(R.string.module_tracking_sample_print_tooltip)
                .build()
    }

    val trackerType: String by lazy { ModuleUri.getEntityIdString(uri) }

    val latestSample: Sample?
        get() = newestSample

    init {
        toolbar = findViewById<View>(R.id.module_tracking_viewer_toolbar) as Toolbar
        recyclerView = findViewById<View>(R.id.module_tracking_viewer_list) as RecyclerView
        emptyAdapterView = findViewById<View>(R.id.module_tracking_viewer_list_empty_view) as TextView
        floatingAddButton =
            findViewById<View>(R.id.module_tracking_viewer_add_button) as FloatingActionButtonExt

        setupRecyclerView()

        floatingAddButton.setOnClickListener { pushEvent(TrackerViewerListViewEvent.AddSample(moduleCallback)) }
    }

    /**
     * Clears before adding, so repeated calls leave exactly one footer carrying the current
     * footerDate and loading flag.
     */
    private fun addFooter() {
        footerAdapter.clear()
        // Clicking the footer requests the 30 days preceding the current footer date
        val footerItem = TrackerViewerListFooterItem(footerDate, footerLoading).withOnItemClickListener { v, _, item, position ->
                footerLoading = true
                // For example, with footerDate on day D the request covers D minus 30 days up to
                // D. footerDate itself moves only when the sync succeeds.
                val previousDate = footerDate
                val startDate = previousDate.minusDays(30)

                item.loading = true
                // Rebinds only the footer row so its loading state appears at once.
                fastAdapter.notifyAdapterItemRangeChanged(position, 1, null)

                syncSamples(startDate, previousDate)
                true
            }
        footerAdapter.add(footerItem)
    }

    private fun onDeleteClicked(sample: Sample) {
        pushEvent(TrackerViewerListViewEvent.DeleteSample(moduleCallback, sample))
    }

    private fun onEditClicked(sample: Sample) {
        pushEvent(TrackerViewerListViewEvent.EditSample(moduleCallback, sample))
    }

    private fun setupRecyclerView() {
        fastAdapter.setHasStableIds(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = stickyHeaderAdapter.wrap(fastAdapter)

        // Chart item views are never kept in the recycled view pool
        recyclerView.recycledViewPool.setMaxRecycledViews(TrackerViewerListChartItem.VIEW_TYPE, 0)

        val decoration = StickyRecyclerHeadersDecoration(stickyHeaderAdapter)
        recyclerView.addItemDecoration(decoration)
        // Only full data changes reset the cached sticky headers, so month labels follow a
        // replaced sample list.
        val dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                decoration.invalidateHeaders()
            }
        }
        stickyHeaderAdapter.registerAdapterDataObserver(dataObserver)

        // Attaches click handling only to the options button of sample rows. Other view holders
        // return null and get no listener.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder is TrackerViewerListItem.ViewHolder) {
                    return viewHolder.optionsButton
                }
                return null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                if (item is TrackerViewerListItem) {
                    val sample = item.sample
                    showPopupMenu(v, sample)
                }
            }
        })
    }

    private fun showPopupMenu(view: View, sample: Sample) {

        // Any menu id other than edit or delete throws, so the popup menu resource has to hold
        // only those two entries.
        val listener = PopupMenu.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.popup_menu_list_editor_delete -> onDeleteClicked(sample)
                R.id.popup_menu_list_editor_edit -> onEditClicked(sample)
                else -> throw IllegalStateException("Unknown id")
            }
            true
        }

        showPopupMenu(view, R.menu.popup_menu_list_editor, menuItemBuilder, listener)
    }

    /**
     * Colours the whole delete title red by spanning from 0 to the title's length.
     */
    private val menuItemBuilder: (Menu) -> Unit = { menu: Menu ->
        val deleteMenuItem = menu.findItem(R.id.popup_menu_list_editor_delete)
        val title = deleteMenuItem.getTitle()
        val spannableString = SpannableString(title)
        val colorRed = view.getContext().getCompatColor(R.color.cz_red_500)
        spannableString.setSpan(ForegroundColorSpan(colorRed), 0, title.length, 0)
        menu.findItem(R.id.popup_menu_list_editor_delete).setTitle(spannableString)
    }

    /**
     * Graph-only parameters suppress both hints, while null parameters or a null mGraphOnly count
     * as not graph-only. With a reminders URI parameter, the reminders hint needs the chart item.
     * Otherwise the print hint needs at least one sample.
     */
    private fun showcaseIfNeeded() {
        val reminders = ModuleUri.getParameter(uri, TrackingEditFragment.PARAMETER_REMINDERS)
        val showRemindersShowcase = reminders.isPresent()
        if (parameters?.mGraphOnly?.not() ?: true) {
            if (showRemindersShowcase) {
                if (headerAdapter.adapterItemCount > 0) {
                    remindersShowcase.show()
                }
            } else if (adapter.getSamples().isNotEmpty()) {
                printShowcase.show()
            }
        }
    }

    private fun syncSamples(startDate: LocalDate, endDate: LocalDate) {
        pushEvent(TrackerViewerListViewEvent.SyncSamplesByDate(startDate, endDate))
    }

    fun addChartItem(item: TrackerViewerListChartItem) {
        headerAdapter.clear()
        headerAdapter.add(item)
    }

    /**
     * Only extends backwards. With footerDate on day D and a chart minimum 45 days earlier, it
     * syncs that range up to D and sets footerDate to the minimum. A minimum on or after
     * footerDate is ignored.
     */
    fun dateRangeChanged(min: Long, max: Long) {
        val minDate = LocalDate(min)
        if (minDate.isBefore(footerDate)) {
            val endDate = footerDate
            footerDate = minDate
            syncSamples(minDate, endDate)
        }
    }

    override fun onBackButtonPressed(): Boolean {
        // Short-circuits, so the reminders showcase is only built and hidden when the chart item
        // exists. If it hides nothing, the print showcase's hide result is returned.
        return (headerAdapter.adapterItemCount > 0 && remindersShowcase.hide()) || printShowcase.hide()
    }

    override fun renderViewState(state: ViewState) {
        if (state is TrackerViewerListViewState.SamplesLoaded) {
            trackerSettings = state.trackerSettings
            val previousNewestSample = newestSample

            // In full-graph mode the rows keep their old samples, but the newest sample, empty
            // view and footer still follow the new state.
            if (fullGraphView.not()) {
                adapter.setSamples(state.samples)
            }
            newestSample = state.samples.firstOrNull()
            // Also scrolls when the list goes from empty to filled or back, since null and a real
            // localId differ.
            if (previousNewestSample?.localId != newestSample?.localId) {
                recyclerView.scrollToPosition(0)
            }

            previousSampleSize = state.samples.size
            val hasItems = state.samples.isNotEmpty()
            emptyAdapterView.applyVisibility(!hasItems)

            if (hasItems && fullGraphView.not()) {
                addFooter()
            } else {
                footerAdapter.clear()
            }
            showcaseIfNeeded()
        } else if (state is TrackerViewerListViewState.SamplesSyncSuccess) {
            // Only a footer-started sync shifts footerDate, by the same 30 days the footer
            // requested.
            if (footerLoading) {
                footerLoading = false
                footerDate = footerDate.minusDays(30)
            }
        } else if (state is TrackerViewerListViewState.SamplesSyncFailed) {
            // Rebuilds the footer with loading off so it can be tapped again.
            footerLoading = false
            addFooter()
        } else if (state is TrackerViewerListViewState.DateRangeChanged) {
            dateRangeChanged(state.minMillis, state.maxMillis)
        }
    }
}
