package com.evvinex.caredroid.pods.calendarcommon;

import android.text.TextUtils;
import android.text.format.Time;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * An RFC 5545 recurrence rule (RRULE): parsed from its text form and written back by toString.
 */
public class EventRecurrence {

    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x010000;
    public static final int MO = 0x020000;
    public static final int TU = 0x040000;
    public static final int WE = 0x080000;
    public static final int TH = 0x100000;
    public static final int FR = 0x200000;
    public static final int SA = 0x400000;

    private static final String[] FREQ_NAMES = {null, "SECONDLY", "MINUTELY", "HOURLY", "DAILY", "WEEKLY", "MONTHLY", "YEARLY"};
    private static final String[] DAY_NAMES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    public Time startDate;
    public int freq;
    public String until;
    public int count;
    public int interval;
    /** Week start, one of SU..SA; 0 when the rule names none. */
    public int wkst;

    public int[] bysecond;
    public int bysecondCount;
    public int[] byminute;
    public int byminuteCount;
    public int[] byhour;
    public int byhourCount;
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;
    public int[] byyearday;
    public int byyeardayCount;
    public int[] byweekno;
    public int byweeknoCount;
    public int[] bymonth;
    public int bymonthCount;
    public int[] bysetpos;
    public int bysetposCount;

    /** Thrown when a rule cannot be read. */
    public static class InvalidFormatException extends RuntimeException {
        public InvalidFormatException(String s) {
            super(s);
        }
    }

    public EventRecurrence() {
    }

    /** A new recurrence parsed from the given rule. */
    public static EventRecurrence obtain(String rule) {
        final EventRecurrence recurrence = new EventRecurrence();
        recurrence.parse(rule);
        return recurrence;
    }

    public void setStartDate(Time date) {
        startDate = date;
    }

    /** Maps one of SU..SA to the java.util.Calendar day of week. */
    public static int getDayRecurrenceByDay(int day) {
        switch (day) {
            case SU: return Calendar.SUNDAY;
            case MO: return Calendar.MONDAY;
            case TU: return Calendar.TUESDAY;
            case WE: return Calendar.WEDNESDAY;
            case TH: return Calendar.THURSDAY;
            case FR: return Calendar.FRIDAY;
            case SA: return Calendar.SATURDAY;
            default: throw new IllegalArgumentException("bad day argument: " + day);
        }
    }

    /** Maps a java.util.Calendar day of week to one of SU..SA. */
    public static int calendarDay2Day(int day) {
        return SU << (day - Calendar.SUNDAY);
    }

    /** Maps one of SU..SA to a Time week day (0 = Sunday). */
    public static int day2TimeDay(int day) {
        return getDayRecurrenceByDay(day) - Calendar.SUNDAY;
    }

    /** Maps a Time week day (0 = Sunday) to one of SU..SA. */
    public static int timeDay2Day(int day) {
        return SU << day;
    }

    public String freqToString() {
        return freq > 0 && freq < FREQ_NAMES.length ? FREQ_NAMES[freq] : null;
    }

    private void reset() {
        freq = 0;
        until = null;
        count = 0;
        interval = 0;
        wkst = 0;
        bysecond = byminute = byhour = byday = bydayNum = bymonthday = byyearday = byweekno = bymonth = bysetpos = null;
        bysecondCount = byminuteCount = byhourCount = bydayCount = bymonthdayCount = byyeardayCount = byweeknoCount
                = bymonthCount = bysetposCount = 0;
    }

    /**
     * Reads a rule such as "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE". An optional "RRULE:" prefix is
     * accepted; an empty or null rule leaves no frequency.
     */
    public void parse(String recur) {
        reset();
        if (TextUtils.isEmpty(recur)) {
            return;
        }
        String rule = recur.trim();
        if (rule.toUpperCase(Locale.US).startsWith("RRULE:")) {
            rule = rule.substring(6);
        }
        for (String part : rule.split(";")) {
            if (part.length() == 0) {
                continue;
            }
            final int eq = part.indexOf('=');
            if (eq <= 0) {
                throw new InvalidFormatException("Missing LHS in " + part);
            }
            final String name = part.substring(0, eq).toUpperCase(Locale.US);
            final String value = part.substring(eq + 1);
            switch (name) {
                case "FREQ":
                    freq = parseFreq(value);
                    break;
                case "UNTIL":
                    until = value;
                    break;
                case "COUNT":
                    count = parseInt(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    if (count < 0) {
                        count = -count;
                    }
                    break;
                case "INTERVAL":
                    interval = parseInt(value, Integer.MIN_VALUE, Integer.MAX_VALUE);
                    if (interval < 0) {
                        interval = -interval;
                    }
                    break;
                case "WKST":
                    wkst = parseDay(value);
                    break;
                case "BYSECOND":
                    bysecond = parseList(value, 0, 59);
                    bysecondCount = bysecond.length;
                    break;
                case "BYMINUTE":
                    byminute = parseList(value, 0, 59);
                    byminuteCount = byminute.length;
                    break;
                case "BYHOUR":
                    byhour = parseList(value, 0, 23);
                    byhourCount = byhour.length;
                    break;
                case "BYDAY":
                    parseByDay(value);
                    break;
                case "BYMONTHDAY":
                    bymonthday = parseList(value, -31, 31);
                    bymonthdayCount = bymonthday.length;
                    break;
                case "BYYEARDAY":
                    byyearday = parseList(value, -366, 366);
                    byyeardayCount = byyearday.length;
                    break;
                case "BYWEEKNO":
                    byweekno = parseList(value, -53, 53);
                    byweeknoCount = byweekno.length;
                    break;
                case "BYMONTH":
                    bymonth = parseList(value, 1, 12);
                    bymonthCount = bymonth.length;
                    break;
                case "BYSETPOS":
                    bysetpos = parseList(value, -366, 366);
                    bysetposCount = bysetpos.length;
                    break;
                default:
                    // Unknown parts (e.g. X- extensions) are skipped.
                    break;
            }
        }
        if (freq == 0) {
            throw new InvalidFormatException("Must specify a FREQ value");
        }
        if (until != null && count != 0) {
            throw new InvalidFormatException("UNTIL and COUNT may not both be set");
        }
    }

    private static int parseFreq(String value) {
        final String upper = value.toUpperCase(Locale.US);
        for (int i = 1; i < FREQ_NAMES.length; i++) {
            if (FREQ_NAMES[i].equals(upper)) {
                return i;
            }
        }
        throw new InvalidFormatException("Invalid FREQ value: " + value);
    }

    private static int parseDay(String value) {
        final int index = Arrays.asList(DAY_NAMES).indexOf(value.toUpperCase(Locale.US));
        if (index < 0) {
            throw new InvalidFormatException("Invalid day: " + value);
        }
        return SU << index;
    }

    private static int parseInt(String value, int min, int max) {
        try {
            String number = value;
            if (number.startsWith("+")) {
                number = number.substring(1);
            }
            final int result = Integer.parseInt(number);
            if (result < min || result > max) {
                throw new InvalidFormatException("Integer value out of range: " + value);
            }
            return result;
        } catch (NumberFormatException e) {
            throw new InvalidFormatException("Invalid integer value: " + value);
        }
    }

    private static int[] parseList(String value, int min, int max) {
        final String[] values = value.split(",");
        final int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = parseInt(values[i], min, max);
        }
        return result;
    }

    private void parseByDay(String value) {
        final String[] values = value.split(",");
        byday = new int[values.length];
        bydayNum = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            final String item = values[i];
            final int len = item.length();
            if (len < 2) {
                throw new InvalidFormatException("Invalid BYDAY value: " + item);
            }
            byday[i] = parseDay(item.substring(len - 2));
            bydayNum[i] = len > 2 ? parseInt(item.substring(0, len - 2), -53, 53) : 0;
            if (len > 2 && bydayNum[i] == 0) {
                throw new InvalidFormatException("Invalid BYDAY value: " + item);
            }
        }
        bydayCount = values.length;
    }

    private static String dayToString(int day) {
        return DAY_NAMES[day2TimeDay(day)];
    }

    private static void appendList(StringBuilder s, String name, int count, int[] values) {
        if (count > 0) {
            s.append(';').append(name).append('=');
            for (int i = 0; i < count; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append(values[i]);
            }
        }
    }

    /** The rule in its RRULE text form, e.g. "FREQ=WEEKLY;WKST=SU;BYDAY=MO,WE". */
    @Override
    public String toString() {
        final StringBuilder s = new StringBuilder();
        s.append("FREQ=").append(freqToString());
        if (!TextUtils.isEmpty(until)) {
            s.append(";UNTIL=").append(until);
        }
        if (count != 0) {
            s.append(";COUNT=").append(count);
        }
        if (interval != 0) {
            s.append(";INTERVAL=").append(interval);
        }
        if (wkst != 0) {
            s.append(";WKST=").append(dayToString(wkst));
        }
        appendList(s, "BYSECOND", bysecondCount, bysecond);
        appendList(s, "BYMINUTE", byminuteCount, byminute);
        appendList(s, "BYHOUR", byhourCount, byhour);
        if (bydayCount > 0) {
            s.append(";BYDAY=");
            for (int i = 0; i < bydayCount; i++) {
                if (i > 0) {
                    s.append(',');
                }
                if (bydayNum != null && bydayNum[i] != 0) {
                    s.append(bydayNum[i]);
                }
                s.append(dayToString(byday[i]));
            }
        }
        appendList(s, "BYMONTHDAY", bymonthdayCount, bymonthday);
        appendList(s, "BYYEARDAY", byyeardayCount, byyearday);
        appendList(s, "BYWEEKNO", byweeknoCount, byweekno);
        appendList(s, "BYMONTH", bymonthCount, bymonth);
        appendList(s, "BYSETPOS", bysetposCount, bysetpos);
        return s.toString();
    }

    /** True for a weekly rule on each of Monday to Friday and no other day. */
    public boolean repeatsOnEveryWeekDay() {
        if (freq != WEEKLY || bydayCount != 5) {
            return false;
        }
        int mask = 0;
        for (int i = 0; i < bydayCount; i++) {
            mask |= byday[i];
        }
        return mask == (MO | TU | WE | TH | FR);
    }

    /** True for a monthly rule on one numbered weekday, e.g. BYDAY=2TU. */
    public boolean repeatsMonthlyOnDayCount() {
        return freq == MONTHLY && bydayCount == 1 && bymonthdayCount == 0 && bydayNum != null && bydayNum[0] != 0;
    }

    private static boolean sameList(int count1, int[] a, int count2, int[] b) {
        if (count1 != count2) {
            return false;
        }
        for (int i = 0; i < count1; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof EventRecurrence)) {
            return false;
        }
        final EventRecurrence er = (EventRecurrence) obj;
        return freq == er.freq
                && TextUtils.equals(until, er.until)
                && count == er.count
                && interval == er.interval
                && wkst == er.wkst
                && sameList(bysecondCount, bysecond, er.bysecondCount, er.bysecond)
                && sameList(byminuteCount, byminute, er.byminuteCount, er.byminute)
                && sameList(byhourCount, byhour, er.byhourCount, er.byhour)
                && sameList(bydayCount, byday, er.bydayCount, er.byday)
                && sameList(bydayCount, bydayNum, er.bydayCount, er.bydayNum)
                && sameList(bymonthdayCount, bymonthday, er.bymonthdayCount, er.bymonthday)
                && sameList(byyeardayCount, byyearday, er.byyeardayCount, er.byyearday)
                && sameList(byweeknoCount, byweekno, er.byweeknoCount, er.byweekno)
                && sameList(bymonthCount, bymonth, er.bymonthCount, er.bymonth)
                && sameList(bysetposCount, bysetpos, er.bysetposCount, er.bysetpos);
    }

    @Override
    public int hashCode() {
        // Made of the same fields equals compares, so equal rules share a hash key.
        return toString().hashCode();
    }
}
