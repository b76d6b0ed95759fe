package com.evvinex.caredroid.ktx

import com.evvinex.caredroid.careapp.utils.DateUtils

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Days are counted from here, so dates before it give negative values.
 */
val epochDate = LocalDate(1970,1,1)

/**
 * Converts a Joda LocalDate to a DateTime at the end of the day.
 */
fun LocalDate.toDateTimeAtEndOfDay(): DateTime = DateUtils.getDateTimeAtEndOfDay(toDateTimeAtStartOfDay())

/**
 * Whole days since 1970-01-01, e.g. 1970-01-11 gives 10.
 */
fun LocalDate.toEpochDay(): Int {
    return Days.daysBetween(epochDate, this).days
}
