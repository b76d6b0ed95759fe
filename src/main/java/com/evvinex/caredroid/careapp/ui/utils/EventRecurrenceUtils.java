package com.evvinex.caredroid.careapp.ui.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.EventRecurrenceFormatter;
import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads recurrence rules ("FREQ=WEEKLY;BYDAY=MO,WE") and puts them into words for the reminder
 * screens.
 */
public final class EventRecurrenceUtils {

    /**
     * The phrases the formatted rules are made of, lower case, with "n" in place of a number
     * ("every n days", "weekly on", ...).
     */
    private static final int[] RECURRENCE_PHRASES = {
            R.string.pods_daily, R.string.pods_every_n_days, R.string.pods_weekly, R.string.pods_every_n_weeks,
            R.string.pods_every_weekday, R.string.pods_monthly, R.string.pods_every_n_months,
            R.string.pods_monthly_on_day, R.string.pods_monthly_on_nth, R.string.pods_yearly, R.string.pods_every_n_years
    };

    private EventRecurrenceUtils() {
    }

    /**
     * @return the parsed rule, or null for an empty or malformed one
     */
    public static EventRecurrence parseRRule(final String rRule) {
        if (TextUtils.isEmpty(rRule)) {
            return null;
        }
        final EventRecurrence recurrence = new EventRecurrence();
        return parseRRule(recurrence, rRule) ? recurrence : null;
    }

    /**
     * Parses the rule into the given recurrence.
     *
     * @return false when the rule is malformed
     */
    public static boolean parseRRule(final EventRecurrence recurrence, final String rRule) {
        try {
            recurrence.parse(rRule);
            return true;
        } catch (EventRecurrence.InvalidFormatException e) {
            return false;
        }
    }

    /**
     * @return the rule in words, or null when it is empty, malformed or cannot be put into words
     */
    public static String formatRRule(final Context context, final String rRule) {
        return formatRRule(context, parseRRule(rRule));
    }

    public static String formatRRule(final Context context, final EventRecurrence recurrence) {
        if (recurrence == null) {
            return null;
        }
        return EventRecurrenceFormatter.getRepeatString(context, context.getResources(), recurrence, true);
    }

    public static List<String> getRecurrenceConstants(final Context context) {
        final List<String> constants = new ArrayList<>();
        for (int phrase : RECURRENCE_PHRASES) {
            final String text = context.getResources().getString(phrase)
                    .replaceAll("%\\d\\$d", "n")
                    .replaceAll("%\\d\\$s", "")
                    .trim();
            constants.add(text.toLowerCase());
        }
        return constants;
    }
}
