package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.content.res.Resources;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reminder recurrence rules (RRULE text) to and from EventRecurrence, and their words.
 */
public final class EventRecurrenceUtils {

    private EventRecurrenceUtils() {
    }

    /**
     * A rule that cannot be read gives an empty recurrence, so rules can still be compared and
     * used as map keys.
     */
    public static EventRecurrence parseRRule(String rRule) {
        return parseRRule(new EventRecurrence(), rRule);
    }

    public static EventRecurrence parseRRule(EventRecurrence recurrence, String rRule) {
        try {
            recurrence.parse(rRule);
        } catch (EventRecurrence.InvalidFormatException e) {
            recurrence.parse(null);
        }
        return recurrence;
    }

    public static String formatRRule(Context context, String rRule) {
        return formatRRule(context, parseRRule(rRule));
    }

    /**
     * The recurrence in words ("Daily", "Weekly on Mon, Wed"), without its end; empty text for a
     * rule that has no words.
     */
    public static String formatRRule(Context context, EventRecurrence recurrence) {
        final String repeat = EventRecurrenceFormatter.getRepeatString(context, context.getResources(), recurrence, false);
        return repeat == null ? "" : repeat;
    }

    /**
     * The lower-case recurrence phrases that formatRRule writes, with "n" for a count and without
     * the day list ("every n days", "weekly on"), to find them in reminder text.
     */
    public static List<String> getRecurrenceConstants(Context context) {
        final Resources r = context.getResources();
        final int[] ids = {R.string.pods_daily, R.string.pods_every_n_days, R.string.pods_every_weekday,
                R.string.pods_weekly, R.string.pods_every_n_weeks, R.string.pods_monthly,
                R.string.pods_every_n_months, R.string.pods_yearly, R.string.pods_every_n_years};
        final List<String> constants = new ArrayList<>();
        for (int id : ids) {
            String text = r.getString(id).replace("%1$d", "n");
            final int arg = text.indexOf('%');
            if (arg >= 0) {
                text = text.substring(0, arg);
            }
            text = text.trim().toLowerCase(Locale.getDefault());
            if (!text.isEmpty() && !constants.contains(text)) {
                constants.add(text);
            }
        }
        return constants;
    }
}
