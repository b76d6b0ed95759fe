/*
 * Turns the time since a past instant into one rounded label such as "3 days", keeping only its
 * largest non-zero unit. The shared object builds its field set and a formatter once, with
 * singular and plural unit names read from string resources. shortTimeStampFromNow measures the
 * span in UTC, splits it into those fields and formats the biggest one.
 */
package com.evvinex.caredroid.careapp.ui.common

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.R

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.DurationFieldType
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

import app.util.SharedHelpers

object PrettyTimestampDiffer {

    /**
     * Read when the object is first used, so ContextHolder must hold the application by then; the
     * unit labels below are fetched only at that moment.
     */
    private val context: CareDroidApplication = ContextHolder.application

    /**
     * Seven fields from years down to seconds; the selection chain below tests them in this same
     * order.
     */
    private val allPeriodTypes: PeriodType = PeriodType.forFields(arrayOf<DurationFieldType>(
            DurationFieldType.years(),
            DurationFieldType.months(),
            DurationFieldType.weeks(),
            DurationFieldType.days(),
            DurationFieldType.hours(),
            DurationFieldType.minutes(),
            DurationFieldType.seconds()
    ))

    /**
     * Each unit uses its singular suffix when the value is 1 and its plural otherwise, so zero
     * seconds gets the plural label.
     */
    private val singlePeriodFormatter: PeriodFormatter = PeriodFormatterBuilder().appendYears()
            .appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_year)).toString(),
                    SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_years)).toString())
            .appendMonths().appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_month)).toString(),
            SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_months)).toString())
            .appendWeeks().appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_week)).toString(),
            SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_weeks)).toString())
            .appendDays().appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_day)).toString(),
            SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_days)).toString())
            .appendHours().appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_hour)).toString(),
            SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_hours)).toString())
            .appendMinutes().appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_minute)).toString(),
            SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_minutes)).toString())
            .appendSeconds().appendSuffix(SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_second)).toString(),
            SharedHelpers.newBuilderFrom(" ").append(context.getString(R.string.time_unit_long_seconds)).toString())
            .toFormatter()

    fun shortTimeStampFromNow(previous: DateTime): String {
        val zoneUtc = DateTimeZone.UTC
        val previousDateUtc = previous.toDateTime(zoneUtc)
        val currentDateUtc = DateTime.now().toDateTime(zoneUtc)
        // Anchoring the duration at previous lets the period split it into calendar years and
        // months counted from that date. Example: previous 90 minutes ago gives 1 hour 30 minutes,
        // the chain keeps Period.hours(1) and the result is 1 with the singular hour label. If
        // previous lies after now, no field is positive and the seconds branch is taken.
        val period = Duration(previousDateUtc, currentDateUtc).toPeriodFrom(previousDateUtc)
        // Normalize to get the correct period
        val normalizedPeriod = period.normalizedStandard(allPeriodTypes)
        // Keep only biggest diff and return it
        val finalPeriod = (if (normalizedPeriod.years > 0) Period.years(normalizedPeriod.years)
        else if (normalizedPeriod.months > 0) Period.months(normalizedPeriod.months)
        else if (normalizedPeriod.weeks > 0) Period.weeks(normalizedPeriod.weeks)
        else if (normalizedPeriod.days > 0) Period.days(normalizedPeriod.days)
        else if (normalizedPeriod.hours > 0) Period.hours(normalizedPeriod.hours)
        else if (normalizedPeriod.minutes > 0) Period.minutes(normalizedPeriod.minutes)
        else Period.seconds(normalizedPeriod.seconds))
        return finalPeriod.toString(singlePeriodFormatter)
    }
}
