/*
 * Immutable snapshot of a recommended-trackers sync for one local id. Companion factories set
 * progress, error and syncing flag together for each phase, so every event of a phase has the same
 * field values.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class RecommendedTrackersSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {
        @Produce
        fun start(localId: Long): RecommendedTrackersSyncEvent {
            return RecommendedTrackersSyncEvent(localId, 0, null, true)
        }

        @Produce
        fun progress(localId: Long, progress: Int): RecommendedTrackersSyncEvent {
            return RecommendedTrackersSyncEvent(localId, progress, null, true)
        }

        @Produce
        fun finish(localId: Long): RecommendedTrackersSyncEvent {
            // Finishing pins progress at 100 and clears isSyncing with a null result.
            return RecommendedTrackersSyncEvent(localId, 100, null, false)
        }

        @Produce
        fun failed(localId: Long, result: CareDroidException): RecommendedTrackersSyncEvent {
            // A failure also clears isSyncing but resets progress to 0, so a non-null result is
            // what tells failure apart from finish.
            return RecommendedTrackersSyncEvent(localId, 0, result, false)
        }
    }

    override fun toString(): String {
        return "RecommendedTrackersSyncEvent(localId=$localId, progress=$progress, result=$result, isSyncing=$isSyncing)"
    }
}
