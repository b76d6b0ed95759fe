/*
 * Reports a drugstore sync state for one localId, built through three factories: start gives
 * progress 0 and syncing, finish gives 100, and failed gives 0 with its exception.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

class DrugstoreSyncEvent(private val localId: Long, private val progress: Int, private val exception: CareDroidException?, private val isSyncing: Boolean) {

    /**
     * Only progress decides success, so finish gives true while start and failed, both at 0, give
     * false.
     */
    val isSuccess: Boolean
        get() = progress == 100

    companion object {

        @Produce
        @JvmStatic
        fun start(localId: Long): DrugstoreSyncEvent {
            return DrugstoreSyncEvent(localId, 0, null, true)
        }

        @Produce
        @JvmStatic
        fun finish(localId: Long): DrugstoreSyncEvent {
            return DrugstoreSyncEvent(localId, 100, null, false)
        }

        @Produce
        @JvmStatic
        fun failed(localId: Long, exception: CareDroidException?): DrugstoreSyncEvent {
            return DrugstoreSyncEvent(localId, 0, exception, false)
        }
    }
}
