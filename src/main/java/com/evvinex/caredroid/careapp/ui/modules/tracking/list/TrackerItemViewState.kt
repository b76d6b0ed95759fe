/*
 * Defines the view state a tracker list card carries for its embedded chart. It is a sealed
 * hierarchy with one case, ChartDataReady, which bundles the tracker, its samples and reminders,
 * optional settings, prepared line data and display flags.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.widget.RadioGroup
import com.evvinex.caredroid.android.support.design.widget.TabLayoutExt
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.components.ComponentDateRangePagerView
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.github.mikephil.charting.data.LineData
import com.talmetec.amalia.core.ViewState

sealed class TrackerItemViewState : ViewState {

    /**
     * hasEnoughEntries decides in TrackerListItem whether the chart area is shown at all.
     * chartAction defaults to a lambda that ignores its four arguments and does nothing.
     */
    class ChartDataReady(val tracker: Tracker,
                         val samples: List<Sample>,
                         val sampleReminders: List<SampleReminder>,
                         val trackerSettings: TrackerSettings?,
                         val lineData: LineData,
                         val parameters: Parameters,
                         val selectedMeasurementType: String,
                         val displayEmptyDataPoints: Boolean,
                         val hasEnoughEntries: Boolean,
                         val chartAction: (TabLayoutExt, ComponentDateRangePagerView, RadioGroup, Boolean) -> Unit = { _, _, _, _ -> }) : TrackerItemViewState()

}
