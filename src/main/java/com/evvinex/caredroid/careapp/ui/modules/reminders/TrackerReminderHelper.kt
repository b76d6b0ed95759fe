/*
 * Decides whether today's latest reminder alarm was missed by checking that no sample was recorded
 * at or after its last trigger time.
 */
package com.evvinex.caredroid.careapp.ui.modules.reminders

import com.evvinex.caredroid.careapp.model.LocalNotification
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm
import com.evvinex.caredroid.careapp.utils.DateUtils

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * True only if the latest alarm fired on today's device date and the newest sample is strictly
 * earlier.
 */
fun reminderMissedToday(localNotifications : List<LocalNotification>,samples: List<Sample>) : Boolean {
    val latestSample = samples.firstOrNull()
    // Notifications without info are skipped; the alarm with the largest mLastTriggerTime is kept.
    val lastAlarm = localNotifications.mapNotNull {
        it.info?.let { info ->
            val alarm = Alarm.deserialize(info)
            Pair(it, alarm)
        }
    }.maxBy { it.second.mLastTriggerTime }

    // No usable alarm or no sample gives false.
    return if (lastAlarm == null || latestSample == null) {
        false
    } else  {
        val sampleTime = DateUtils.getDateTimeFromTimestamp(latestSample.timestamp).withZone(DateTimeZone.UTC)
        val alarmTimeToday = DateTime(lastAlarm.second.mLastTriggerTime).withZone(DateTimeZone.UTC)
        // The alarm date is taken in the device's zone, so it matches the local date it is
        // compared against.
        alarmTimeToday.withZone(DateTimeZone.getDefault()).toLocalDate().isEqual(LocalDate.now()) && sampleTime.isBefore(alarmTimeToday)
    }
}
