/*
 * Represents one tracker reminder as a time bucket. Each time its type is read, it is classified
 * against the current UTC time as ready, earlier or upcoming.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import com.evvinex.caredroid.careapp.model.TimeBucket
import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.utils.DateUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

data class TrackerRemindersBucket(val trackerType: String,
                                  val remindAt: String,
                                  val timestamp: String) : TimeBucket {

    /**
     * The type is appended so that two trackers due at the same timestamp get distinct ids.
     */
    override val id: String get() = "${timestamp}_${trackerType}"

    override val stamp: String get() = timestamp

    override val type: TimeBucketType get() {
        val trackerTimestampUTCTime = DateUtils.getDateTimeFromTimestamp(timestamp).toDateTime(DateTimeZone.UTC)
        val nowUTC = DateTime.now().toDateTime(DateTimeZone.UTC)

        return when {
            // Ready from the reminder's time up to 30 minutes after it
            (!trackerTimestampUTCTime.isAfter(nowUTC) &&
                !nowUTC.isAfter(trackerTimestampUTCTime.plusMinutes(30))) -> TimeBucketType.Ready

            // This is reached only once the 30-minute window has passed, e.g. a 09:00 reminder
            // read at 09:31.
            trackerTimestampUTCTime.isBefore(nowUTC) -> TimeBucketType.Earlier

            else -> TimeBucketType.Upcoming
        }
    }

    override val isUpcomingBucketHasRemainingAction: Boolean get() = type == TimeBucketType.Upcoming
}
