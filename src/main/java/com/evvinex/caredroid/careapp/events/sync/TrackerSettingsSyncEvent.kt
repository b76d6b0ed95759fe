/*
 * Sealed lifecycle events for a tracker settings sync: start, finish or failure, each built from a
 * local id passed to the shared base constructor.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException

sealed class TrackerSettingsSyncEvent(localId: Long) {
    class StartTrackerSettingsSyncEvent(localId: Long): TrackerSettingsSyncEvent(localId)
    class FinishTrackerSettingsSyncEvent(localId: Long): TrackerSettingsSyncEvent(localId)
    class FailureTrackerSettingsSyncEvent(localId: Long, exception: CareDroidException): TrackerSettingsSyncEvent(localId)
}
