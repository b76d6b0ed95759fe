/*
 * Immutable progress event for syncing pharmacy orders of one record, keyed by localId. start sets
 * 0 and syncing; progress forwards its value unchecked; finish sets 100 and not syncing. failed
 * sets progress back to 0, clears isSyncing and stores the exception in result.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class PharmacyOrdersSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {

        @Produce
        fun start(localId: Long) = PharmacyOrdersSyncEvent(localId = localId, progress = 0, result = null, isSyncing = true)

        @Produce
        fun progress(localId: Long, progress: Int) = PharmacyOrdersSyncEvent(localId = localId, progress = progress, result = null, isSyncing = true)

        @Produce
        fun finish(localId: Long) = PharmacyOrdersSyncEvent(localId = localId, progress = 100, result = null, isSyncing = false)

        /**
         * Being a data class, a failure event equals another only when localId and the exception
         * instance compare equal.
         */
        @Produce
        fun failed(localId: Long, result: CareDroidException) = PharmacyOrdersSyncEvent(localId = localId, progress = 0, result = result, isSyncing = false)
    }
}
