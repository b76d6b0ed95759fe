/*
 * Shows one tracker's chart section as a FastAdapter list item. createView inflates the layout and
 * builds a TrackerChartViewDelegate that forwards chart events to the presenter, and getViewHolder
 * builds a single ViewHolder from them, so createView must run first. Both objects are cached on
 * the item and returned again on later calls. The holder listens to presenter states and chart
 * events: each state is rendered by the delegate, and ChartDataReady also stores the samples and
 * settings and then refreshes the target, averages and reminders. Chart gestures and date range
 * changes recompute only the averages.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.dp2Px

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.ui.view.SamplesAverageView
import com.evvinex.caredroid.careapp.ui.view.TrackerViewerRemindersView
import com.evvinex.caredroid.careapp.ui.view.TrackerViewerTargetView
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.mikepenz.fastadapter.items.AbstractItem
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

class TrackerViewerListChartItem(val tracker: Tracker,
                                 val lifecycleOwner: LifecycleOwner,
                                 val presenter: TrackerViewerListPresenter,
                                 val parameters: Parameters,
                                 val moduleCallback: ModuleCallback) : AbstractItem<TrackerViewerListChartItem, TrackerViewerListChartItem.ViewHolder>() {

    companion object {
        /**
         * getType returns this, so every instance shares one view type, and because it is a var,
         * reassigning it changes the type for all of them.
         */
        @IdRes
        var VIEW_TYPE = R.id.module_tracking_viewer_chart_root
    }

    /**
     * bindView reads this to set the widgets' visibility, but a later ChartDataReady state sets
     * that visibility again from the full-view check.
     */
    var showChartsWidgets = true

    var view: View? = null

    /**
     * Stays null until createView runs, and getViewHolder dereferences it with !!, so calling
     * getViewHolder first throws.
     */
    var chartDelegate: TrackerChartViewDelegate? = null

    var viewHolder: ViewHolder? = null

    override fun createView(ctx: Context, parent: ViewGroup?): View {
        // Inflation and delegate setup happen only on the first call, so later calls return the
        // same View and the same delegate.
        if (view == null) {
            view = CareDroidTheme.from(ctx)
                .inflate(R.layout.list_item_tracker_viewer_chart_section, parent, false)

            chartDelegate = TrackerChartViewDelegate(lifecycleOwner, view!!).apply {
                showDateRangePager = true
                propagateEventsTo(presenter::onViewEvent)
            }
        }

        return view!!
    }

    override fun getType(): Int = VIEW_TYPE

    override fun getViewHolder(v: View): ViewHolder {
        // The cached holder is returned even when a different view is passed in, so v is used only
        // on the first call.
        if (viewHolder == null) {
            viewHolder = ViewHolder(v, tracker, presenter, chartDelegate!!, parameters, moduleCallback)
        }
        return viewHolder!!
    }

    private val supportedTimePeriods: Set<TimePeriod>
        get() = tracker.infoProvider.supportedTimePeriods

    class ViewHolder(view: View,
                     val tracker: Tracker,
                     val presenter: TrackerViewerListPresenter,
                     val chartDelegate: TrackerChartViewDelegate,
                     val parameters: Parameters,
                     val moduleCallback: ModuleCallback) : BaseFastAdapterViewHolder<TrackerViewerListChartItem>(view) {

        var chartContainer = view.findViewById<RelativeLayout>(R.id.module_tracking_viewer_graph_container)
        var dateRangeRadioGroup = view.findViewById<RadioGroup>(R.id.module_tracking_viewer_date_filter_group)
        var chartWidgetsContainer = view.findViewById<LinearLayout>(R.id.module_tracking_viewer_chart_widgets_container)
        val averageView = view.findViewById<SamplesAverageView>(R.id.module_tracking_viewer_chart_average)
        val averageViewContainer = view.findViewById<LinearLayout>(R.id.module_tracking_viewer_chart_average_container)
        val dateRangePager = view.findViewById<ComponentDateRangePagerView>(R.id.module_tracking_viewer_graph_date_range_pager)
        val remindersView = view.findViewById<TrackerViewerRemindersView>(R.id.module_tracking_viewer_chart_reminders)
        val targetsContainer = itemView.findViewById<LinearLayout>(R.id.module_tracking_viewer_target_container)
        val targetsView = itemView.findViewById<TrackerViewerTargetView>(R.id.module_tracking_viewer_target)

        val addButton = itemView.findViewById<PillButton>(R.id.module_tracking_viewer_chart_add_button)
        val shareButton = itemView.findViewById<PillButton>(R.id.module_tracking_viewer_chart_share_button)

        // Declared before init: the presenter hands its last state to the holder from there.
        var trackerSettings: TrackerSettings? = null

        var samples: List<Sample> = emptyList()

        init {
            // The presenter may push its last state during this call, which runs onViewState
            // before the rest of init has executed.
            presenter.propagateStatesTo(::onViewState)
            chartDelegate.propagateEventsTo(::onViewEvent)

            // The index chooses the event sent by ViewHolderActionClickListener: 0 edits
            // reminders, 1 edits the target, 2 adds a sample and 3 shares.
            remindersView.setOnEditClickListener(ViewHolderActionClickListener(0, this))
            targetsView.setOnEditClickListener(ViewHolderActionClickListener(1, this))
            addButton.setOnClickListener(ViewHolderActionClickListener(2, this))
            shareButton.setOnClickListener(ViewHolderActionClickListener(3, this))

            // pull the chart 16dp to the left and inset it 16dp on the right
            val chartParams = chartContainer.layoutParams as RelativeLayout.LayoutParams
            chartParams.setMargins(view.context.dp2Px(-16), 0, view.context.dp2Px(16), 0)
        }

        /**
         * With "all" selected, every sample is averaged. Otherwise only samples inside the pager's
         * inclusive window count: with start 1000 and end 2000, a sample at 2000 is kept and one
         * at 2001 is dropped. The title suffix is set even when the average is hidden.
         */
        private fun refreshAverages() {
            val shouldShowAverage = tracker.infoProvider.shouldShowAverage()
            averageViewContainer.applyVisibility(shouldShowAverage)
            if (shouldShowAverage) {
                averageView.setSamples(tracker, if (chartDelegate.isAllSelected()) samples else samples.filter { it.millis in dateRangePager.startDate.millis..dateRangePager.endDate.millis })
            }
            averageView.setTitleSuffix(if (chartDelegate.isAllSelected()) null else dateRangePager.getTitle()?.toString())
        }

        private fun refreshTarget() {
            val shouldShowTarget = tracker.infoProvider.shouldShowTarget()
            targetsContainer.applyVisibility(shouldShowTarget)
            if (shouldShowTarget) {
                // trackerSettings is still null until the first ChartDataReady arrives.
                targetsView.setTarget(tracker, trackerSettings)
            }
        }

        fun onViewEvent(viewEvent: ViewEvent) {
            // Other events are ignored here and are handled by the presenter through the delegate.
            when (viewEvent) {
                is TrackerChartViewEvent.ChartGestureCompleted,
                is TrackerChartViewEvent.ChartDateRangeChanged -> refreshAverages()
            }
        }


        fun onViewState(viewState: ViewState) {
            // The delegate renders every state before the type check, so the chart also updates
            // for states other than ChartDataReady.
            chartDelegate.renderViewState(viewState)
            when (viewState) {
                is TrackerItemViewState.ChartDataReady -> {
                    samples = viewState.samples
                    trackerSettings = viewState.trackerSettings
                    // Widgets are hidden when the graph takes the full view for these parameters
                    // and the current configuration.
                    chartWidgetsContainer.applyVisibility(!chartDelegate.isGraphFullView(viewState.parameters, itemView.resources, itemView.resources.configuration))
                    refreshTarget()
                    refreshAverages()
                    remindersView.setReminders(viewState.sampleReminders)
                }
            }
        }

        override fun bindView(item: TrackerViewerListChartItem, payloads: MutableList<Any>) {
            val supportedTimePeriods = item.supportedTimePeriods
            // Each TimePeriod's radio button, found by its mResId, is shown only if this tracker
            // supports that period.
            for (timeRange in TimePeriod.values()) {
                ViewUtils.toggleVisibility(supportedTimePeriods.contains(timeRange), itemView.findViewById(timeRange.mResId))
            }

            chartWidgetsContainer.applyVisibility(item.showChartsWidgets)
            refreshAverages()
        }
    }

    /**
     * createView inflates its own fixed layout resource, so nothing in this class reads this
     * value.
     */
    override fun getLayoutRes(): Int = 0

}
