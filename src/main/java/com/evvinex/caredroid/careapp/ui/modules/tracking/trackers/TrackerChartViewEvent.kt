/*
 * Declares the events a tracker chart can raise: a changed date range (optionally tagged with an
 * analytics filter), a switched measurement type, a finished gesture with its millisecond bounds,
 * selecting everything, and use of the date range radio group.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.talmetec.amalia.core.ViewEvent

sealed class TrackerChartViewEvent : ViewEvent {
    class ChartDateRangeChanged(val minMillis: Long, val maxMillis: Long, val analyticsFilter: String? = null) : TrackerChartViewEvent()
    class ChartMeasurementTypeChanged(val newMeasurementType: String) : TrackerChartViewEvent()
    class ChartGestureCompleted(val minMillis: Long, val maxMillis: Long) : TrackerChartViewEvent()
    object ChartAllSelected : TrackerChartViewEvent()
    class ChartDateRangeRadioGroupUsed(val analyticsFilter: String?) : TrackerChartViewEvent()
}
