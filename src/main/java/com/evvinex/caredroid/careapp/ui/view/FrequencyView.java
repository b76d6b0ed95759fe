package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Shows on which days of the week a reminder fires: the seven weekday initials, the days of the
 * recurrence rule (RFC 5545 RRULE) marked, the others faded. A daily rule marks every day, a weekly
 * rule the days of its BYDAY list; other rules mark none.
 */
public class FrequencyView extends LinearLayout {

    /** RRULE day codes by {@link Calendar#DAY_OF_WEEK} - 1. */
    public static final String[] DAY_CODES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    public static final float INACTIVE_ALPHA = 0.3f;

    public final boolean[] mActiveDays = new boolean[7];
    public final TextView[] mDayViews = new TextView[7];

    public FrequencyView(Context context) {
        this(context, null);
    }

    public FrequencyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        final Calendar calendar = Calendar.getInstance();
        final int firstDay = calendar.getFirstDayOfWeek();
        for (int i = 0; i < 7; i++) {
            final int dayOfWeek = (firstDay - 1 + i) % 7 + 1;
            calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
            final TextView view = new TextView(context);
            final String name = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            view.setText(name == null ? "" : name.substring(0, 1));
            view.setGravity(Gravity.CENTER);
            view.setTag(dayOfWeek);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mDayViews[dayOfWeek - 1] = view;
        }
        setRRule(null);
    }

    public void setRRule(String rrule) {
        java.util.Arrays.fill(mActiveDays, false);
        String freq = null;
        String byDay = null;
        if (!TextUtils.isEmpty(rrule)) {
            String rule = rrule.trim();
            if (rule.toUpperCase(Locale.US).startsWith("RRULE:")) {
                rule = rule.substring("RRULE:".length());
            }
            for (String part : rule.split(";")) {
                final int eq = part.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                final String key = part.substring(0, eq).trim().toUpperCase(Locale.US);
                final String value = part.substring(eq + 1).trim().toUpperCase(Locale.US);
                if ("FREQ".equals(key)) {
                    freq = value;
                } else if ("BYDAY".equals(key)) {
                    byDay = value;
                }
            }
        }
        if ("DAILY".equals(freq)) {
            java.util.Arrays.fill(mActiveDays, true);
        } else if ("WEEKLY".equals(freq) && byDay != null) {
            for (String day : byDay.split(",")) {
                day = day.trim();
                if (day.length() < 2) {
                    continue;
                }
                final String code = day.substring(day.length() - 2);
                for (int i = 0; i < DAY_CODES.length; i++) {
                    if (DAY_CODES[i].equals(code)) {
                        mActiveDays[i] = true;
                    }
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            mDayViews[i].setActivated(mActiveDays[i]);
            mDayViews[i].setAlpha(mActiveDays[i] ? 1f : INACTIVE_ALPHA);
        }
    }

    /**
     * Whether the rule fires on the given {@link Calendar#DAY_OF_WEEK}.
     */
    public boolean isDayActive(int dayOfWeek) {
        return mActiveDays[dayOfWeek - 1];
    }
}
