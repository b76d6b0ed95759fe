package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.month.MonthByWeekFragment;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Calendar job: an appointment added on the calendar edit screen reaches the server, and the app's content provider answers for it; edited and deleted from its viewer, it changes and goes on the server; a repeating event on the server shows on each of its dates. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    @Test
    public void appointmentAddedReachesTheServerAndTheProvider() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(edit, 360, 640); // a phone's size at the test's density
        for (int id : new int[]{R.id.module_calendar_edit_start_time, R.id.module_calendar_edit_end_time, R.id.module_calendar_edit_alerts_spinner_1,
                R.id.module_calendar_edit_alerts_spinner_2, R.id.module_cancel_save_control_cancel_bton, R.id.module_cancel_save_control_save_bton}) {
            assertShown(edit.findViewById(id), 360, 640);
        }
        ((EditText) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals("Dentist", serverEvents(me).get(0).getAsJsonObject().get("title").getAsString());

        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CareAppProvider.CalendarEvents.CONTENT_URI, new String[]{"title"}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("Dentist", events.getString(0));
        }
    }

    @Test
    public void appointmentEditedAndDeletedFromItsViewer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity add = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
        ((EditText) add.findViewById(R.id.module_calendar_edit_title)).setText("Dentist");
        add.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.runRequestedSync();
        long localId = Content.get().getBaseDao(CalendarEvent.class).queryBuilder().queryForFirst().getLocalId();

        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("calendar").withId(localId).build());
        JobTestSupport.settle();
        Toolbar toolbar = viewer.findViewById(R.id.module_calendar_viewer_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_edit, 0);
        JobTestSupport.settle();
        Activity edit = Robolectric.buildActivity(ModalActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist checkup");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving the edit asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverEvents(me).toString(), serverEvents(me).toString().contains("\"title\":\"Dentist checkup\""));

        toolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(serverEvents(me).toString(), 0, serverEvents(me).size());
    }

    @Test
    public void weeklyAppointmentSetOnTheRecurrencePickerReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_calendar_edit_title)).setText("Physiotherapy");
        edit.findViewById(R.id.module_calendar_edit_bton_rrule).performClick();
        JobTestSupport.settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        android.view.ViewGroup controls = (android.view.ViewGroup) picker.findViewById(android.R.id.custom);
        while (!(controls.getChildAt(0) instanceof Switch)) {
            controls = (android.view.ViewGroup) controls.getChildAt(0);
        }
        ((Switch) controls.getChildAt(0)).setChecked(true); // repeats, weekly at first
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String rule = serverEvents(me).get(0).getAsJsonObject().get("rrule").getAsString();
        assertTrue(rule, rule.contains("FREQ=WEEKLY"));
    }

    /** A weekly event that another carer's device stored on the server comes down in the app's full sync, and the month view shows it on each Monday. */
    @Test
    public void weeklyEventFromTheServerShowsOnEachMondayOfTheMonthView() throws Exception {
        Person me = weeklyEventSynced();
        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
        CalendarFragment calendar = calendarOf(screen.getSupportFragmentManager().getFragments());
        calendar.mCalendarViewSelector.setSelection(CalendarViewSelectorAdapter.ViewType.MONTH.ordinal());
        JobTestSupport.settle();
        MonthByWeekFragment month = (MonthByWeekFragment) calendar.getChildFragmentManager().findFragmentByTag(MonthByWeekFragment.TAG);
        List<TextView> rows = new ArrayList<>();
        collectTexts(month.requireView(), rows);
        // each day cell shows its number ("1/3" on the first of a month), then its events, each title in a colour that shows
        List<String> days = new ArrayList<>();
        for (TextView row : rows) {
            String text = row.getText().toString();
            if (text.matches("\\d+(/\\d+)?")) {
                days.add(text);
            } else if (!days.isEmpty()) {
                assertEquals(text + " is drawn see-through", 0xff, android.graphics.Color.alpha(row.getCurrentTextColor()));
                days.set(days.size() - 1, days.get(days.size() - 1) + " " + text);
            }
        }
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC), firstOfMonth = null;
        for (int i = 0; firstOfMonth == null; i++) {
            if (days.get(i).matches("1/\\d+.*")) {
                firstOfMonth = today.withDayOfMonth(1).withMonth(Integer.parseInt(days.get(i).split("[/ ]")[1])).minusDays(i);
                firstOfMonth = firstOfMonth.isAfter(today.plusDays(200)) ? firstOfMonth.minusYears(1) : firstOfMonth.isBefore(today.minusDays(200)) ? firstOfMonth.plusYears(1) : firstOfMonth;
            }
        }
        int mondays = 0;
        for (int i = 0; i < days.size(); i++) {
            java.time.LocalDate day = firstOfMonth.plusDays(i);
            boolean monday = day.getDayOfWeek() == java.time.DayOfWeek.MONDAY && !day.isAfter(today.plusDays(60)); // in the synced range
            mondays += monday ? 1 : 0;
            assertEquals(day + ": " + days, monday, days.get(i).endsWith(" Physio"));
        }
        assertTrue(String.join("|", days), mondays >= 4);
    }

    /** One occurrence edited alone keeps its own title; an edit of another one for all of them renames the rest of the series. */
    @Test
    public void oneOccurrenceOrAllOfThemEdited() throws Exception {
        Person me = weeklyEventSynced();
        List<CalendarEvent> occurrences = Content.get().getBaseDao(CalendarEvent.class).queryBuilder().orderBy("start_millis", true).query();
        editTitle(me, occurrences.get(1), "Physio, longer", DialogInterface.BUTTON_NEGATIVE); // this one
        editTitle(me, occurrences.get(2), "Physiotherapy", DialogInterface.BUTTON_POSITIVE); // all of them
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        String shown = JobTestSupport.server("GET", "people/" + me.getId() + "/calendar_events?start_query=" + today.minusDays(60) + "&end_query=" + today.plusDays(60), null).toString();
        assertEquals(shown, 1, shown.split("\"title\":\"Physio, longer\"", -1).length - 1);
        assertEquals(shown, occurrences.size() - 1, shown.split("\"title\":\"Physiotherapy\"", -1).length - 1);
    }

    private static Person weeklyEventSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        String start = java.time.LocalDate.now(java.time.ZoneOffset.UTC).minusDays(42).with(java.time.temporal.TemporalAdjusters.previousOrSame(java.time.DayOfWeek.MONDAY)) + "T12:00:00Z";
        JobTestSupport.server("POST", "people/" + me.getId() + "/calendar_events", "{\"title\":\"Physio\",\"rrule\":\"FREQ=WEEKLY;BYDAY=MO\",\"recurrence_rule\":{\"zone_at_creation\":\"UTC\"},"
                + "\"starts_at\":\"" + start + "\",\"ends_at\":\"" + start.replace("T12", "T13") + "\"}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        return me;
    }

    private static void editTitle(Person me, CalendarEvent occurrence, String title, int thisOrAll) throws Exception {
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("calendar").withId(occurrence.getLocalId()).build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_calendar_edit_title)).setText(title);
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(thisOrAll).performClick();
        assertTrue("saving the edit asked for no sync", JobTestSupport.runRequestedSync());
    }

    /** Scrolled to as a user would, the control lies whole on a screen of that size, inside each of its parents, and has a size. */
    private static void assertShown(View control, int width, int height) {
        control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
        Rect shown = new Rect(0, 0, control.getWidth(), control.getHeight());
        for (View v = control; v.getParent() instanceof View; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            shown.offset(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
            if (!shown.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                shown.setEmpty();
            }
        }
        String name = control.getResources().getResourceEntryName(control.getId());
        assertTrue(name + " is not on the screen: " + shown, !shown.isEmpty() && shown.width() == control.getWidth()
                && shown.height() == control.getHeight() && shown.right <= width && shown.bottom <= height);
    }

    private static CalendarFragment calendarOf(List<androidx.fragment.app.Fragment> fragments) {
        for (androidx.fragment.app.Fragment f : fragments) {
            CalendarFragment found = f instanceof CalendarFragment ? (CalendarFragment) f : calendarOf(f.getChildFragmentManager().getFragments());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<TextView> texts) {
        if (view instanceof TextView) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static JsonArray serverEvents(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/calendar_events", null).getAsJsonArray("calendar_events");
    }
}
