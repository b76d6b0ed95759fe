/*
 * Immutable progress snapshot for a user account settings sync, tied to no entity id. Companion
 * factories fix progress, error and syncing flag for each phase.
 */
package com.evvinex.caredroid.careapp.events.sync

import com.evvinex.caredroid.CareDroidException
import com.squareup.otto.Produce

data class UserAccountSettingsSyncEvent(val progress: Int, val result: CareDroidException?, val isSyncing: Boolean) {
    companion object {
        @JvmStatic
        @Produce
        fun start(): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(0, null, true)
        }

        @Produce
        fun progress(progress: Int): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(progress, null, true)
        }

        @JvmStatic
        @Produce
        fun finish(): UserAccountSettingsSyncEvent {
            // Finish sets progress to 100 and stops syncing; failed also stops syncing but resets
            // progress to 0 and carries the error.
            return UserAccountSettingsSyncEvent(100, null, false)
        }

        @JvmStatic
        @Produce
        fun failed(result: CareDroidException): UserAccountSettingsSyncEvent {
            return UserAccountSettingsSyncEvent(0, result, false)
        }
    }

    override fun toString(): String {
        return "UserAccountSettingsSyncEvent(progress=$progress, result=$result, isSyncing=$isSyncing)"
    }
}
