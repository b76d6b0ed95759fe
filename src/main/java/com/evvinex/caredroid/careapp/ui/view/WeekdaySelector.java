package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A row of the seven days of one week, the selected day marked. Tapping a day selects it; selecting
 * a day of another week shows that week.
 */
public class WeekdaySelector extends LinearLayout implements View.OnClickListener {

    public static final int DAYS_IN_WEEK = 7;

    /**
     * Told when the user taps a day, and when the row moves to another week.
     */
    public interface WeekdaySelectionListener {
        void onDaySelected(Calendar selected);

        /**
         * Called with the first and the last day of the newly shown week, in the order the week
         * was reached: a later week gives (first, last), an earlier week (last, first).
         */
        void onWeekChanged(Calendar firstOfWeek, Calendar lastOfWeek);
    }

    public final TextView[] mDayViews = new TextView[DAYS_IN_WEEK];
    public Calendar mFirstOfWeek;
    public Calendar mSelectedDay;
    public WeekdaySelectionListener mListener;

    public WeekdaySelector(Context context) {
        this(context, null);
    }

    public WeekdaySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            final TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setTag(i);
            day.setOnClickListener(this);
            addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            mDayViews[i] = day;
        }
        setSelectedDay(Calendar.getInstance());
    }

    public void setDaySelectionListener(WeekdaySelectionListener listener) {
        mListener = listener;
    }

    public Calendar getSelectedDay() {
        return (Calendar) mSelectedDay.clone();
    }

    public Calendar getFirstOfWeek() {
        return (Calendar) mFirstOfWeek.clone();
    }

    /**
     * Marks the given day, showing its week. When that week is another one than shown, the listener
     * hears of the new week.
     */
    public void setSelectedDay(Calendar day) {
        if (day == null) {
            return;
        }
        final Calendar first = startOfDay(day);
        while (first.get(Calendar.DAY_OF_WEEK) != first.getFirstDayOfWeek()) {
            first.add(Calendar.DAY_OF_MONTH, -1);
        }
        final Calendar previousFirst = mFirstOfWeek;
        mFirstOfWeek = first;
        mSelectedDay = startOfDay(day);
        render();
        if (previousFirst != null && !previousFirst.equals(first) && mListener != null) {
            final Calendar last = (Calendar) first.clone();
            last.add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK - 1);
            if (first.after(previousFirst)) {
                mListener.onWeekChanged((Calendar) first.clone(), last);
            } else {
                mListener.onWeekChanged(last, (Calendar) first.clone());
            }
        }
    }

    @Override
    public void onClick(View view) {
        final Calendar day = (Calendar) mFirstOfWeek.clone();
        day.add(Calendar.DAY_OF_MONTH, (Integer) view.getTag());
        mSelectedDay = day;
        render();
        if (mListener != null) {
            mListener.onDaySelected((Calendar) day.clone());
        }
    }

    public void render() {
        final Calendar day = (Calendar) mFirstOfWeek.clone();
        for (TextView view : mDayViews) {
            final String name = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            view.setText((name == null ? "" : name.substring(0, 1)) + "\n" + day.get(Calendar.DAY_OF_MONTH));
            final boolean selected = day.equals(mSelectedDay);
            view.setSelected(selected);
            view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public static Calendar startOfDay(Calendar day) {
        final Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
