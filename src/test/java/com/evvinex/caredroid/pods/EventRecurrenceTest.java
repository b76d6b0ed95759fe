package com.evvinex.caredroid.pods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;
import com.evvinex.caredroid.pods.recurrencepicker.RecurrencePickerDialog;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventRecurrenceTest {

    @Test
    public void ruleIsParsedAndFormattedBack() {
        final String rule = "FREQ=WEEKLY;COUNT=10;INTERVAL=2;BYDAY=MO,WE,FR";
        final EventRecurrence recurrence = EventRecurrence.obtain(rule);
        assertEquals(EventRecurrence.WEEKLY, recurrence.freq);
        assertEquals("WEEKLY", recurrence.freqToString());
        assertEquals(2, recurrence.interval);
        assertEquals(3, recurrence.bydayCount);
        assertEquals(Calendar.WEDNESDAY, EventRecurrence.getDayRecurrenceByDay(recurrence.byday[1]));
        assertEquals(rule, recurrence.toString());
        // Equal rules are equal keys (reminders are grouped by recurrence).
        assertEquals(recurrence, EventRecurrence.obtain("RRULE:FREQ=WEEKLY;COUNT=10;INTERVAL=2;BYDAY=MO,WE,FR"));
        assertEquals(recurrence.hashCode(), EventRecurrence.obtain(rule).hashCode());

        final EventRecurrence monthly = EventRecurrence.obtain("FREQ=MONTHLY;UNTIL=20301231T235959Z;BYDAY=-1FR");
        assertEquals(-1, monthly.bydayNum[0]);
        assertEquals("FREQ=MONTHLY;UNTIL=20301231T235959Z;BYDAY=-1FR", monthly.toString());
        assertTrue(RecurrencePickerDialog.canHandleRecurrenceRule(monthly));
        assertFalse(RecurrencePickerDialog.canHandleRecurrenceRule(EventRecurrence.obtain("FREQ=HOURLY")));
    }

    @Test(expected = EventRecurrence.InvalidFormatException.class)
    public void ruleWithoutFrequencyIsRefused() {
        new EventRecurrence().parse("INTERVAL=2");
    }
}
