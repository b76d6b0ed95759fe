/*
 * Immutable progress event for syncing one customer's details, keyed by localId. start gives 0 and
 * syncing; progress passes the value through unchecked; finish gives 100 and not syncing. Failure
 * also clears isSyncing but sets progress back to 0.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class CustomerDetailsSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {

        @Produce
        fun start(localId: Long) = CustomerDetailsSyncEvent(localId = localId, progress = 0, result = null, isSyncing = true)

        @Produce
        fun progress(localId: Long, progress: Int) = CustomerDetailsSyncEvent(localId = localId, progress = progress, result = null, isSyncing = true)

        @Produce
        fun finish(localId: Long) = CustomerDetailsSyncEvent(localId = localId, progress = 100, result = null, isSyncing = false)

        /**
         * Only this factory fills result, so a non-null result marks a failed sync.
         */
        @Produce
        fun failed(localId: Long, result: CareDroidException) = CustomerDetailsSyncEvent(localId = localId, progress = 0, result = result, isSyncing = false)
    }
}
