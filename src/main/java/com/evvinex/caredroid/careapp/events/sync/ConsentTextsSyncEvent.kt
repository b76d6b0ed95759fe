/*
 * Immutable progress event for the consent-text sync, with no record id. start reports 0, finish
 * reports 100 and clears isSyncing, and progress passes its value through unchecked.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class ConsentTextsSyncEvent(val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {

        @Produce
        fun start() = ConsentTextsSyncEvent(progress = 0, result = null, isSyncing = true)

        @Produce
        fun progress(progress: Int) = ConsentTextsSyncEvent(progress = progress, result = null, isSyncing = true)

        @Produce
        fun finish() = ConsentTextsSyncEvent(progress = 100, result = null, isSyncing = false)

        /**
         * A failure resets progress to 0, clears isSyncing and carries the exception in result.
         */
        @Produce
        fun failed(result: CareDroidException) = ConsentTextsSyncEvent(progress = 0, result = result, isSyncing = false)
    }
}
