/*
 * Date and time helpers built on Joda-Time: shared formatters, parsing of server and user-entered
 * dates, UTC ISO 8601 timestamps, week and month bounds, day comparisons and relative "time ago"
 * text. Server dates use the yyyy-MM-dd pattern, both as a Joda formatter and as a
 * SimpleDateFormat. Timestamps are printed in UTC with dateTimeNoMillis, e.g.
 * 2014-01-20T14:05:00Z. Loose input goes through parseDateSafely, which tries a fixed list of
 * patterns in order. Day comparisons move both values to the start of their day in the value's own
 * zone, then count whole days.
 */
package com.evvinex.caredroid.careapp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.Hours;
import org.joda.time.Instant;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class DateUtils {
    /**
     * No zone is set, so parseDateTime gives midnight in the default zone.
     */
    public static final DateTimeFormatter SERVER_DATE_DATETIME_FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd");
    public static final SimpleDateFormat SERVER_DATE_SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    static {
        // The zone is read once, when the class loads, so parseServerDate keeps that zone even if
        // the device zone later changes.
        SERVER_DATE_SIMPLE_DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    }

    /**
     * Kept parallel with sParseDatePatternFormatters below; list order is the order
     * parseDateSafely tries the patterns.
     */
    public static final List<String> sParseDatePatterns = new ArrayList<>();
    public static final List<DateTimeFormatter> sParseDatePatternFormatters = new ArrayList<>();

    static {
        // Month-first patterns come before day-first ones. "04/07/2014" is read as April 7, and
        // dd/MM/yyyy is reached only when month-first fails: "20/01/2014" has no month 20, so it
        // becomes January 20.
        sParseDatePatterns.add("yyyy-MM-dd");
        sParseDatePatterns.add("MM/dd/yyyy");
        sParseDatePatterns.add("MM-dd-yyyy");
        sParseDatePatterns.add("dd/MM/yyyy");
        sParseDatePatterns.add("dd-MM-yyyy");

        // Doing this only once.
        for (String pattern : sParseDatePatterns) {
            sParseDatePatternFormatters.add(DateTimeFormat.forPattern(pattern));
        }
    }

    static {
        new DateTimeFormatterBuilder()
                .appendDayOfWeekShortText().toFormatter().withLocale(Locale.US);
    }

    // yyyy-MM-dd
    public static final DateTimeFormatter Y_M_D_FORMAT = new DateTimeFormatterBuilder()
            .appendYear(4, 4).appendLiteral('-').appendMonthOfYear(2).appendLiteral('-').appendDayOfMonth(2).toFormatter().withLocale(Locale.US);

    // H:mm AM/PM format
    public static final DateTimeFormatter H_M_FORMAT = new DateTimeFormatterBuilder()
            .appendClockhourOfHalfday(1).appendLiteral(':').appendMinuteOfHour(2)
            .appendLiteral(' ').appendHalfdayOfDayText().toFormatter().withLocale(Locale.US);

    // H AM/PM format
    public static final DateTimeFormatter H_FORMAT = new DateTimeFormatterBuilder()
            .appendClockhourOfHalfday(1)
            .appendLiteral(' ').appendHalfdayOfDayText().toFormatter().withLocale(Locale.US);

    // EEE, MMM d, yyyy
    public static final DateTimeFormatter FULL_DATE_FORMAT = new DateTimeFormatterBuilder()
            .appendDayOfWeekShortText().
                    appendLiteral(", ").appendMonthOfYearShortText()
            .appendLiteral(' ').appendDayOfMonth(1).
                    appendLiteral(", ").appendYear(4, 4)
            .toFormatter().withLocale(Locale.US);

    // MM/dd/yyyy HH:mm:ss
    static {
        DateTimeFormat.forPattern("MM/dd/yyyy HH:mm:ss");
    }

    // MMM dd, h:mma
    public static final DateTimeFormatter MONTH_DAY_WITH_TIME_HH_MM_A = DateTimeFormat.forPattern("MMM dd, h:mma");

    // MM/dd/yyyy hh:mm a
    public static final DateTimeFormatter FULL_DATE_FORMAT_WITH_TIME_HH_MM_A = DateTimeFormat.forPattern("MM/dd/yyyy hh:mm a");

    // MMM d
    public static final DateTimeFormatter MMM_d_FORMAT = DateTimeFormat.forPattern("MMM d").withLocale(Locale.US);

    // MMMM d
    public static final DateTimeFormatter MMMM_d_FORMAT = DateTimeFormat.forPattern("MMMM d").withLocale(Locale.US);

    // MMMM yyyy
    public static final DateTimeFormatter MMMM_yyyy_FORMAT = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.US);

    // MMM d, yyyy
    public static final DateTimeFormatter MMM_d_yyyy_FORMAT = DateTimeFormat.forPattern("MMM d, yyyy").withLocale(Locale.US);

    // MMMM d, yyyy
    public static final DateTimeFormatter MMMM_d_yyyy_FORMAT = DateTimeFormat.forPattern("MMMM d, yyyy").withLocale(Locale.US);

    static {
        // EEEE MMM d
        DateTimeFormat.forPattern("EEEE MMM d").withLocale(Locale.US);

        // EEEE MMMM d
        DateTimeFormat.forPattern("EEEE MMMM d").withLocale(Locale.US);

        // EEEE (Sunday)
        DateTimeFormat.forPattern("EEEE").withLocale(Locale.US);

        // Month abbreviated
        new DateTimeFormatterBuilder().appendMonthOfYearShortText().toFormatter().withLocale(Locale.US);
    }

    // Long month
    public static final DateTimeFormatter LONG_MONTH_FORMAT = new DateTimeFormatterBuilder().appendMonthOfYearText().toFormatter().withLocale(Locale.US);

    // Long month yyyy
    public static final DateTimeFormatter LONG_MONTH_YEAR_FORMAT = DateTimeFormat.forPattern("MMMM yyyy").withLocale(Locale.US);

    // MM/dd/yy
    public static final DateTimeFormatter MM_DD_YY = DateTimeFormat.forPattern("MM/dd/yy").withLocale(Locale.US);

    // MM/dd/yyyy
    public static final DateTimeFormatter MM_DD_YYYY = DateTimeFormat.forPattern("MM/dd/yyyy").withLocale(Locale.US);


    // HH:mm format
    public static final DateTimeFormatter HH_mm = DateTimeFormat.forPattern("HH:mm").withLocale(Locale.US);

    /**
     * Returns null for null or empty input and for text no pattern accepts. Example: "01/20/2014"
     * becomes "2014-01-20".
     */
    public static String convertDateToServerDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            LocalDate dateTime = parseDateSafely(date);
            if (dateTime != null) {
                return SERVER_DATE_DATETIME_FORMATTER.print(dateTime);
            }
        }
        return null;
    }

    /**
     * Provide a simple way to create a DateTime from a Date Picker.
     * <p/>
     * The Android Date Picker works with a 0-based month (January is 0) yet
     * Joda and most other frameworks uses a 1-base month (January is 1).
     * Returns a DateTime with time set at midnight.
     *
     * @param year       Year from DatePicker#getYear()
     * @param monthFrom0 Month starting from 0 from DatePicker#getMonth()
     * @param day        Day from DatePicker#getDay()
     * @return A new DateTime set at midnight
     */
    public static DateTime dateTimeFromPicker(int year, int monthFrom0, int day) {
        // Only the upper bound is checked here; a negative month reaches the Joda constructor,
        // which throws for a month below 1.
        if (monthFrom0 > 11) {
            throw new IllegalStateException("Months are zero based");
        }
        // Example: (2014, 0, 20) gives January 20, 2014 at 00:00 in the default zone; an invalid
        // day such as 31 with month 1 (February) makes Joda throw.
        return new DateTime(year, monthFrom0 + 1, day, 0, 0);
    }

    /**
     * Simply tries to determine the time. If the device is set to 24-hour crap, we show 24-hour crap
     */
    public static String get12or24Hr(Context context, DateTime dateTime, TimeZone timeZone) {
        // The device's 24-hour setting picks the pattern, and the value is printed in the given
        // zone, not its own. Example: 14:05 prints "14:05" or "2:05 PM".
        if (DateFormat.is24HourFormat(context)) {
            return DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forTimeZone(timeZone)).print(dateTime);
        } else {
            return DateTimeFormat.forPattern("h:mm a").withZone(DateTimeZone.forTimeZone(timeZone)).print(dateTime);
        }
    }

    /**
     * Simply tries to determine the time. If the device is set to 24-hour crap, we show 24-hour crap
     */
    public static String get12or24Hr(Context context, DateTime dateTime) {
        // Passes the value's own zone, so the printed clock time matches its fields.
        return get12or24Hr(context, dateTime, dateTime.getZone().toTimeZone());
    }

    public static String get12Hr(LocalTime localTime) {
        return localTime.toString(DateTimeFormat.forPattern("h:mm a"));
    }

    public static String get24Hr(LocalTime localTime) {
        return localTime.toString(DateTimeFormat.forPattern("HH:mm"));
    }

    /**
     * Example: January 1, 2013 returns 20130101
     */
    public static String getDateStamp(LocalDate localDate) {
        // A new formatter is built on each call.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyyMMdd");
        return localDate.toString(formatter);
    }

    /**
     * @param startDate
     * @param endDate
     * @return - Zero if same date, otherwise number of days difference
     */
    public static final int getNumDaysBetween(DateTime startDate, DateTime endDate) {
        // Both ends are cut to the start of their day, so 23:59 and 00:01 the next day count as 1.
        // If endDate is earlier, the result is negative.
        return Days.daysBetween(startDate.withTimeAtStartOfDay(), endDate.withTimeAtStartOfDay()).getDays();
    }

    /**
     * @param dateTime
     * @return Time set at end of day
     */
    public static DateTime withTimeAtEndOfDay(DateTime dateTime) {
        // Moves to the last millisecond of the same day, 23:59:59.999.
        return dateTime.millisOfDay().withMaximumValue();
    }

    public static DateTime getDateTimeAtEndOfDay(DateTime date) {
        // Next day, back to its midnight, minus one minute: 23:59:00 on the same day. This is
        // 59.999 seconds earlier than withTimeAtEndOfDay.
        return date
                .withFieldAdded(DurationFieldType.days(), 1)
                .withTimeAtStartOfDay()
                .withFieldAdded(DurationFieldType.minutes(), -1);
    }

    public static DateTime getDateStampFromMillisInUtc(long millis) {
        // Changing the zone keeps the instant and only changes which fields it shows.
        return new DateTime(millis).withZone(DateTimeZone.UTC);
    }

    public static int getNumberOfDaysBetween(DateTime start, DateTime end) {
        // Same calculation as getNumDaysBetween; isToday, isFutureDay and isPastDay use this one.
        return Days.daysBetween(start.withTimeAtStartOfDay(), end.withTimeAtStartOfDay()).getDays();
    }

    public static String getTimeNowUTCStr() {
        // Gives the same UTC string as getTimestampNow; both defer to getTimestampFromMillis.
        return getTimestampFromMillis(System.currentTimeMillis());
    }

    public static String getTimestampNow() {
        return getTimestampFromMillis(System.currentTimeMillis());
    }

    public static String getTimestampFromMillis(final long millis) {
        // Example: 0 millis gives "1970-01-01T00:00:00Z"; the zero offset prints as Z.
        return new DateTime(millis).withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    /**
     * Returns a timestamp for the given millis at UTC with the minutes rounded down
     * to a multiple of the given step
     *
     * @param timeMillis
     * @param roundToMinutes
     */
    public static String getRoundedTimestampFromMillis(long timeMillis, int roundToMinutes) {
        DateTime dateTime = new DateTime(timeMillis);
        // Floors the minute in the default zone: 14:37:42 with a 15-minute step gives 37 / 15 * 15
        // = 30, so 14:30:42. A step of zero throws ArithmeticException from the integer division.
        dateTime = dateTime.withMinuteOfHour((dateTime.getMinuteOfHour() / roundToMinutes) * roundToMinutes);
        // roundFloorCopy on minuteOfDay drops seconds and millis (14:30:42 becomes 14:30:00)
        // before the value moves to UTC.
        return dateTime.minuteOfDay().roundFloorCopy().withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String getTimestampAtStartOfDay(final DateTime day) {
        // Stays in the value's own zone, unlike the server variants below, so the offset is
        // printed, e.g. 2014-01-20T00:00:00-05:00.
        return day.withTimeAtStartOfDay().toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String getServerDateTimeAtStartOfDay() {
        return getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID());
    }

    public static String getServerDateTimeAtStartOfDay(String zoneId) {
        // Midnight is found in the named zone, then printed in UTC. Example: New York in January
        // gives "2014-01-20T05:00:00Z". Joda's forID throws IllegalArgumentException for an
        // unknown ID.
        return new DateTime(DateTimeZone.forID(zoneId))
                .withTimeAtStartOfDay()
                .withZone(DateTimeZone.UTC)
                .toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static String getServerDateTimeAtStartOfDay(DateTime dateTime) {
        // Midnight is taken in the DateTime's own zone before the move to UTC.
        return dateTime.withTimeAtStartOfDay().withZone(DateTimeZone.UTC)
                .toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    public static DateTime getDateTimeFromTimestamp(String timestamp) {
        return getDateTimeFromTimestamp(timestamp, TimeZone.getDefault());
    }

    public static DateTime getDateTimeFromTimestamp(String timestamp, TimeZone timeZone) {
        // Accepts ISO text with or without an offset, then moves the instant to the given zone.
        // Example: "2014-01-20T05:00:00Z" with New York gives 00:00 on January 20. Text that does
        // not parse throws IllegalArgumentException.
        return ISODateTimeFormat.dateTimeParser().parseDateTime(timestamp).withZone(DateTimeZone.forTimeZone(timeZone));
    }

    public static String getTimestampFrom24h(String time, TimeZone timeZone) {
        // Parsing only hours and minutes leaves the date at 1970-01-01, in the given zone.
        DateTime dateTime = DateTimeFormat.forPattern("HH:mm").withZone(DateTimeZone.forTimeZone(timeZone)).parseDateTime(time);
        DateTime today = DateTime.now(DateTimeZone.forTimeZone(timeZone));
        // Today's date in that zone replaces 1970-01-01, then the value moves to UTC. Example:
        // "09:30" at UTC-5 gives "...T14:30:00Z" for today.
        return dateTime.withDate(today.getYear(), today.getMonthOfYear(), today.getDayOfMonth()).withZone(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis());
    }

    /**
     * Returns a java.util Calendar from the given datetime
     *
     * @param dateTime
     */
    public static java.util.Calendar getCalendarFromDateTime(DateTime dateTime) {
        // Building the Calendar in the DateTime's zone makes its fields show the same wall-clock
        // time.
        java.util.Calendar cal = java.util.Calendar.getInstance(dateTime.getZone().toTimeZone());
        cal.setTimeInMillis(dateTime.getMillis());
        return cal;
    }

    public static DateTime getFirstDateOfWeek(final long targetDateTimeMillis, final TimeZone timeZone) {
        final Calendar cal = Calendar.getInstance(timeZone);
        cal.setTimeInMillis(targetDateTimeMillis);
        // Calendar.getInstance uses the default locale, so the week may start on Sunday or Monday
        // depending on it.
        final int firstDay = cal.getFirstDayOfWeek();
        // Moves within the current week and keeps the time of day. Example: Wednesday 22nd at
        // 10:00 with a Sunday-first locale gives Sunday 19th at 10:00.
        cal.set(java.util.Calendar.DAY_OF_WEEK, firstDay);
        return new DateTime(cal.getTimeInMillis(), DateTimeZone.forTimeZone(timeZone));
    }

    public static DateTime getFirstDateOfWeek(DateTime dateTime) {
        final long targetDateTimeMillis = dateTime.getMillis();
        final TimeZone timeZone = dateTime.getZone().toTimeZone();
        return getFirstDateOfWeek(targetDateTimeMillis, timeZone);
    }


    public static LocalDate getFirstDateOfWeek(LocalDate date) {
        // The LocalDate becomes midnight in the default zone, so only the date of the week's first
        // day is kept.
        return getFirstDateOfWeek(date.toDateTimeAtStartOfDay()).toLocalDate();
    }

    public static LocalDate getFirstDayOfMonth(LocalDate date) {
        return getFirstDayOfMonth(date.toDateTimeAtStartOfDay()).toLocalDate();
    }

    public static DateTime getFirstDayOfMonth(DateTime dateTime) {
        // Only the day changes; the time of day and zone stay.
        return dateTime.withDayOfMonth(1);
    }

    public static DateTime getLastDayOfMonth(DateTime targetDate) {
        // Next month, its first day, minus one day. Example: January 31 plus a month is clamped to
        // February 28, then goes to February 1, then back to January 31.
        return getFirstDayOfMonth(targetDate.withFieldAdded(DurationFieldType.months(), 1)).withFieldAdded(DurationFieldType.days(), -1);
    }

    /**
     * Returns the ordinal suffix for the given day number.
     *
     * @param num
     */
    public static String getDayNumberSuffix(int num) {
        // 11, 12 and 13 take "th" even though they end in 1, 2 or 3; 21 gives "st", 22 "nd" and 23
        // "rd".
        if (num >= 11 && num <= 13) {
            return "th";
        }
        switch (num % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Parses a server date string to a DateTime
     *
     * @return DateTime parsed from server time string
     */
    public static DateTime parseServerDateToDateTime(String time) {
        // Gives midnight in the default zone; text not in yyyy-MM-dd throws
        // IllegalArgumentException.
        return SERVER_DATE_DATETIME_FORMATTER.parseDateTime(time);
    }

    /**
     * Format a full date according to the culture. Uses the mediumDate() format
     *
     * @param date
     */
    public static String formatDateByCulture(LocalDate date) {
        // mediumDate follows the default locale, so the text changes with the device language and
        // region.
        return DateTimeFormat.mediumDate().print(date);
    }

    /**
     * Format a full date according to the culture. Uses the mediumDate() format
     *
     * @param date
     */
    public static String formatDateByCulture(DateTime date) {
        return DateTimeFormat.mediumDate().print(date);
    }


    public static String formatYMD(DateTime date) {
        return date.toString(Y_M_D_FORMAT);
    }

    public static String formatFullDateWithTime(DateTime date) {
        return date.toString(FULL_DATE_FORMAT_WITH_TIME_HH_MM_A);
    }

    public static String formatYMD(LocalDate date) {
        return date.toString(Y_M_D_FORMAT);
    }

    // Hours and minutes in the locale's short time style: 2:05 PM, or 14:05
    public static String formatHM(LocalTime time) {
        return DateTimeFormat.shortTime().print(time);
    }

    // Jan 20
    public static String formatMD(LocalDate date) {
        return date.toString(MMM_d_FORMAT);
    }

    // January 20, 2014
    public static String formatMMMMdyyyy(LocalDate date) {
        return date.toString(MMMM_d_yyyy_FORMAT);
    }

    // Jan 20, 2014
    public static String formatMDY(LocalDate date) {
        return date.toString(MMM_d_yyyy_FORMAT);
    }

    // January 20
    public static String formatMMMMd(LocalDate date) {
        return date.toString(MMMM_d_FORMAT);
    }


    // 04/07/14
    public static String formatMMDDYY(LocalDate date) {
        return date.toString(MM_DD_YY);
    }

    public static LocalDate parseDateSafely(String dateString) {
        // The first pattern that parses wins; a failure of any kind moves on to the next pattern.
        for (DateTimeFormatter formatter : sParseDatePatternFormatters) {
            try {
                return formatter.parseLocalDate(dateString);
            } catch (Exception e) {
                // Nothing to do here, we'll fallback to another pattern or return null
            }
        }

        return null;
    }

    /**
     * @return The date as a Calendar object
     */
    public static Calendar parseServerDate(String date) {
        // The Calendar is created before parsing. Text that fails to parse is reported, and a
        // Calendar holding the current time is still returned.
        Calendar calendar = null;
        try {
            calendar = Calendar.getInstance();
            calendar.setTime(SERVER_DATE_SIMPLE_DATE_FORMAT.parse(date));
        } catch (Exception e) {
            CareDroidBugReport.report("Unable to parse date=" + date, e);
        }
        return calendar;
    }

    /**
     * Parses a server date time string to a LocalDate object
     *
     * @param date Server date format is "yyyy-MM-dd"
     * @return LocalDate parsed from server date time string
     */
    public static LocalDate parseServerDateToLocalDate(String date) {
        // Unlike parseDateSafely, this accepts only yyyy-MM-dd and throws for any other text.
        return SERVER_DATE_DATETIME_FORMATTER.parseLocalDate(date);
    }

    /**
     * @param timeString In HH:mm format ("12:30", "00:10", etc.)
     * @return Today's date and the time
     */
    public static DateTime parseTime(String timeString) {
        // HH_mm has no zone, so this is the time on 1970-01-01 in the default zone.
        final DateTime localDate = HH_mm.parseDateTime(timeString);
        // Puts in today's date from the default zone and keeps the time. Example: "12:30" gives
        // today at 12:30.
        return localDate.withDate(LocalDate.now());
    }

    public static boolean isToday(DateTime dateTime) {
        // "Now" is taken in the value's zone, so today is judged by that zone's calendar, not the
        // device's.
        DateTime today = DateTime.now(dateTime.getZone());
        int days = getNumberOfDaysBetween(today.withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay());
        return (days == 0);
    }

    public static boolean isFutureDay(DateTime dateTime) {
        DateTime now = DateTime.now(dateTime.getZone());
        int days = getNumberOfDaysBetween(now.withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay());
        // One or more whole days ahead counts as future; a value later today is not future.
        return (days >= 1);
    }

    public static boolean isPastDay(DateTime dateTime) {
        DateTime now = DateTime.now(dateTime.getZone());
        int days = getNumberOfDaysBetween(now.withTimeAtStartOfDay(), dateTime.withTimeAtStartOfDay());
        // Any earlier calendar day counts, even 23:59 yesterday.
        return (days < 0);
    }

    public static boolean isThisYear(DateTime dateTimeTime) {
        DateTime dateTime = DateTime.now(dateTimeTime.getZone());
        // Both years are read in the value's zone.
        return dateTime.getYear() == dateTimeTime.getYear();
    }


    public static String getTimeAgo(final Resources resources, long timeInMillis, boolean showInstantOnSameDay, int instantMinuteTick) {
        long nowMillis = System.currentTimeMillis();
        Instant now = new Instant(nowMillis);
        Instant time = new Instant(timeInMillis);
        // Days counts whole 24-hour spans between instants, not calendar days. 30 hours ago gives
        // 1 and shows as yesterday, 50 hours gives 2. A future time gives negative counts.
        int days = Days.daysBetween(time, now).getDays();
        int hours = Hours.hoursBetween(time, now).getHours();
        int minutes = Minutes.minutesBetween(time, now).getMinutes();

        if (days > 0) {
            // is yesterday
            if (days == 1) {
                return resources.getString(R.string.duration_yesterday);
            } else {
                // The count is joined directly to the plural text, e.g. 2 followed by the
                // duration_days string, so any spacing must come from that resource.
                return days + resources.getQuantityString(R.plurals.duration_days, days);
            }
        } else {
            // Within 24 hours this flag replaces the hour and minute text with just two outcomes.
            // Example: with a tick of 5, 3 minutes ago shows instant and 40 minutes ago shows
            // today.
            if (showInstantOnSameDay) {
                if (minutes <= instantMinuteTick) {
                    return resources.getString(R.string.duration_instant);
                } else {
                    return resources.getString(R.string.duration_today);
                }
            }
            // Whole hours take priority over minutes: 90 minutes ago shows 1 hour.
            if (hours > 0) {
                return hours + resources.getQuantityString(R.plurals.duration_hours, hours);
            } else {
                if (minutes > 0) {
                    return minutes + resources.getQuantityString(R.plurals.duration_minutes, minutes);
                } else {
                    // Reached when less than a minute has passed, or when the time is in the
                    // future.
                    return resources.getString(R.string.duration_instant);
                }
            }
        }
    }
}
