package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Calendar;

/**
 * The scrolling list of weeks of the month view; each row is one week.
 */
public class MonthListView extends ListView {

    private static final int EPOCH_JULIAN_DAY = 2440588; // 1970-01-01, a Thursday
    /** Number of week rows: about seventy years from 1970. */
    public static final int WEEK_COUNT = 70 * 53;

    /** The Julian day of the first cell of the week row at the given position. */
    public static int weekStartJulianDay(int position) {
        // Time week days count from Sunday = 0; the epoch day is a Thursday (4).
        final int firstDay = Calendar.getInstance().getFirstDayOfWeek() - Calendar.SUNDAY;
        final int base = EPOCH_JULIAN_DAY - ((4 - firstDay + 7) % 7);
        return base + position * 7;
    }

    public static int weekPosition(int julianDay) {
        return Math.max(0, Math.min(WEEK_COUNT - 1, (julianDay - weekStartJulianDay(0)) / 7));
    }


    public MonthListView(Context context) {
        super(context);
    }

    public MonthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The Julian day of the first cell of the first visible week. */
    public int getUpperLeftJulianDay() {
        return weekStartJulianDay(getFirstVisiblePosition());
    }

    /** The Julian day of the last cell of the last visible week. */
    public int getBottomRightJulianDay() {
        return weekStartJulianDay(Math.max(getFirstVisiblePosition(), getLastVisiblePosition())) + 6;
    }
}
