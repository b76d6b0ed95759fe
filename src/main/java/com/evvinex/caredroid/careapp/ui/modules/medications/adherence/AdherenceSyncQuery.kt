/*
 * Holds one process-wide flag saying whether the adherence sync period should be reset; it starts
 * false.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

object AdherenceSyncQuery {

    var shouldResetAdherenceSyncPeriod = false


    fun resetSyncPeriod(resetSyncPeriod: Boolean) {
        shouldResetAdherenceSyncPeriod = resetSyncPeriod
    }

    fun shouldResetAdherenceSyncPeriod() = shouldResetAdherenceSyncPeriod
}
