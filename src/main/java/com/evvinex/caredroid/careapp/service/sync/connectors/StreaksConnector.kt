/*
 * Syncs one Person's Streak rows through StreaksApi on BelovedModuleConnector, passing
 * person_local_id as the column that links rows to the person. The three overridden hooks only
 * post StreaksSyncEvent start, finish and failure events carrying the person's localId.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.StreaksSyncEvent
import com.evvinex.caredroid.careapp.model.Streak
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.service.api.StreaksApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

/**
 * Module connector in charge of syncing all streaks for a [Person]
 */
class StreaksConnector : BelovedModuleConnector<Streak>("StreaksConnector", StreaksApi()
        , "person_local_id"
        , true) {

    override fun onStart(model: Person) {
        val beloved = model as Person
        // These streak events are built with their nested classes' constructors, not with factory
        // methods such as start() or finish().
        EventProvider.BUS.post(StreaksSyncEvent.StartStreaksSyncEvent(beloved.localId))
    }

    override fun onFinish(model: Person) {
        val beloved = model as Person
        EventProvider.BUS.post(StreaksSyncEvent.FinishStreaksSyncEvent(beloved.localId))
    }

    override fun onFailed(model: Person, e: Exception) {
        val beloved = model as Person
        // Nothing is rethrown here, so the failure reaches listeners only as this event, with the
        // cause wrapped in a CareAppException.
        EventProvider.BUS.post(StreaksSyncEvent.FailureStreaksSyncEvent(beloved.localId, CareAppException("Error while loading the streaks for the id=" + beloved, e)))
    }
}
