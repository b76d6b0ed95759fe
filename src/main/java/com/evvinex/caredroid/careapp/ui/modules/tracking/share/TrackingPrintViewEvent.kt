/*
 * View events for a tracking print choice: a range with a non-null end and period, or AllSelected,
 * which carries no range.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import com.talmetec.amalia.core.ViewEvent

import org.joda.time.LocalDate
import org.joda.time.Period

sealed class TrackingPrintViewEvent : ViewEvent {

    class TimePeriodSelected(val end: LocalDate, val period: Period) : TrackingPrintViewEvent()

    object AllSelected : TrackingPrintViewEvent()
}
