/*
 * Keeps two string sets of medication ids in a dedicated preferences store, one for ids whose
 * reminders were added and one for ids whose promotion was dismissed. nonEligibleMedicationIds
 * returns the union of both sets, and removeNonEligibleMed takes an id out of both.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import com.evvinex.caredroid.ktx.appendStringSet
import com.evvinex.caredroid.ktx.removeFromStringSet
import com.evvinex.caredroid.careapp.content.sharedpreferences.ManagedSharedPreferences

object ReminderPromotionSharedPref : ManagedSharedPreferences("reminder_promotion_preferences") {

    fun markCardDismissed(medicationId: String) {
        prefs.appendStringSet(Pref.PROMOTION_DISMISSED, medicationId)
    }

    fun markRemindersAdded(medicationId: String) {
        prefs.appendStringSet(Pref.REMINDERS_ADDED, medicationId)
    }

    fun nonEligibleMedicationIds(): Set<String> {
        return arrayOf(Pref.REMINDERS_ADDED, Pref.PROMOTION_DISMISSED)
                .map { prefs.getStringSet(it, null) }
                .flatMap { it.orEmpty() }
                .toSet()
    }

    fun removeNonEligibleMed(medicationId: String) {
        prefs.removeFromStringSet(Pref.REMINDERS_ADDED, medicationId)
        prefs.removeFromStringSet(Pref.PROMOTION_DISMISSED, medicationId)
    }

    private object Pref {
        const val REMINDERS_ADDED = "reminders_added"
        const val PROMOTION_DISMISSED = "promotion_dismissed"
    }
}
