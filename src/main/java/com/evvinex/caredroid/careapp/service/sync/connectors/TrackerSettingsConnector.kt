/*
 * Syncs one Person's TrackerSettings through TrackerSettingsApi, relying on BelovedModuleConnector
 * for the transfer and linking rows by the person_local_id column. The overridden hooks turn the
 * start, finish and failure of a sync into TrackerSettingsSyncEvent's nested event classes, each
 * tagged with the person's localId.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.TrackerSettingsSyncEvent
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.service.api.TrackerSettingsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

class TrackerSettingsConnector : BelovedModuleConnector<TrackerSettings>(
        "TrackerSettingsConnector",
        TrackerSettingsApi(),
        "person_local_id",
        true
) {
    override fun onStart(model: Person) {
        val beloved = model as Person
        EventProvider.BUS.post(TrackerSettingsSyncEvent.StartTrackerSettingsSyncEvent(beloved.localId))
    }

    override fun onFinish(model: Person) {
        val beloved = model as Person
        // The finish event carries only the localId, so listeners get no counts or result details
        // from it.
        EventProvider.BUS.post(TrackerSettingsSyncEvent.FinishTrackerSettingsSyncEvent(beloved.localId))
    }

    override fun onFailed(model: Person, e: Exception) {
        val beloved = model as Person
        // The exception passed in becomes the cause of the CareAppException that is posted with
        // the failure event.
        EventProvider.BUS.post(TrackerSettingsSyncEvent.FailureTrackerSettingsSyncEvent(beloved.localId, CareAppException("Error while loading the recommended trackers for the id=" + beloved, e)))
    }
}
