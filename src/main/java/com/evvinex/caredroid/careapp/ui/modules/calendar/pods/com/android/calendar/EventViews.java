package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;

/**
 * Shared pieces of the month, day and agenda views: arguments, times and event rows.
 */
public class EventViews {

    public static final String KEY_URI = "calendar_view_uri";
    public static final String KEY_TIME = "calendar_view_time";
    public static final String KEY_NUM_DAYS = "calendar_view_num_days";

    public static Bundle arguments(Uri uri, long timeMillis) {
        final Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        args.putLong(KEY_TIME, timeMillis);
        return args;
    }

    public static Time timeOfJulianDay(int julianDay) {
        final Time time = new Time(Calendars.getTimeZone());
        time.setJulianDay(julianDay);
        return time;
    }

    public static int julianDayOf(long millis) {
        final Time time = new Time(Calendars.getTimeZone());
        time.set(millis);
        return Calendars.getJulianDay(time);
    }

    /** A one-line row for an event: its time (or nothing when all day) and title, in its colour. */
    public static TextView eventRow(Context context, CalendarEvent event, boolean withTime) {
        final TextView row = new TextView(context);
        final StringBuilder text = new StringBuilder();
        if (withTime && !event.drawAsAllday()) {
            text.append(DateUtils.formatDateTime(context, event.getStartMillis(), DateUtils.FORMAT_SHOW_TIME)).append("  ");
        }
        text.append(TextUtils.isEmpty(event.getTitle()) ? "" : event.getTitle());
        row.setText(text);
        row.setSingleLine();
        row.setEllipsize(TextUtils.TruncateAt.END);
        // An event has no colour of its own (nothing sets one, the server sends none): 0 would draw
        // its title transparent, so it takes the theme's primary colour.
        final int color = event.resolveColor(context);
        row.setTextColor(color != 0 ? color : CareDroidTheme.getInstance().getPrimaryColor());
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        final int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }
}
