package com.evvinex.caredroid.careapp.ui.cards.modulepromoter

import com.evvinex.caredroid.careapp.content.session.DynamicSession
import com.evvinex.caredroid.careapp.content.session.ModulePromoterDynamicSession
import com.evvinex.caredroid.careapp.content.sharedpreferences.ManagedSharedPreferences
import com.evvinex.caredroid.careapp.model.Person
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Per person and per promoter family (first use, stale use): for each card key its dismissals,
 * whether its module was used, the last engagement seen and which renewal window applies; plus
 * the card chosen for the current rotation period.
 */
class ModulePromoterPrefs(person: Person, prefsName: String) :
    ManagedSharedPreferences("${prefsName}_${person.localId}") {

    fun dismissedCount(cardKey: String): Int = prefs.getInt(key(cardKey, DISMISSED_COUNT), 0)

    fun lastDismissedAtMillis(cardKey: String): Long = prefs.getLong(key(cardKey, LAST_DISMISSED_AT), 0L)

    /**
     * Counts a dismissal now; each one also moves the card to its next (longer) renewal window.
     */
    fun markDismissed(cardKey: String) {
        prefs.edit()
            .putInt(key(cardKey, DISMISSED_COUNT), dismissedCount(cardKey) + 1)
            .putLong(key(cardKey, LAST_DISMISSED_AT), System.currentTimeMillis())
            .putInt(key(cardKey, RENEWAL_INDEX), renewalIndex(cardKey) + 1)
            .apply()
    }

    fun moduleUsed(cardKey: String): Boolean = prefs.getBoolean(key(cardKey, MODULE_USED), false)

    fun markModuleUsed(cardKey: String) {
        prefs.edit().putBoolean(key(cardKey, MODULE_USED), true).apply()
    }

    fun renewalIndex(cardKey: String): Int = prefs.getInt(key(cardKey, RENEWAL_INDEX), 0)

    fun lastTimeStampOfStaleModule(cardKey: String): String? = prefs.getString(key(cardKey, LAST_STALE_TIMESTAMP), null)

    /**
     * A new engagement starts the renewal windows over.
     */
    fun saveLastTimestampOfStaleModule(cardKey: String, timestamp: String) {
        prefs.edit()
            .putString(key(cardKey, LAST_STALE_TIMESTAMP), timestamp)
            .putInt(key(cardKey, RENEWAL_INDEX), 0)
            .apply()
    }

    fun dynamicSession(): DynamicSession? {
        val json = prefs.getString(DYNAMIC_SESSION, null) ?: return null
        return try {
            val obj: JsonObject = JsonParser.parseString(json).asJsonObject
            ModulePromoterDynamicSession(
                obj.get("startMillis").asLong,
                obj.get("durationInMillis").asLong,
                obj.get("key").asString
            )
        } catch (e: Exception) {
            null
        }
    }

    fun saveDynamicSession(session: DynamicSession) {
        prefs.edit().putString(DYNAMIC_SESSION, session.serializeToString()).apply()
    }

    private fun key(cardKey: String, field: String) = "$cardKey.$field"

    private companion object {
        const val DISMISSED_COUNT = "dismissed_count"
        const val LAST_DISMISSED_AT = "last_dismissed_at"
        const val MODULE_USED = "module_used"
        const val RENEWAL_INDEX = "renewal_index"
        const val LAST_STALE_TIMESTAMP = "last_stale_timestamp"
        const val DYNAMIC_SESSION = "dynamic_session"
    }
}
