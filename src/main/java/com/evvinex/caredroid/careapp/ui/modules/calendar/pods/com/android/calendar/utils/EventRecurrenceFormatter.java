package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.Calendar;
import java.util.Locale;

/**
 * Describes a recurrence rule in words ("Every 2 weeks on Mon, Wed; until ..."), or gives null
 * for a rule it cannot put into words.
 */
public class EventRecurrenceFormatter {

    public static String getRepeatString(Context context, Resources r, EventRecurrence recurrence, boolean includeEndString) {
        if (recurrence == null) {
            return null;
        }
        final int interval = recurrence.interval <= 1 ? 1 : recurrence.interval;
        final String repeat;
        switch (recurrence.freq) {
            case EventRecurrence.DAILY:
                repeat = interval == 1 ? r.getString(R.string.pods_daily) : r.getString(R.string.pods_every_n_days, interval);
                break;
            case EventRecurrence.WEEKLY: {
                if (interval == 1 && recurrence.repeatsOnEveryWeekDay()) {
                    repeat = r.getString(R.string.pods_every_weekday);
                    break;
                }
                final String days = weekDays(recurrence);
                repeat = interval == 1 ? r.getString(R.string.pods_weekly, days) : r.getString(R.string.pods_every_n_weeks, interval, days);
                break;
            }
            case EventRecurrence.MONTHLY:
                if (recurrence.repeatsMonthlyOnDayCount()) {
                    final String[] ordinals = r.getStringArray(R.array.pods_ordinals);
                    final int num = recurrence.bydayNum[0];
                    final String ordinal = num < 0 ? ordinals[ordinals.length - 1] : ordinals[Math.min(num, ordinals.length - 1) - 1];
                    repeat = r.getString(R.string.pods_monthly_on_nth, ordinal, dayName(recurrence.byday[0], DateUtils.LENGTH_LONG));
                } else if (recurrence.bymonthdayCount == 1 && interval == 1) {
                    repeat = r.getString(R.string.pods_monthly_on_day, recurrence.bymonthday[0]);
                } else if (recurrence.bydayCount == 0 && recurrence.bymonthdayCount == 0) {
                    repeat = interval == 1 ? r.getString(R.string.pods_monthly) : r.getString(R.string.pods_every_n_months, interval);
                } else {
                    return null;
                }
                break;
            case EventRecurrence.YEARLY:
                repeat = interval == 1 ? r.getString(R.string.pods_yearly) : r.getString(R.string.pods_every_n_years, interval);
                break;
            default:
                return null;
        }
        if (!includeEndString) {
            return repeat;
        }
        if (recurrence.until != null) {
            try {
                final Time until = new Time();
                until.parse(recurrence.until);
                final String date = DateUtils.formatDateTime(context, until.toMillis(false), DateUtils.FORMAT_NUMERIC_DATE);
                return r.getString(R.string.pods_ends_until, repeat, date);
            } catch (RuntimeException e) {
                return repeat;
            }
        }
        if (recurrence.count > 0) {
            return r.getString(R.string.pods_ends_count, repeat, recurrence.count);
        }
        return repeat;
    }

    /** The BYDAY days, or the start date's day when the rule names none. */
    private static String weekDays(EventRecurrence recurrence) {
        final StringBuilder days = new StringBuilder();
        if (recurrence.bydayCount > 0) {
            for (int i = 0; i < recurrence.bydayCount; i++) {
                if (i > 0) {
                    days.append(", ");
                }
                days.append(dayName(recurrence.byday[i], DateUtils.LENGTH_MEDIUM));
            }
        } else if (recurrence.startDate != null) {
            days.append(dayName(EventRecurrence.timeDay2Day(recurrence.startDate.weekDay), DateUtils.LENGTH_MEDIUM));
        }
        return days.toString();
    }

    private static String dayName(int day, int length) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_WEEK, EventRecurrence.getDayRecurrenceByDay(day));
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK,
                length == DateUtils.LENGTH_LONG ? Calendar.LONG : Calendar.SHORT, Locale.getDefault());
    }
}
