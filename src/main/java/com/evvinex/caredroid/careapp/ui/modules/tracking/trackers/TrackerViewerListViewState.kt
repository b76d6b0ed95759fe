/*
 * Lists the results rendered by TrackerViewerListViewDelegate. SamplesLoaded replaces list
 * contents and is read newest first. The sync success and failure objects settle footer paging,
 * and DateRangeChanged carries chart bounds in epoch milliseconds.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.talmetec.amalia.core.ViewState

sealed class TrackerViewerListViewState : ViewState {

    class SamplesLoaded(val person: Person, val samples: List<Sample>, val sampleReminders: List<SampleReminder>, val trackerSettings: TrackerSettings?) : TrackerViewerListViewState()
    object SamplesSyncFailed : TrackerViewerListViewState()
    object SamplesSyncSuccess : TrackerViewerListViewState()
    class DateRangeChanged(val minMillis: Long, val maxMillis: Long) : TrackerViewerListViewState()

}
