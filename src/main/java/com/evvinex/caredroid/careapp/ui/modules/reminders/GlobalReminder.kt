/*
 * Wraps a ReminderBucket with UI state (checked, enabled, linked medication names) and exposes its
 * label and time in server and display formats. Time reads and writes go straight to the bucket,
 * so reminders that share one bucket instance move together. getDefaultGlobalReminderBuckets
 * builds the four standard reminders, each on a new bucket.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import android.os.Parcelable

import com.evvinex.caredroid.careapp.ui.utils.Formatter
import com.evvinex.caredroid.careapp.utils.DateUtils

import kotlinx.android.parcel.Parcelize

import org.joda.time.LocalTime

@Parcelize
data class GlobalReminder(
    var reminderBucket: ReminderBucket,
    var reminderChecked: Boolean = false,
    var enabled: Boolean = true,
    var associatedMedicationNames: List<String> = emptyList(),
    var initialRemindAt: String = reminderBucket.defaultTime
) :
    Parcelable {

    val label: String
        get() = reminderBucket.label

    var localTime: LocalTime
        get() = reminderBucket.localTime
        set(value) {
            reminderBucket.localTime = value
        }

    val serverTime: String get() = localTime.toString(DateUtils.HH_mm)

    val userVisibleTimeStr: String
        get() = Formatter.CZFormatter.getInstance().formatTimeFrom24H(localTime.toString(DateUtils.HH_mm))

    val recurrence
        get() = "FREQ=DAILY"
}

fun getDefaultGlobalReminderBuckets() = listOf(
        GlobalReminder(ReminderBucket.MorningReminder()),
        GlobalReminder(ReminderBucket.AfternoonReminder()),
        GlobalReminder(ReminderBucket.EveningReminder()),
        GlobalReminder(ReminderBucket.BedtimeReminder())
)
