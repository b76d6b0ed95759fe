/*
 * Immutable progress event for syncing the insurance providers of one record, identified by
 * localId. It is meant to be built through the companion factories. start and progress keep
 * isSyncing true; finish sets progress to 100 and isSyncing to false. As a data class, two events
 * with equal fields compare equal.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class BelovedsInsuranceProvidersSyncEvent(val localId: Long, val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {

        @Produce
        fun start(localId: Long) = BelovedsInsuranceProvidersSyncEvent(localId = localId, progress = 0, result = null, isSyncing = true)

        @Produce
        fun progress(localId: Long, progress: Int) = BelovedsInsuranceProvidersSyncEvent(localId = localId, progress = progress, result = null, isSyncing = true)

        @Produce
        fun finish(localId: Long) = BelovedsInsuranceProvidersSyncEvent(localId = localId, progress = 100, result = null, isSyncing = false)

        /**
         * Progress is reset to 0 instead of kept, so a failed event says nothing about how far the
         * sync got. The cause travels in result.
         */
        @Produce
        fun failed(localId: Long, result: CareDroidException) = BelovedsInsuranceProvidersSyncEvent(localId = localId, progress = 0, result = result, isSyncing = false)
    }
}
