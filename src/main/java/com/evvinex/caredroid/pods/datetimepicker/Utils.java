package com.evvinex.caredroid.pods.datetimepicker;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers of the date and time pickers.
 */
public class Utils {

    /** The first day of the week for the user's locale, as a java.util.Calendar day. */
    public static int getFirstDayOfWeekAsCalendar(Context context) {
        final Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return Calendar.getInstance(locale != null ? locale : Locale.getDefault()).getFirstDayOfWeek();
    }
}
