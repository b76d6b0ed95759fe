/*
 * Loads a person's achievements through AchievementsApi, relying on the shared
 * BelovedModuleConnector logic for the work itself. The only behaviour of its own is reporting
 * progress. Start, finish and failure each post an AchievementsSyncEvent on the event bus,
 * carrying the person's local id so that listeners can tell apart syncs running for different
 * people.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.AchievementsSyncEvent
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.service.api.AchievementsApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector

/**
 * Connector for making the loading of the achievements.
 *
 */
internal class AchievementsConnector : BelovedModuleConnector<Achievement>(
        "AchievementsConnector",
        AchievementsApi(),
        "person_local_id",
        false
) {

    override fun onStart(model: Person) {
        EventProvider.BUS.post(AchievementsSyncEvent.StartAchievementsSyncEvent((model as Person).localId))
    }

    override fun onFailed(model: Person, exception: Exception) {
        val person = model as Person
        // The failure event wraps the original exception in a CareAppException whose message
        // includes the person's local id, so the cause is kept for whoever handles the event.
        EventProvider.BUS.post(AchievementsSyncEvent.FailureAchievementsSyncEvent(person.localId, CareAppException("Error while loading the achievement for the id=" + person.localId, exception)))
    }

    override fun onFinish(model: Person) {
        EventProvider.BUS.post(AchievementsSyncEvent.FinishAchievementsSyncEvent((model as Person).localId))
    }

    /**
     * Returns both the singular and the plural entity name.
     */
    override fun supportedEntities(): Array<String> = arrayOf("achievement",
            "achievements")
}
