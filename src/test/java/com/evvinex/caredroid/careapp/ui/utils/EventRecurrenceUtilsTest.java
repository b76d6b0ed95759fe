package com.evvinex.caredroid.careapp.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvinex.caredroid.pods.calendarcommon.EventRecurrence;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventRecurrenceUtilsTest {

    @Test
    public void reminderRuleIsPutIntoWordsThatTheEditorRecognises() {
        final Context context = RuntimeEnvironment.getApplication();
        Locale.setDefault(Locale.US);

        assertEquals("Weekly on Mon, Wed", EventRecurrenceUtils.formatRRule(context, "FREQ=WEEKLY;BYDAY=MO,WE"));
        final String everyTwoDays = EventRecurrenceUtils.formatRRule(context, "FREQ=DAILY;INTERVAL=2");
        assertEquals("Every 2 days", everyTwoDays);

        final List<String> constants = EventRecurrenceUtils.getRecurrenceConstants(context);
        assertTrue(constants.contains(everyTwoDays.toLowerCase().replaceFirst("\\d+", "n")));
        assertTrue(constants.contains("weekly on"));

        // An unreadable rule is an empty recurrence with no words, not an error
        final EventRecurrence unreadable = EventRecurrenceUtils.parseRRule("INTERVAL=2");
        assertEquals(EventRecurrenceUtils.parseRRule((String) null), unreadable);
        assertEquals("", EventRecurrenceUtils.formatRRule(context, unreadable));
    }
}
