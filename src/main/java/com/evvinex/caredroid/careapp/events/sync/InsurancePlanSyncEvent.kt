/*
 * Immutable progress event for syncing one insurance plan, keyed by localId. The factories fix the
 * combinations: 0 and syncing at start, any value while syncing, 100 and not syncing at finish. A
 * failure reports 0, not syncing, with the exception set.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class InsurancePlanSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {

        @Produce
        fun start(localId: Long) = InsurancePlanSyncEvent(localId = localId, progress = 0, result = null, isSyncing = true)

        @Produce
        fun progress(localId: Long, progress: Int) = InsurancePlanSyncEvent(localId = localId, progress = progress, result = null, isSyncing = true)

        @Produce
        fun finish(localId: Long) = InsurancePlanSyncEvent(localId = localId, progress = 100, result = null, isSyncing = false)

        /**
         * result is non-null only on this path, so subscribers can test it to tell a failure apart
         * from a finish.
         */
        @Produce
        fun failed(localId: Long, result: CareDroidException) = InsurancePlanSyncEvent(localId = localId, progress = 0, result = result, isSyncing = false)
    }
}
