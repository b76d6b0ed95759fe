/*
 * Sealed hierarchy of achievements-sync events for one person, identified by local id, with one
 * subtype each for start, finish and failure.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class AchievementsSyncEvent(val personLocalId: Long) {
    class StartAchievementsSyncEvent(personLocalId: Long) : AchievementsSyncEvent(personLocalId)
    class FinishAchievementsSyncEvent(personLocalId: Long) : AchievementsSyncEvent(personLocalId)
    /**
     * The exception is accepted but not stored, so subscribers see only personLocalId and cannot
     * read the failure cause.
     */
    class FailureAchievementsSyncEvent(personLocalId: Long,
                                       @Suppress("UNUSED_PARAMETER")
                                       exception: CareDroidException) : AchievementsSyncEvent(personLocalId)
}
