/*
 * Displays a date inside a forward or backward duration string, stepping it by a fixed number of
 * days and appending animated dots while loading. The date starts at today; setDaysPerIteration
 * fixes both step size and direction, getNextDate computes the next step and advanceToNext applies
 * it. Every change rebuilds the text through bindDate, and while loading a posted runnable cycles
 * zero to three trailing dots.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.LocalDate;

public class RangeTextView extends AppCompatTextView {

    public static RangeTextView inflate(Context context) {
        return inflate(context, null);
    }

    public static RangeTextView inflate(Context context, ViewGroup parent) {
        return (RangeTextView) CareDroidTheme.from(context).inflate(R.layout.view_range_text_view, parent, false);
    }

    public LocalDate mDate;

    public int mDaysPerIteration;

    public boolean mLoading;

    public boolean mGoesForward;

    public int mDots;

    public RangeTextView(Context context) {
        super(context);
        init();
    }

    public RangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RangeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void bindDate() {
        int range = mGoesForward ? R.string.duration_forward : R.string.duration_backward;
        String date = DateUtils.formatMDY(mDate);
        // Builds mDots NUL characters and turns each into a dot, so a count of 2 gives two dots
        // and 0 gives none.
        String dots = new String(new char[mDots]).replace("\0", ".");
        setText(getResources().getString(range, date) + dots);
    }

    private void init() {
        mDate = LocalDate.now();
        setTextColor(CareDroidTheme.getInstance().getPrimaryColor());
        bindDate();
    }

    /**
     * Increment or decrement current date depending on {@link #mGoesForward}, used when animating date change.
     */
    public void advanceToNext() {
        mDate = getNextDate();
        bindDate();
    }

    public LocalDate getCurrentDate() {
        return new LocalDate(mDate);
    }

    /**
     * Returns the next date depending on {@link #mGoesForward} value.
     *
     * @return The next date.
     */
    public LocalDate getNextDate() {
        if (mGoesForward) {
            return mDate.plusDays(mDaysPerIteration);
        } else {
            return mDate.minusDays(mDaysPerIteration);
        }
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setDate(LocalDate date) {
        mDate = new LocalDate(date);
        bindDate();
    }

    /**
     * The sign picks the direction and the magnitude the step: -7 means seven days back, and 0
     * counts as backward with no step.
     */
    public void setDaysPerIteration(int days) {
        mDaysPerIteration = Math.abs(days);
        setGoesForwardInTime(days > 0);
    }

    public void setGoesForwardInTime(boolean goesForward) {
        mGoesForward = goesForward;
        bindDate();
    }

    /**
     * Only a real change does anything; switching on disables the view and starts the dot cycle.
     */
    public void setLoading(boolean loading) {
        if (mLoading != loading) {
            mLoading = loading;
            setEnabled(!loading);
            if (mLoading) {
                post(mDotsRunnable);
            }
        }
    }

    public final Runnable mDotsRunnable = new Runnable() {

        @Override
        public void run() {
            // Cycles 1, 2, 3, 0 every 150 ms; after loading ends it keeps going until the count
            // wraps to 0, so the text finishes without dots.
            mDots = (mDots + 1) % 4;
            bindDate();
            if (mLoading || mDots != 0) {
                postDelayed(this, 150);
            }
        }
    };
}
