package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day.DayFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calendar's month, day and agenda views list the person's stored events of the shown dates.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewsTest {

    @Test
    public void monthDayAndAgendaViewsListThePersonsStoredEvents() throws Exception {
        final Person anna = Person.create("anna");
        final Person bob = Person.create("bob");
        Content.get().getBaseDao(Person.class).create(anna);
        Content.get().getBaseDao(Person.class).create(bob);
        final CalendarEvent dentist = store(anna, "Dentist", "2024-05-15T12:00:00Z");
        store(anna, "Next year", "2025-05-15T12:00:00Z");
        store(bob, "Bob's visit", "2024-05-15T15:00:00Z");

        final Uri uri = ModuleUri.performActionView().forPerson(anna.getLocalId()).on("calendar").build();
        final long time = dentist.getStartMillis();
        for (Fragment view : Arrays.asList(MonthByWeekFragment.newInstance(uri, time), DayFragment.newInstance(uri, time, 1),
                DayFragment.newInstance(uri, time, 7), AgendaFragment.newInstance(uri, time))) {
            final List<String> texts = new ArrayList<>();
            collectTexts(show(view), texts);
            final String shown = String.join("|", texts);
            assertEquals(view + ": " + shown, 1, texts.stream().filter(text -> text.endsWith("Dentist")).count());
            assertEquals(shown, 0, texts.stream().filter(text -> text.contains("Bob") || text.contains("Next year")).count());
        }
    }

    /** The everyone calendar's filter narrows the shown events to those needing a volunteer, and "all" shows them all again. */
    @Test
    public void eventFilterShowsOnlyEventsNeedingAVolunteer() throws Exception {
        final Person me = JobTestSupport.signUp();
        final String today = java.time.LocalDate.now() + "T12:00:00Z";
        store(me, "Lunch", today);
        final CalendarEvent ride = CalendarEvent.create(me.getLocalId());
        ride.setTitle("Ride to clinic");
        ride.setStartsAt(today);
        ride.setEndAt(today.replace("T12:", "T13:"));
        ride.setIsAssignmentRequired(true);
        ride.computeTimeMetaDatas();
        Content.get().getBaseDao(CalendarEvent.class).create(ride);

        final Activity calendar = JobTestSupport.showModule(ModuleUri.performActionView().forEveryone().on("calendar").build());
        JobTestSupport.settle();
        ((android.widget.Spinner) calendar.findViewById(R.id.module_calendar_selector)).setSelection(0); // the day view
        JobTestSupport.settle();
        calendar.findViewById(R.id.module_calendar_filter).performClick();
        JobTestSupport.settle();
        final android.widget.ListView filters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        filters.performItemClick(filters.getAdapter().getView(1, null, filters), 1, 1);
        JobTestSupport.settle();
        String shown = shownTexts(calendar);
        filters.performItemClick(filters.getAdapter().getView(0, null, filters), 0, 0);
        assertEquals(shown, true, shown.contains("Ride to clinic") && !shown.contains("Lunch"));

        JobTestSupport.settle();
        shown = shownTexts(calendar);
        assertEquals(shown, true, shown.contains("Ride to clinic") && shown.contains("Lunch"));
    }

    private static String shownTexts(Activity activity) {
        final List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return String.join("|", texts);
    }

    private static CalendarEvent store(Person person, String title, String startsAt) throws Exception {
        final CalendarEvent event = CalendarEvent.create(person.getLocalId());
        event.setTitle(title);
        event.setStartsAt(startsAt);
        event.setEndAt(startsAt.replace("T12:", "T13:").replace("T15:", "T16:"));
        event.computeTimeMetaDatas();
        Content.get().getBaseDao(CalendarEvent.class).create(event);
        return event;
    }

    private static View show(Fragment fragment) {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.requireView();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
