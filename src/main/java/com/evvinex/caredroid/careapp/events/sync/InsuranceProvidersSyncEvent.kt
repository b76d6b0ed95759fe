/*
 * Progress event for the global insurance-providers sync, with no record id. The factories set 0
 * and syncing at start, 100 and not syncing at finish, and 0 and not syncing with the exception on
 * failure.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

class InsuranceProvidersSyncEvent(val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {

    /**
     * This is a plain class, not a data class, so this toString is written by hand. Equality is
     * identity: two events with equal fields are not equal.
     */
    override fun toString() = "InsuranceProvidersSyncEvent{mProgress=$progress, mResult=$result, mIsSyncing=$isSyncing}"

    companion object {

        @Produce
        fun start() = InsuranceProvidersSyncEvent(progress = 0, result = null, isSyncing = true)

        @Produce
        fun progress(progress: Int) = InsuranceProvidersSyncEvent(progress = progress, result = null, isSyncing = true)

        @Produce
        fun finish() = InsuranceProvidersSyncEvent(progress = 100, result = null, isSyncing = false)

        @Produce
        fun failed(result: CareDroidException) = InsuranceProvidersSyncEvent(progress = 0, result = result, isSyncing = false)
    }
}
