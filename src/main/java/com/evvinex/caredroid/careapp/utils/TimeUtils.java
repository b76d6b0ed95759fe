package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;
import android.text.format.Time;

@Deprecated
public class TimeUtils {

    /**
     * Returns a Time in the current timezone parsed from an RFC 3339 string.
     *
     * @param timeText The input string, in RFC 3339 format
     *
     * @return A new time instance, or null if the input is empty
     */
    public static Time getTimeCurrentTZ(String timeText) {
        Time time = null;
        if (!TextUtils.isEmpty(timeText)) {
            time = new Time(Time.getCurrentTimezone());
            time.parse3339(timeText);
            // After parsing, an offset in the string may leave the time in UTC, so this moves it
            // back to the device zone.
            time.switchTimezone(Time.getCurrentTimezone());
        }
        return time;
    }

    /**
     * Creates a time which is switched to the given timezone.
     *
     * @param time        the time to switch
     * @param targetTZ    the target timezone
     *
     * @return the resulting time, or null if the time is null or the timezone is empty
     */
    public static Time getTimeSwitchedToTZ(Time time, String targetTZ) {
        Time timeInTZ = null;
        if (!TextUtils.isEmpty(targetTZ) && time != null) {
            // Copies the time so that the caller's instance keeps its zone.
            timeInTZ = new Time(time);
            timeInTZ.switchTimezone(targetTZ);
        }
        return timeInTZ;
    }

    /**
     * Returns a time set to now based on the current timezone.
     *
     * @return A new time instance set to now in current timezone
     */
    public static Time getTimeNowTZ() {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        time.normalize(true);
        return time;
    }

    public static Time getTimeNowTZPlusOneHour() {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // Hour 24 is allowed here; normalize then rolls it into the next day.
        time.set(time.second, time.minute, time.hour + 1, time.monthDay, time.month, time.year);
        time.normalize(true);
        return time;
    }

    /**
     * Returns a UTC time set to its string representation.
     *
     * @param timeStr The input string
     *
     * @return A new time instance, or null if the input is empty
     */
    public static Time getTimeUTC(String timeStr) {
        Time time = null;
        if (!TextUtils.isEmpty(timeStr)) {
            time = new Time(Time.TIMEZONE_UTC);
            time.parse3339(timeStr);
        }
        return time;
    }

    /**
     * Returns a time set to its millisecond value based on current timezone.
     *
     * @return A new time instance initialized with a millisecond time value
     */
    public static Time fromLongCurrentTZ(long value) {
        Time time = new Time(Time.getCurrentTimezone());
        time.set(value);
        time.normalize(true);
        return time;
    }

    /**
     * Returns a time set to its julian day value based on current timezone.
     *
     * @return A new time instance initialized with julian day
     */
    public static Time fromDayCurrentTZ(int jday) {
        Time time = new Time(Time.getCurrentTimezone());
        time.setJulianDay(jday);
        return time;
    }

    /**
     * Returns a time set to now based on the current timezone with optional truncation
     *
     * @param truncate flag specifying should we truncate hh:mm:ss
     *
     * @return A new time instance set to now in current timezone
     */
    public static Time getTimeNowCurrentTZ(boolean truncate) {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        if (truncate) {
            // Zeroes second, minute and hour, leaving midnight of today.
            time.set(0, 0, 0, time.monthDay, time.month, time.year);
        }
        time.normalize(true);
        return time;
    }

    /**
     * Returns a string containing now time UTC.
     *
     * @return being a string containing timed UTC.
     */
    @Deprecated
    public static String getTimeNowUTCStr() {
        return DateUtils.getTimestampFromMillis(System.currentTimeMillis());
    }

    /**
     * Flags for android.text.format.DateUtils that show the time in the device's 12 or 24 hour format.
     */
    public static int getTimeFormatFlags(android.content.Context context) {
        return android.text.format.DateUtils.FORMAT_SHOW_TIME | (android.text.format.DateFormat.is24HourFormat(context)
                ? android.text.format.DateUtils.FORMAT_24HOUR : android.text.format.DateUtils.FORMAT_12HOUR);
    }

    public static Time roundToNearestQuarter(Time time) {
        // Adds 7.5 and floors to the nearest multiple of 15; e.g. minute 53 gives 60, which wraps
        // to 0.
        int minute = (((int) (time.minute + 7.5) / 15) * 15) % 60;
        // the hour rolls over once the minutes reach 52.5 and round up to the next hour
        int hour = ((int) ((time.minute / 105.0) + 0.5)) + time.hour;
        // Keeps the seconds as they were, so only minute and hour are rounded.
        time.set(time.second, minute, hour, time.monthDay, time.month, time.year);
        time.normalize(true);
        return time;
    }
}
