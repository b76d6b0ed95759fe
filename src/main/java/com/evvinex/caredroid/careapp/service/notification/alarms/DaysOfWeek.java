package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

/**
 * Days of the week an {@link Alarm} fires on, one bit per {@link Calendar} day (bit 0 = SUNDAY).
 * Built from a weekly/daily RRULE it repeats every week; built from a single day it fires once,
 * on the next such day.
 */
public class DaysOfWeek {

    private static final String[] RRULE_DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    @SerializedName("days")
    public int mDays;

    @SerializedName("repeating")
    public boolean mRepeating;

    public DaysOfWeek() {
    }

    public DaysOfWeek(int days, boolean repeating) {
        mDays = days;
        mRepeating = repeating;
    }

    /**
     * One single day, as a {@link Calendar#DAY_OF_WEEK} value (SUNDAY = 1 ... SATURDAY = 7).
     */
    public static DaysOfWeek create(int calendarDayOfWeek) {
        return new DaysOfWeek(1 << (calendarDayOfWeek - Calendar.SUNDAY), false);
    }

    /**
     * Reads FREQ and BYDAY of a rule such as "FREQ=WEEKLY;BYDAY=MO,WE"; a daily rule or a weekly
     * one without BYDAY covers every day.
     */
    public static DaysOfWeek fromRRule(String rrule) {
        int days = 0;
        if (!TextUtils.isEmpty(rrule)) {
            for (String part : rrule.split(";")) {
                String[] keyValue = part.split("=");
                if (keyValue.length == 2 && "BYDAY".equalsIgnoreCase(keyValue[0].trim())) {
                    for (String day : keyValue[1].split(",")) {
                        String code = day.trim().toUpperCase();
                        // Ordinal prefixes ("1MO", "-1FR") keep only the day code.
                        code = code.length() > 2 ? code.substring(code.length() - 2) : code;
                        for (int i = 0; i < RRULE_DAYS.length; i++) {
                            if (RRULE_DAYS[i].equals(code)) {
                                days |= 1 << i;
                            }
                        }
                    }
                }
            }
        }
        return new DaysOfWeek(days == 0 ? 0x7f : days, true);
    }

    public boolean isSet(int calendarDayOfWeek) {
        return (mDays & (1 << (calendarDayOfWeek - Calendar.SUNDAY))) != 0;
    }

    public boolean isRepeating() {
        return mRepeating;
    }

    /**
     * The weekly RRULE of a repeating set, null for a one-time day.
     */
    public String toRRule() {
        if (!mRepeating) {
            return null;
        }
        StringBuilder byDay = new StringBuilder();
        for (int i = 0; i < RRULE_DAYS.length; i++) {
            if ((mDays & (1 << i)) != 0) {
                if (byDay.length() > 0) {
                    byDay.append(',');
                }
                byDay.append(RRULE_DAYS[i]);
            }
        }
        return "FREQ=WEEKLY;WKST=SU;BYDAY=" + byDay;
    }

    /**
     * Date (yyyy-MM-dd) of the first set day from today in the given zone; today counts only while
     * hour:minute is still ahead. Null for a repeating set, which starts right away.
     */
    public String nextStartsAt(int hour, int minute, String timeZone) {
        if (mRepeating || mDays == 0) {
            return null;
        }
        final DateTimeZone zone = TextUtils.isEmpty(timeZone) ? DateTimeZone.getDefault() : DateTimeZone.forID(timeZone);
        final org.joda.time.DateTime now = org.joda.time.DateTime.now(zone);
        LocalDate date = now.toLocalDate();
        for (int i = 0; i < 8; i++) {
            // Joda counts MONDAY = 1 ... SUNDAY = 7, Calendar counts SUNDAY = 1 ... SATURDAY = 7.
            final int calendarDay = date.getDayOfWeek() == DateTimeConstants.SUNDAY ? Calendar.SUNDAY : date.getDayOfWeek() + 1;
            final boolean stillAhead = i > 0 || now.getHourOfDay() * 60 + now.getMinuteOfHour() < hour * 60 + minute;
            if (isSet(calendarDay) && stillAhead) {
                return date.toString();
            }
            date = date.plusDays(1);
        }
        return null;
    }

    @Override
    public String toString() {
        return "DaysOfWeek{mDays=" + mDays + ", mRepeating=" + mRepeating + '}';
    }
}
