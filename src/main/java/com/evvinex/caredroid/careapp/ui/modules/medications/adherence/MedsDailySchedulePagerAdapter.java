/*
 * Pages through days with a FragmentPagerAdapter of 1000 positions, each built as a
 * DayScheduleFragment for one date counted from a static base date taken when the class is
 * initialised. The constructor attaches the adapter to the given ViewPager, jumps to the selected
 * date and then listens for page changes, reporting each selected page's date to the
 * DateChangedListener. selectDate goes the other way, turning a date into a position and moving
 * the pager.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.net.Uri;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.evvinex.caredroid.careapp.utils.CalendarUtils;

import java.util.Calendar;

class MedsDailySchedulePagerAdapter extends FragmentPagerAdapter implements OnPageChangeListener {

    public interface DateChangedListener {

        /**
         * No-op listener used until setDateChangedListener is called, so onPageSelected never
         * needs a null check.
         */
        public static final DateChangedListener FALLBACK = new DateChangedListener() {
            @Override
            public final void onDateChanged(final Calendar newDate) {
            }
        };

        public void onDateChanged(final Calendar newDate);
    }

    /**
     * Page 500 is the base date, so positions 0 to 999 run from 500 days before it to 499 days
     * after.
     */
    private static final int MAX_RANGE = 1000;
    private static final int MIDDLE_RANGE = 500;
    /**
     * Captured once for the class, so every adapter instance maps positions against the same
     * moment.
     */
    private static Calendar baseDate = Calendar.getInstance();

    private DateChangedListener dateListener;
    private final Uri moduleUri;
    private final ViewPager viewPager;

    public MedsDailySchedulePagerAdapter(final FragmentManager fm, final ViewPager viewPager, final Calendar selectedDate, final Uri moduleUri) {
        super(fm);
        dateListener = DateChangedListener.FALLBACK;
        this.moduleUri = moduleUri;
        this.viewPager = viewPager;
        this.viewPager.setAdapter((PagerAdapter) this);
        // The page is set before the listener is added, so this first jump does not call
        // onDateChanged.
        this.viewPager.setCurrentItem(indexForDate(selectedDate));
        this.viewPager.addOnPageChangeListener((OnPageChangeListener) this);
        this.viewPager.setOffscreenPageLimit(0);
    }

    // Maps a date to its page, the base date sitting in the middle of the range
    private static int indexForDate(final Calendar date) {
        // The expression reduces to 500 plus the day count: if daysBetween returns 3, the page is
        // 503, and dateForIndex(503) adds 503 - 500 = 3 days back onto the base.
        return (MAX_RANGE - (MIDDLE_RANGE - CalendarUtils.daysBetween(baseDate.getTimeInMillis(), date.getTimeInMillis())));
    }

    /**
     * Builds a new Calendar from the base time plus the position's offset in days, so callers can
     * change it without touching baseDate.
     */
    private static Calendar dateForIndex(final int position) {
        final Calendar date = Calendar.getInstance();
        date.setTime(baseDate.getTime());
        date.add(Calendar.DAY_OF_YEAR, (position - MIDDLE_RANGE));
        return date;
    }

    @Override
    public Fragment getItem(final int position) {
        final Calendar selectedDate = dateForIndex(position);
        // Each page gets its own DayScheduleFragment for that day and the module Uri.
        return DayScheduleFragment.newInstance(moduleUri, selectedDate);
    }

    @Override
    public int getCount() {
        return MAX_RANGE;
    }

    @Override
    public void onPageScrolled(final int position, final float offset, final int offsetPixels) {
    }

    @Override
    public void onPageSelected(final int position) {
        dateListener.onDateChanged(dateForIndex(position));
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    public final void setDateChangedListener(final DateChangedListener listener) {
        dateListener = listener;
    }

    public final void selectDate(final Calendar date) {
        viewPager.setCurrentItem(indexForDate(date));
    }
}
