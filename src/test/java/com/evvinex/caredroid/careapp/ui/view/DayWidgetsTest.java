package com.evvinex.caredroid.careapp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The week selector's day and week reporting, and which weekdays a reminder rule marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DayWidgetsTest {

    private Locale mLocale;

    @Before
    public void setUp() {
        mLocale = Locale.getDefault();
        Locale.setDefault(Locale.US); // weeks start on Sunday
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    private static Calendar day(int year, int month, int dayOfMonth) {
        final Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    @Test
    public void weekdaySelectorReportsTappedDaysAndWeekChanges() {
        final WeekdaySelector selector = new WeekdaySelector(RuntimeEnvironment.getApplication());
        final List<String> heard = new ArrayList<>();
        selector.setDaySelectionListener(new WeekdaySelector.WeekdaySelectionListener() {
            @Override
            public void onDaySelected(Calendar selected) {
                heard.add("day " + selected.get(Calendar.DAY_OF_MONTH));
            }

            @Override
            public void onWeekChanged(Calendar firstOfWeek, Calendar lastOfWeek) {
                heard.add("week " + firstOfWeek.get(Calendar.DAY_OF_MONTH) + "-" + lastOfWeek.get(Calendar.DAY_OF_MONTH));
            }
        });

        // Wednesday 2024-05-15: its week runs Sunday 12 to Saturday 18.
        selector.setSelectedDay(day(2024, Calendar.MAY, 15));
        heard.clear();
        assertEquals(12, selector.getFirstOfWeek().get(Calendar.DAY_OF_MONTH));
        assertTrue(selector.mDayViews[3].isSelected());

        selector.setSelectedDay(day(2024, Calendar.MAY, 17)); // same week: nothing to tell
        selector.mDayViews[5].performClick(); // Friday 17
        assertTrue(selector.mDayViews[5].isSelected());
        assertFalse(selector.mDayViews[3].isSelected());

        selector.setSelectedDay(day(2024, Calendar.MAY, 21)); // later week: first, last
        selector.setSelectedDay(day(2024, Calendar.MAY, 8)); // earlier week: last, first
        assertEquals(3, heard.size());
        assertEquals("day 17", heard.get(0));
        assertEquals("week 19-25", heard.get(1));
        assertEquals("week 11-5", heard.get(2));
        assertEquals(8, selector.getSelectedDay().get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void frequencyViewMarksTheDaysOfTheRule() {
        final FrequencyView view = new FrequencyView(RuntimeEnvironment.getApplication());
        view.setRRule("FREQ=DAILY;INTERVAL=1");
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            assertTrue(view.isDayActive(day));
        }

        view.setRRule("RRULE:FREQ=WEEKLY;BYDAY=MO,WE,FR;WKST=SU");
        assertTrue(view.isDayActive(Calendar.MONDAY));
        assertTrue(view.isDayActive(Calendar.WEDNESDAY));
        assertTrue(view.isDayActive(Calendar.FRIDAY));
        assertFalse(view.isDayActive(Calendar.TUESDAY));
        assertFalse(view.isDayActive(Calendar.SUNDAY));
        assertTrue(view.findViewWithTag(Calendar.MONDAY).isActivated());
        assertFalse(view.findViewWithTag(Calendar.TUESDAY).isActivated());

        view.setRRule("FREQ=MONTHLY;BYDAY=1MO");
        assertFalse(view.isDayActive(Calendar.MONDAY));
        view.setRRule(null);
        assertFalse(view.isDayActive(Calendar.MONDAY));
        assertNull(view.findViewWithTag(99));
    }
}
