/*
 * Binds a tracker's line chart screen: it turns each ChartDataReady view state into chart data,
 * axis settings, dashed target lines, measurement tabs and date-range controls, and reports the
 * user's actions as events through pushEvent. renderViewState drives a fixed sequence. It loads
 * the measurement config, feeds the y-axis formatter, configures the chart once, builds the tabs
 * and sizes the layout. It then draws data, filters the period buttons, stores samples and the
 * touch flag, and refreshes the x axis and empty state. The radio group, the date-range pager and
 * the chart's gesture listener all end up in refreshChartXAxis or calculateGranularity. These
 * change the x-axis bounds that refreshChartEmptyState later reads. X values are epoch
 * milliseconds held as floats and converted through toEntryX and fromEntryX.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.dp2Px
import com.evvinex.caredroid.ktx.getFont
import com.evvinex.caredroid.ktx.hide

import com.evvinex.caredroid.android.support.design.widget.TabLayoutExt
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerTarget
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView.DateRangeChangeListener
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState
import com.evvinex.caredroid.careapp.ui.modules.tracking.list.TrackerItemViewState.ChartDataReady
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewEvent.ChartAllSelected
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewEvent.ChartDateRangeChanged
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewEvent.ChartDateRangeRadioGroupUsed
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewEvent.ChartGestureCompleted
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerChartViewEvent.ChartMeasurementTypeChanged
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.UnitDataType
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.toDateTimeAtEndOfDay
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.listener.ChartTouchListener
import com.github.mikephil.charting.listener.OnChartGestureListener
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.tabs.TabLayout
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate

import org.joda.time.DateTime
import org.joda.time.Duration
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.Period
import com.evvinex.caredroid.ktx.applyVisibility

class TrackerChartViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseViewDelegate(lifecycleOwner, view) {

    // chart
    val chart: LineChart = findViewById(R.id.module_tracking_viewer_graph)
    /**
     * Makes initializeChartView run its setup once per delegate, although renderViewState calls it
     * on every ChartDataReady.
     */
    private var chartViewInitialized = false

    // chart header
    val graphRoot: View = findViewById(R.id.module_tracking_viewer_graph_root)
    val tabs: TabLayoutExt = findViewById(R.id.module_tracking_viewer_graph_tabs)
    val emptyGraphView: View = findViewById(R.id.module_tracking_viewer_graph_empty)
    val emptyGraphTextView: TextView = findViewById(R.id.module_tracking_viewer_graph_empty_text)

    // chart footer
    val dateRangeRadioGroup: RadioGroup = findViewById(R.id.module_tracking_viewer_date_filter_group)
    val dateRangePager: ComponentDateRangePagerView = findViewById(R.id.module_tracking_viewer_graph_date_range_pager)
    /**
     * Starts null and is filled with the config's default in setupMeasurementSpinner. A tab
     * selection replaces it, and comparing against it keeps a reselected type from pushing a
     * second event.
     */
    var currentSelectedMeasurementType: String? = null
    /**
     * Assigned in renderViewState after renderChartData has run. refreshChartEmptyState and the
     * "All" axis range read it, so both see the latest state's samples.
     */
    var samples: List<Sample> = emptyList()
    /**
     * Set by prepareRequiredFields at the start of each ChartDataReady render. Reading it before
     * the first render throws UninitializedPropertyAccessException.
     */
    lateinit var measurementConfig: MeasurementConfig
    /**
     * Only read in recalculateGraphLayout. The pager shows only when this is true, the graph is
     * not full view and "All" is not checked.
     */
    var showDateRangePager: Boolean = false
    /**
     * Copied from mGraphDisallowTouch on each render. When true, refreshChartXAxis pins the axis
     * to the requested range, as it does for "All".
     */
    private var isTouchDisabled: Boolean = false
    /**
     * When true and no sample falls inside the x-axis bounds, the chart becomes INVISIBLE and the
     * empty view is shown. INVISIBLE keeps the chart's layout space.
     */
    var displayEmptyDatapoints: Boolean = false

    // custom fields
    // default theme font
    val chartTypeFace: Typeface = context.getFont(0)
    /**
     * Formats x positions, which are epoch millis, using the span currently on screen rather than
     * the label's own value. For example, a 20-hour visible window gives hour labels and a 3-day
     * window gives month-day labels.
     */
    private val xAxisFormatter = object : IAxisValueFormatter {
        private fun formatDate(value: Long): String {
            val visibleMinX = fromEntryX(chart.lowestVisibleX)
            val visibleMaxX = fromEntryX(chart.highestVisibleX)
            // The visible bounds are read at format time, so labels switch style as soon as a
            // pinch or pan crosses the 24-hour mark.
            return if (Duration(DateTime(visibleMinX), DateTime(visibleMaxX)).standardHours <= 24) {
                " " + LocalTime(value).toString(DateUtils.H_FORMAT)
            } else {
                " " + LocalDate(value).toString(DateUtils.MMM_d_FORMAT)
            }
        }

        override fun getFormattedValue(value: Float, axis: AxisBase?) = formatDate(fromEntryX(value))
    }
    /**
     * tracker and measurementType are lateinit. prepareAxisFormatter must fill them before the
     * chart draws right-axis labels, and renderViewState does that before initializeChartView
     * attaches this formatter.
     */
    private val yAxisFormatter = object : IAxisValueFormatter {

        lateinit var tracker: Tracker
        lateinit var measurementType: String

        override fun getFormattedValue(value: Float, axis: AxisBase?): String {
            // Delegates label text to the tracker's info provider, so unit and rounding rules live
            // with each tracker, not with the chart.
            return tracker.infoProvider.getYAxisFormattedValue(tracker, measurementType, value)
        }
    }

    /**
     * Only onChartGestureEnd does any work; the other callbacks are empty.
     */
    private val chartGestureListener = object : OnChartGestureListener {
        override fun onChartGestureStart(me: MotionEvent?, lastPerformedGesture: ChartTouchListener.ChartGesture?) {
        }

        override fun onChartSingleTapped(me: MotionEvent?) {
        }

        override fun onChartGestureEnd(me: MotionEvent, lastPerformedGesture: ChartTouchListener.ChartGesture) {
            val validActionTypes = listOf(MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL)
            // Only a lifted finger or a cancelled gesture counts as finished, so the sync below
            // runs once per gesture rather than on every move.
            if (me.action in validActionTypes) {
                val fromDate = fromEntryX(chart.lowestVisibleX)
                val fromDateTime = DateTime(fromDate)
                val toDate = fromEntryX(chart.highestVisibleX)
                val toDateTime = DateTime(toDate)
                // Copies the panned or zoomed window into the pager. Using updateSilently rather
                // than a plain setter suggests the pager's change listener is not meant to fire
                // and re-move the chart.
                dateRangePager.updateSilently(fromDateTime, toDateTime)
                if (!isAllSelected()) {
                    // A free pan no longer matches a preset period, so the preset is unchecked.
                    // "All" stays checked because its axis is pinned to the full data range.
                    // clearCheck re-enters the radio listener with no checked id, and that
                    // listener returns early.
                    dateRangeRadioGroup.clearCheck()
                }
                // Derives the label spacing from the actual visible span, e.g. a pinch down to 20
                // hours gives 4-hour steps with 7 labels.
                calculateGranularity(Duration(DateTime(fromDate), DateTime(toDate)))
                pushEvent(ChartGestureCompleted(fromDate, toDate))
            }
        }

        override fun onChartLongPressed(me: MotionEvent?) {
        }

        override fun onChartDoubleTapped(me: MotionEvent?) {
        }

        override fun onChartFling(me1: MotionEvent?, me2: MotionEvent?, velocityX: Float, velocityY: Float) {
        }

        override fun onChartScale(me: MotionEvent?, scaleX: Float, scaleY: Float) {
        }

        override fun onChartTranslate(me: MotionEvent, dX: Float, dY: Float) {
        }
    }

    init {
        // data range
        dateRangeRadioGroup.setOnCheckedChangeListener { group, selectedRadioId ->
            if (dateRangeRadioGroup.checkedRadioButtonId == View.NO_ID) {
                // Guards the callback fired by clearCheck after a gesture: with nothing checked,
                // no period, event or pager visibility change happens.
                return@setOnCheckedChangeListener
            }
            // Each preset maps to a Joda Period for the pager and a readable description for
            // ChartDateRangeRadioGroupUsed. "All" sets no period; instead it resets granularity
            // and pushes ChartAllSelected before the shared event. An unknown id leaves the period
            // unchanged and reports a null description.
            var period: Period? = null
            val peridRadioButtonDescription = when (selectedRadioId) {
                R.id.module_tracking_viewer_date_filter_one_day -> {
                    period = Period.hours(24)
                    "24 hours"
                }
                R.id.module_tracking_viewer_date_filter_one_week -> {
                    period = Period.weeks(1)
                    "1 week"
                }
                R.id.module_tracking_viewer_date_filter_one_month -> {
                    period = Period.months(1)
                    "1 month"
                }
                R.id.module_tracking_viewer_date_filter_three_months -> {
                    period = Period.months(3)
                    "3 months"
                }
                R.id.module_tracking_viewer_date_filter_six_months -> {
                    period = Period.months(6)
                    "6 months"
                }
                R.id.module_tracking_viewer_date_filter_one_year -> {
                    period = Period.years(1)
                    "1 year"
                }
                R.id.module_tracking_viewer_date_filter_all -> {
                    calculateGranularity(null)
                    pushEvent(ChartAllSelected)
                    "All"
                }
                else -> {
                    null
                }
            }
            period?.let { dateRangePager.period = it }
            pushEvent(ChartDateRangeRadioGroupUsed(peridRadioButtonDescription))
            // Hides the pager for "All" and shows it for every other id, including the unknown
            // ones handled by the else branch.
            ViewUtils.toggleVisibility(selectedRadioId != R.id.module_tracking_viewer_date_filter_all, dateRangePager)
        }
        // Fires when the pager's range moves. The x axis is updated before the empty state because
        // refreshChartEmptyState reads the axis bounds that refreshChartXAxis writes.
        dateRangePager.dateRangeChangeListener = object : DateRangeChangeListener {
            override fun onDateRangeChanged(start: DateTime, end: DateTime) {
                val startMillis = start.millis
                val endMillis = end.millis
                refreshChartXAxis(startMillis, endMillis)
                refreshChartEmptyState()
                // The span comes from the pager's period measured back from the end instant, not
                // from start to end. For example, a one-month period yields 28 to 31 days and hits
                // the weekly-granularity case.
                val span = dateRangePager.period.toDurationTo(DateTime(endMillis))
                calculateGranularity(span)
                chart.invalidate()
                pushEvent(ChartDateRangeChanged(startMillis, endMillis))
            }
        }
    }

    /**
     * Chooses x label spacing in milliseconds and a forced label count from the span. The defaults
     * are 30 days (2,592,000,000 ms) and 4 labels, and a span of 32 to 92 days keeps them.
     */
    private fun calculateGranularity(duration: Duration?) {
        // The Int product 30*24*60*60 (2,592,000) is multiplied by 1000f last, so the result is a
        // Float. The full Int product of 2,592,000,000 would exceed Int.MAX_VALUE.
        var granularity = 30 * 24 * 60 * 60 * 1000f
        var labelCount = 4
        if (duration != null) {
            when {
                // Examples: 24 hours gives 4-hour steps (14,400,000 ms) and 7 labels, 7 days gives
                // 1-day steps, 31 days gives 1-week steps, and 183 or 366 days keep the 30-day
                // step with 7 labels.
                duration.standardHours <= 24 -> {
                    granularity = 4 * 60 * 60 * 1000f
                    labelCount = 7
                }
                duration.standardDays <= 7 -> granularity = 24 * 60 * 60 * 1000f
                duration.standardDays <= 31 -> granularity = 7 * 24 * 60 * 60 * 1000f
                duration.standardDays <= 92 -> Unit
                duration.standardDays <= 183 -> labelCount = 7
                duration.standardDays <= 366 -> labelCount = 7
                else -> {
                    // Spans over 366 days, like a null duration ("All"), drop granularity to 1 ms
                    // with 6 labels.
                    granularity = 1f
                    labelCount = 6
                }
            }
        } else {
            granularity = 1f
            labelCount = 6
        }
        chart.xAxis.granularity = granularity
        // Passing true forces exactly labelCount labels, replacing the count set in
        // initializeChartView.
        chart.xAxis.setLabelCount(labelCount, true)
    }

    /**
     * Counts as landscape only on non-tablets; a tablet turned sideways still returns false.
     */
    private fun isLandscapeOrientation(configuration: Configuration, resources: Resources) =
            configuration.orientation != Configuration.ORIENTATION_PORTRAIT
                    && !resources.getBoolean(R.bool.is_tablet)

    private fun prepareAxisFormatter(chartDataReady: TrackerItemViewState.ChartDataReady) {
        yAxisFormatter.tracker = chartDataReady.tracker
        yAxisFormatter.measurementType = chartDataReady.selectedMeasurementType
    }

    private fun prepareRequiredFields(tracker: Tracker) {
        measurementConfig = tracker.infoProvider.getMeasurementConfig(tracker, context)
    }

    private fun refreshChartEmptyState() {
        // The range check is inclusive at both ends. For example, with bounds 1000..5000 ms, a
        // sample at 5000 counts and one at 6000 does not.
        val containsDatapoints = samples.any { it.millis in xAxisMinimumMillis()..xAxisMaximumMillis() }
        chart.visibility = if (displayEmptyDatapoints && !containsDatapoints) View.INVISIBLE else View.VISIBLE
        emptyGraphView.applyVisibility(displayEmptyDatapoints && !containsDatapoints)
        emptyGraphTextView.setText(if (containsDatapoints) {
            R.string.module_tracking_viewer_graph_no_data
        } else {
            R.string.module_tracking_viewer_graph_no_data_in_range
        })

    }

    /**
     * Configure the x axis values for the chart
     *
     * @param start the start date
     * @param end   the end date
     */
    private fun refreshChartXAxis(start: Long, end: Long) {
        // The user cannot zoom in below one day (86,400,000 ms) of visible x range.
        chart.setVisibleXRangeMinimum(Duration.standardHours(24).millis.toEntryX())
        // Float has a 24-bit significand, so current epoch millis (around 2^40) are held in steps
        // of 2^17 = 131,072 ms, roughly two minutes.
        val inputEndEntry = end.toEntryX()
        val inputStartEntry = start.toEntryX()

        // For "All" or a non-touch chart, the axis is exactly the requested range and fitScreen
        // clears any zoom, so the whole range is on screen and there is nothing to pan to.
        if (isAllSelected() || isTouchDisabled) {
            // Reset the x axis min/max.

            with(chart.xAxis) {
                axisMinimum = inputStartEntry
                axisMaximum = inputEndEntry
            }
            chart.fitScreen()
            return
        }

        // set the x axis limits
        val minDateLimit = 0L.toEntryX()
        val maxDateLimit = DateUtils.getDateTimeAtEndOfDay(DateTime.now()).millis.toEntryX()
        chart.xAxis.apply {
            axisMinimum = minDateLimit
            axisMaximum = maxDateLimit

        }
        // set current range according to user pager
        chart.moveViewToX(inputStartEntry)
        // Capping the visible maximum at the window width (e.g. 604,800,000 ms for one week) and
        // zooming by the window's share of the whole axis sets the window. The y factor of 1
        // leaves the vertical scale alone.
        chart.setVisibleXRangeMaximum(inputEndEntry - inputStartEntry)
        chart.zoom(
                (inputEndEntry - inputStartEntry) / (maxDateLimit - minDateLimit),
                1f,
                0f,
                0f)
        // restore range max
        chart.setVisibleXRangeMaximum(Duration.standardDays(366).millis.toEntryX())
    }

    /**
     * Draw the chart data (lineData) with custom styles
     *
     * @param chartDataReady the chart data to display
     */
    private fun renderChartData(chartDataReady: ChartDataReady) {
        // Clear any previously highlighted values
        chart.highlightValues(null)
        if (!chartDataReady.hasEnoughEntries) {
            // Below the entry threshold the chart drops its data. Legend, limit lines, scroll and
            // scales are then left as they were.
            chart.clear()
        } else {
            // Enable legend for the chart
            chart.legend.apply {
                isEnabled = true
                form = Legend.LegendForm.CIRCLE
                horizontalAlignment = Legend.LegendHorizontalAlignment.LEFT
                verticalAlignment = Legend.LegendVerticalAlignment.TOP
                orientation = Legend.LegendOrientation.HORIZONTAL
                typeface = chartTypeFace
                yOffset = 4f
                xOffset = 16f
                isWordWrapEnabled = true
            }

            chart.data = chartDataReady.lineData
            // notifyDataSetChanged makes the chart recompute its bounds for the newly assigned
            // data before limit lines and scroll position are applied.
            chart.notifyDataSetChanged()

            val trackerSettings = chartDataReady.trackerSettings
            val tracker = chartDataReady.tracker

            // Old target lines are removed first so they do not pile up when the measurement type
            // or settings change between renders.
            chart.axisRight.removeAllLimitLines()

            // Each sub-measurement type with a stored target gets its own dashed line on the right
            // axis. Unit-based data types convert the target value through getValue first, and
            // types without a target get no line.
            if (trackerSettings != null) {
                val subMeasurementTypes =
                        tracker.infoProvider.getSubMeasurementTypesOrDefault(chartDataReady.selectedMeasurementType)
                subMeasurementTypes.forEach {
                    val target: TrackerTarget? = trackerSettings.getTarget(it)
                    val dataType: DataType = tracker.getDataType(it)
                    var value: Float? = null
                    if (target != null) {
                        value = if (dataType is UnitDataType<*>) {
                            dataType.getValue(target.value)
                        } else {
                            target.value
                        }
                    }
                    if (value != null) {
                        val limitLine = LimitLine(value)
                        limitLine.lineWidth = 2f
                        limitLine.lineColor = TrackingRegistry.getInstance().targetColor
                        // Dashes are 20 px drawn and 10 px gap, starting at phase 0.
                        limitLine.enableDashedLine(20f, 10f, 0f)
                        chart.axisRight.addLimitLine(limitLine)
                    }
                }
            }

            // Move view to the start date when the best fit graph was not requested
            if (!isAllSelected() && !chartDataReady.parameters.mGraphBestFit) {
                chart.moveViewToX(dateRangePager.startDate.millis.toEntryX())
            }

            // Update measure axis values based on selected tracker
            renderScales(tracker, chartDataReady.selectedMeasurementType)
        }
    }

    /**
     * Render the chart scales
     *
     * @param tracker                the tracker
     * @param selectedMeasurementType the selected measurementType
     */
    private fun renderScales(tracker: Tracker, selectedMeasurementType: String) {
        // A ScaleDataType fixes the right axis to its min..max bounds. Any other type resets both
        // ends so the chart derives them from the data again.
        val dataType = tracker.getDataType<DataType>(selectedMeasurementType)
        val axisRight = chart.axisRight
        when (dataType) {
            is ScaleDataType -> {
                axisRight.axisMinimum = dataType.min.toFloat()
                axisRight.axisMaximum = dataType.max.toFloat()
            }
            else -> {
                axisRight.resetAxisMinimum()
                axisRight.resetAxisMaximum()
            }
        }
    }

    /**
     * Shows only the period radio buttons the tracker's info provider supports. Each button is
     * looked up under graphRoot by its TimePeriod resource id and toggled visible or hidden.
     */
    private fun renderSupportedTimePeriods(tracker: Tracker) {
        val infoProvider = tracker.infoProvider
        val supportedTimePeriods: Set<TimePeriod> = infoProvider.getSupportedTimePeriods()
        for (timePeriod in TimePeriod.values()) {
            ViewUtils.toggleVisibility(
                    supportedTimePeriods.contains(timePeriod),
                    graphRoot.findViewById(timePeriod.mResId))
        }
    }

    /**
     * Create and configure the chart to be displayed
     */
    fun initializeChartView(graphParameters: Parameters, listener: OnChartValueSelectedListener? = null) {
        // Later calls are ignored, so parameters from subsequent view states do not change touch,
        // axis or label settings.
        if (chartViewInitialized) {
            return
        }

        chart.setGridBackgroundColor(graphParameters.mGraphBackgroundColor)
        chart.setNoDataText(null)
        chart.description = null

        val paint = chart.getPaint(Chart.PAINT_INFO)
        paint.color = Color.BLACK
        // Without touch there is no value-selection listener, and touch, scaling, dragging and
        // pinch zoom are all disabled together.
        if (!graphParameters.mGraphDisallowTouch) {
            chart.setOnChartValueSelectedListener(listener)
        }
        with(chart) {
            isTouchEnabled = !graphParameters.mGraphDisallowTouch
            isScaleEnabled = !graphParameters.mGraphDisallowTouch
            isDragEnabled = !graphParameters.mGraphDisallowTouch
            setPinchZoom(!graphParameters.mGraphDisallowTouch)
            // Fling momentum and double-tap zoom are off. Zooming only ever scales x, and 10 px of
            // extra bottom offset leaves room for the x labels.
            isDragDecelerationEnabled = false
            isDoubleTapToZoomEnabled = false
            isScaleYEnabled = false // Prevent user zoom on Y axis
            setExtraOffsets(0f, 0f, 0f, 10f)
        }
        // X AXIS CONFIGURATION
        with(chart.xAxis) {
            typeface = chartTypeFace
            position = XAxis.XAxisPosition.BOTTOM
        }
        with(chart.xAxis) {
            setDrawGridLines(false)
            setAvoidFirstLastClipping(true)
            setDrawLabels(!graphParameters.mGraphHideXYAxisValues)
            // Starts with 4 forced x labels. A non-zero mGraphXAxisLabelCountMax replaces that,
            // and calculateGranularity replaces it again on later range changes.
            setLabelCount(4, true)
            valueFormatter = xAxisFormatter
        }
        chart.xAxis.apply {
            setAvoidFirstLastClipping(true)
            val graphXAxisLabelCountMax = graphParameters.mGraphXAxisLabelCountMax
            if (graphXAxisLabelCountMax != 0) {
                chart.xAxis.setLabelCount(graphXAxisLabelCountMax, true)
            }
        }

        // Y AXIS (Right)
        with(chart.axisRight) {
            typeface = chartTypeFace
            valueFormatter = yAxisFormatter
        }
        with(chart.axisRight) {
            setDrawGridLines(!graphParameters.mGraphHideAxisLines)
            setDrawAxisLine(!graphParameters.mGraphHideAxisLines)
            setDrawLabels(!graphParameters.mGraphHideXYAxisValues)
            // mGraphLeftAxisLabelCount, when non-zero, forces the label count on the right axis,
            // which is the only y axis shown.
            val leftAxisLabelCount = graphParameters.mGraphLeftAxisLabelCount
            if (leftAxisLabelCount != 0) {
                setLabelCount(leftAxisLabelCount, true)
            }

        }
        // Y AXIS (Left)
        with(chart.axisLeft) {
            // The left axis is fully off. Limit lines, value formatting and renderScales all work
            // on axisRight.
            isEnabled = false
            setDrawLabels(false)
            setDrawAxisLine(false)
        }

        // Line popup delivered by a custom marker view.
        with(chart) {
            isHighlightPerTapEnabled = true
            // Tapping a point highlights it and shows SampleHighlightView as the chart's marker.
            marker = SampleHighlightView(this@TrackerChartViewDelegate.context)
            onChartGestureListener = chartGestureListener
        }
        chartViewInitialized = true
    }

    fun isAllSelected() = dateRangeRadioGroup.checkedRadioButtonId == R.id.module_tracking_viewer_date_filter_all

    /**
     * Full view means graph-only mode or phone landscape; in that case the radio group and pager
     * are hidden.
     */
    fun isGraphFullView(graphParameters: Parameters, resources: Resources, configuration: Configuration) =
            graphParameters.mGraphOnly || isLandscapeOrientation(configuration, resources)

    /**
     * Recalculate the chart layout based on the input parameters and screen orientation
     *
     * @param graphParameters the parameters (may hide options/views)
     * @param configuration   the current configuration
     * @param afterChange     callback invoked after the layout change (if any).
     */
    fun recalculateGraphLayout(
            graphParameters: Parameters,
            configuration: Configuration,
            afterChange: ((isFullGraphDisplayed: Boolean) -> Unit)? = null) {
        val resources = rootView.resources
        val isFullGraphDisplayed = isGraphFullView(graphParameters, resources, configuration)

        // groups visibility
        dateRangeRadioGroup.applyVisibility(!isFullGraphDisplayed)
        // The pager needs three conditions: showDateRangePager set, not full view, and a preset
        // rather than "All" selected.
        dateRangePager.applyVisibility(showDateRangePager && !isFullGraphDisplayed && !isAllSelected())

        // chart sizing
        val itemHeight = if (isFullGraphDisplayed) {
            if (isLandscapeOrientation(configuration, resources)) {
                resources.displayMetrics.heightPixels - ViewUtils.getStatusBarHeight(context) - context.dp2Px(4)
            } else {
                chart.layoutParams.height
            }
        } else {
            chart.layoutParams.height
        }
        chart.layoutParams.height = itemHeight
        // afterChange runs before the layout request, so any view changes it makes are laid out in
        // the same pass.
        afterChange?.invoke(isFullGraphDisplayed)
        rootView.requestLayout()
        rootView.invalidate()
        chart.invalidate()
    }

    /**
     * Convert a long time value into a float value. Long time values are represented in a float view
     */
    private fun Long.toEntryX() = this.toFloat()

    /**
     * Convert a float entry into long time values (Milliseconds)
     */
    private fun fromEntryX(value: Float) = value.toLong()

    /**
     * Return the chart x axis minimum value
     */
    fun xAxisMinimumMillis() = fromEntryX(chart.xAxis.axisMinimum)

    /**
     * Return the chart x axis max value
     */
    fun xAxisMaximumMillis() = fromEntryX(chart.xAxis.axisMaximum)

    /**
     * The call order matters. The config and y formatter must be set before the one-time chart
     * setup and before the tabs read measurementConfig. Data must be drawn before the axis and
     * empty state are refreshed.
     */
    override fun renderViewState(viewState: ViewState) {
        when (viewState) {
            is ChartDataReady -> {
                prepareRequiredFields(viewState.tracker)
                prepareAxisFormatter(viewState)
                initializeChartView(viewState.parameters, null)
                val configuration = rootView.resources.configuration
                setupMeasurementSpinner(viewState.parameters, measurementConfig)
                recalculateGraphLayout(viewState.parameters, configuration, null)
                renderChartData(viewState)
                renderSupportedTimePeriods(viewState.tracker)
                samples = viewState.samples
                isTouchDisabled = viewState.parameters.mGraphDisallowTouch

                // With "All" checked, the axis covers the samples with a day of margin: from one
                // day before the last sample to one day after the first. With samples ordered
                // newest first, that is one day before the oldest to one day after the newest.
                if (isAllSelected() && samples.isNotEmpty()) {
                    // defines the min/max axis limits
                    val endInputEntry = samples.last().millis
                    val startInputEntry = endInputEntry - Duration.standardDays(1).millis
                    val endInputEntry2 = samples.first().millis
                    refreshChartXAxis(startInputEntry, endInputEntry2 + Duration.standardDays(1).millis)
                }

                displayEmptyDatapoints = viewState.displayEmptyDataPoints
                // Runs after the possible axis reset above, so the in-range check uses the bounds
                // just set.
                refreshChartEmptyState()

                // Hands the tabs, pager and radio group to the state's chartAction together with
                // the current full-view flag.
                viewState.chartAction.invoke(
                        tabs,
                        dateRangePager,
                        dateRangeRadioGroup,
                        isGraphFullView(viewState.parameters, rootView.resources, rootView.resources.configuration))

                // Update the period and end dates from parameters
                viewState.parameters.mGraphPeriod?.let { dateRangePager.period = it }
                // A parameter end date is moved to the end of that day before the pager receives
                // it.
                viewState.parameters.mGraphEndDate?.let {
                    val endDate = it.toDateTimeAtEndOfDay()
                    dateRangePager.endDate = endDate
                }

                // applies special handling to the request all case
                if (viewState.parameters.mRequestAll) {
                    // check() fires the radio listener only when "All" is not already checked.
                    // That resets granularity, pushes ChartAllSelected and hides the pager.
                    dateRangeRadioGroup.check(R.id.module_tracking_viewer_date_filter_all)
                }
            }
        }
    }

    fun setupMeasurementSpinner(graphParameters: Parameters, measurementConfig: MeasurementConfig) {
        val measurementTypeItems = measurementConfig.listItemSelectionStrings
        // With no list or a single choice the tabs are hidden, but the default measurement type is
        // still set below.
        if (measurementTypeItems == null || measurementTypeItems.size < 2) {
            // Hide the spinner when we have only one choice
            tabs.hide()
        } else {
            // Inflate the spinner if necessary
            val resources = rootView.resources
            val isFullGraphDisplayed = isGraphFullView(graphParameters, resources, resources.configuration)
            tabs.applyVisibility(!isFullGraphDisplayed)
            val tabCount = tabs.tabCount
            // Tabs are built only while the layout has none, so the item list of the first config
            // with two or more entries stays for the delegate's lifetime.
            if (tabCount == 0) {
                measurementTypeItems.forEachIndexed { index, itemName ->
                    tabs.newTab().apply {
                        text = itemName
                    }.run {
                        tabs.addTab(this, index)
                    }

                }
                // The listener is attached after the tabs are added, so any selection made while
                // adding them does not reach it. Clearing first keeps exactly one listener.
                tabs.clearOnTabSelectedListeners()
                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab) = Unit

                    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

                    override fun onTabSelected(tab: TabLayout.Tab) {
                        tab.let {
                            // The tab position indexes measurementTypes directly, so that list
                            // must be in the same order as listItemSelectionStrings.
                            val measurementType = measurementConfig.measurementTypes[it.position]
                            if (currentSelectedMeasurementType != measurementType) {
                                currentSelectedMeasurementType = measurementType
                                pushEvent(ChartMeasurementTypeChanged(measurementType))
                                // Only a real change pushes ChartMeasurementTypeChanged and
                                // refreshes the chart; reselecting the current type does nothing.
                                chart.notifyDataSetChanged()
                            }
                        }
                    }
                })
            }
        }
        if (currentSelectedMeasurementType == null) {
            // Only fills an empty selection, so a type the user picked earlier survives later
            // renders.
            currentSelectedMeasurementType = measurementConfig.defaultMeasurementType
        }
    }
}
