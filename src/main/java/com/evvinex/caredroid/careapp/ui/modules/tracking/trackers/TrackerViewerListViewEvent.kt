/*
 * Lists the actions the tracker viewer list sends to its presenter through pushEvent. Date syncs
 * carry a LocalDate start and end. Actions that act on the host carry the ModuleCallback, and edit
 * and delete also carry the chosen Sample.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.talmetec.amalia.core.ViewEvent

import org.joda.time.LocalDate

sealed class TrackerViewerListViewEvent : ViewEvent {

    class SyncSamplesByDate(val start: LocalDate, val end: LocalDate) : TrackerViewerListViewEvent()
    object SyncAllSamples : TrackerViewerListViewEvent()
    class EditTrackerReminders(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()
    class EditTrackerTarget(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()
    class AddSample(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()
    class ShareTracker(val moduleCallback: ModuleCallback) : TrackerViewerListViewEvent()
    class EditSample(val moduleCallback: ModuleCallback, val sample: Sample) : TrackerViewerListViewEvent()
    class DeleteSample(val moduleCallback: ModuleCallback, val sample: Sample) : TrackerViewerListViewEvent()
}
