/*
 * Holds a reminder slot's default time string, its label and a current LocalTime, which starts out
 * parsed from the default and can be changed later. Four subclasses fix the morning, afternoon,
 * evening and bedtime pairs. The companion lists the labels and default times in that same order.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import android.os.Parcelable

import com.evvinex.caredroid.ktx.parseServerReminderTimeStampToLocalTime

import kotlinx.android.parcel.Parcelize

import org.joda.time.LocalTime

/**
 * State holder for the time bucket of a [GlobalReminder]
 */

@Parcelize
open class ReminderBucket(val defaultTime: String,
                          val label: String,
                          var localTime: LocalTime = parseServerReminderTimeStampToLocalTime(defaultTime)
) : Parcelable {

    class MorningReminder : ReminderBucket(
            MORNING_TIME,
            ReminderLabel.MORNING
    )

    class AfternoonReminder : ReminderBucket(
            AFTERNOON_TIME,
            ReminderLabel.AFTERNOON
    )

    class EveningReminder : ReminderBucket(
            EVENING_TIME,
            ReminderLabel.EVENING
    )

    class BedtimeReminder : ReminderBucket(
            BEDTIME_TIME,
            ReminderLabel.BEDTIME
    )

    companion object {

        @JvmStatic
        val labels = listOf(ReminderLabel.MORNING, ReminderLabel.AFTERNOON, ReminderLabel.EVENING, ReminderLabel.BEDTIME)

        const val MORNING_TIME = "08:00"
        const val AFTERNOON_TIME = "12:00"
        const val EVENING_TIME = "17:00"
        const val BEDTIME_TIME = "20:00"
    }
}
