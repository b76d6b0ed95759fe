/*
 * Syncs the RecommendedTracker rows of one Person through RecommendedTrackersApi, with
 * BelovedModuleConnector doing the transfer. This class only supplies the person_local_id column
 * and three lifecycle hooks, which post RecommendedTrackersSyncEvent start, finish or failed
 * events keyed by the person's localId.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.RecommendedTrackersSyncEvent
import com.evvinex.caredroid.careapp.model.RecommendedTracker
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.service.api.RecommendedTrackersApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

/**
 * Module connector in charge of syncing all recommended trackers for a [Person]
 */
class RecommendedTrackersConnector : BelovedModuleConnector<RecommendedTracker>("RecommendedTrackersConnector", RecommendedTrackersApi(), "person_local_id", true) {

    override fun onStart(model: Person) {
        val beloved = model as Person
        // Only the person's localId goes into the event, not the Person object itself.
        EventProvider.BUS.post(RecommendedTrackersSyncEvent.start(beloved.localId))
    }

    override fun onFinish(model: Person) {
        val beloved = model as Person
        EventProvider.BUS.post(RecommendedTrackersSyncEvent.finish(beloved.localId))
    }

    override fun onFailed(model: Person, e: Exception) {
        val beloved = model as Person
        // The original exception is kept as the cause, and the message appends the Person through
        // string concatenation, so that part of the text comes from Person.toString().
        EventProvider.BUS.post(RecommendedTrackersSyncEvent.failed(beloved.localId, CareAppException("Error while loading the recommended trackers for the id=" + beloved, e)))
    }
}
