package com.evvinex.caredroid.ktx

import org.joda.time.DateTime
import org.joda.time.LocalTime
import org.joda.time.format.ISODateTimeFormat

/**
 * A server reminder time ("HH:mm", "HH:mm:ss" or a full ISO timestamp) as a local time of day; a
 * timestamp with an offset is first moved to the device time zone.
 */
fun parseServerReminderTimeStampToLocalTime(timeStamp: String): LocalTime =
    if (timeStamp.contains('T')) DateTime.parse(timeStamp, ISODateTimeFormat.dateTimeParser().withOffsetParsed())
        .toDateTime(org.joda.time.DateTimeZone.getDefault()).toLocalTime()
    else LocalTime.parse(timeStamp)

/** Epoch millis of the next local midnight. */
fun getTomorrowAtMidnightMillis(): Long = DateTime.now().plusDays(1).withTimeAtStartOfDay().millis
