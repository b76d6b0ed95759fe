/*
 * A draft medication from a simple add flow, holding a name and four reminder flags, parcelled by
 * @Parcelize for saved state.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class SimpleAddMed(
    val id: Long = System.currentTimeMillis(),
    var name: String = "",
    var morningReminder: Boolean = false,
    var afternoonReminder: Boolean = false,
    var eveningReminder: Boolean = false,
    var nightReminder: Boolean = false
) : Parcelable {

    fun createRealMed(person: Person): Medication {
        return Medication.createSimpleMedication(person, name)
    }

    fun getReminderCount(): Int {
        return listOf(morningReminder, afternoonReminder, eveningReminder, nightReminder).count { it == true }
    }

    companion object {
        const val SAVED_STATE_KEY = "simple_add_meds_bundle"
    }
}
