package com.evvinex.caredroid.careapp.utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class CalendarUtils {

    private CalendarUtils() {
    }

    public static Calendar toCalendar(long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

    /**
     * Calendar days from the first instant's day to the second one's, in the default time zone;
     * negative when the second day comes first.
     */
    public static int daysBetween(long fromMillis, long toMillis) {
        return (int) (toEpochDay(toMillis) - toEpochDay(fromMillis));
    }

    private static long toEpochDay(long millis) {
        final Calendar calendar = toCalendar(millis);
        final long offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Math.floorDiv(millis + offset, TimeUnit.DAYS.toMillis(1));
    }
}
