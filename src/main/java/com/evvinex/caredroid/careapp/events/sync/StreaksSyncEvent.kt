/*
 * Sealed lifecycle events for a streaks sync: start, finish or failure, each exposing the person's
 * local id through the shared base property.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class StreaksSyncEvent(val personLocalId: Long) {
    class FinishStreaksSyncEvent(personLocalId: Long): StreaksSyncEvent(personLocalId)
    class StartStreaksSyncEvent(personLocalId: Long): StreaksSyncEvent(personLocalId)
    class FailureStreaksSyncEvent(personLocalId: Long, exception: CareDroidException): StreaksSyncEvent(personLocalId)
}
