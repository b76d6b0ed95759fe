/*
 * Persists a debug UserTransitionStatus as JSON under one key in the module's local settings.
 */
package com.evvinex.caredroid.careapp.ui.modules.user_transition

import android.content.Context
import com.evvinex.caredroid.careapp.model.UserTransitionStatus
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class UserTransitionLocalSettings(context: Context, name: String) : ModuleLocalSettings(context, name) {
    val debugTransitionStatus: UserTransitionStatus?
        get() {
            // The JSON is parsed anew on each read, so a value written by
            // updateDebugTransitionStatus shows on the next access, and a missing key gives null.
            val json = getString(KEY_DEBUG_TRANSITION_STATUS)
            return if (json != null) {
                GsonFactory.getModelsFactoryDeserializer().fromJson(json, UserTransitionStatus::class.java)
            } else {
                null
            }
        }

    fun updateDebugTransitionStatus(transitionStatus: UserTransitionStatus?) {
        // Overwrites any earlier value stored under the same key.
        putString(KEY_DEBUG_TRANSITION_STATUS, GsonFactory.getModelsFactorySerializer().toJson(transitionStatus, UserTransitionStatus::class.java))
    }

    companion object {
        private const val KEY_DEBUG_TRANSITION_STATUS = "user_transition_debug_status"
    }
}
