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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.agenda.AgendaFragment;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.day.DayFragment;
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

    /** Added from the everyone calendar, an appointment goes to the person its edit screen lists and, synced, reaches the server. */
    @Test
    public void appointmentAddedForEveryoneReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forEveryone().on("calendar").build());
        JobTestSupport.settle();
        Spinner beloveds = edit.findViewById(R.id.module_calendar_edit_beloveds);
        assertTrue("the edit screen lists no one", beloveds.getAdapter() != null && beloveds.getAdapter().getCount() == 1);
        ((EditText) edit.findViewById(R.id.module_calendar_edit_title)).setText("Dentist");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertEquals("Dentist", serverEvents(me).get(0).getAsJsonObject().get("title").getAsString());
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

    /** A rule set to the last Monday stays the last Monday when the start moves to a last Monday on the 22nd and the picker is closed unchanged. */
    @Test
    public void lastMondayRuleKeptWhenThePickerIsClosedUnchanged() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_calendar_edit_title)).setText("Pharmacy visit");
        pickStartDate(edit, 2027, 2, 29); // the fifth, so last, Monday of March
        AlertDialog picker = openRecurrencePicker(edit);
        ((Switch) firstOf(picker.getWindow().getDecorView(), Switch.class)).setChecked(true);
        ((Spinner) firstOf(picker.getWindow().getDecorView(), Spinner.class)).setSelection(3); // monthly
        JobTestSupport.settle();
        RadioGroup month = (RadioGroup) firstOf(picker.getWindow().getDecorView(), RadioGroup.class);
        ((RadioButton) month.getChildAt(1)).setChecked(true); // on the weekday
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        pickStartDate(edit, 2027, 1, 22); // the fourth Monday of February, also its last
        openRecurrencePicker(edit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String rule = serverEvents(me).get(0).getAsJsonObject().get("rrule").getAsString();
        assertTrue(rule, rule.contains("BYDAY=-1MO"));
    }

    private static void pickStartDate(Activity edit, int year, int month, int day) throws Exception {
        edit.findViewById(R.id.module_calendar_edit_start_date).performClick();
        JobTestSupport.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) firstOf(dialog.getWindow().getDecorView(), DatePicker.class)).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
    }

    private static AlertDialog openRecurrencePicker(Activity edit) throws Exception {
        edit.findViewById(R.id.module_calendar_edit_bton_rrule).performClick();
        JobTestSupport.settle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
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

    /**
     * On a phone's screen (laid out at 1080x1920) the everyone calendar shows its view switcher, today and filter buttons, and they work;
     * an event from the server without a colour opens from the day view in its viewer with a coloured header band and its reminder row,
     * and its toolbar's back button closes it; an event with a helper shows its assignee row.
     */
    @Test
    public void onAPhoneTheCalendarsControlsAndAnEventsViewerShow() throws Exception {
        Person me = JobTestSupport.signUp();
        String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC) + "T12:00:00Z";
        JobTestSupport.server("POST", "people/" + me.getId() + "/calendar_events", "{\"title\":\"Dentist\",\"location\":\"1 Main Street\",\"reminder1\":900,"
                + "\"starts_at\":\"" + today + "\",\"ends_at\":\"" + today.replace("T12", "T13") + "\"}");
        JobTestSupport.server("POST", "people/" + me.getId() + "/calendar_events", "{\"title\":\"Ride to clinic\",\"reminder1\":900,\"reminder2\":3600,"
                + "\"responsible_people\":[{\"id\":\"" + me.getId() + "\",\"best_name_or_you\":\"You\"}],"
                + "\"starts_at\":\"" + today.replace("T12", "T15") + "\",\"ends_at\":\"" + today.replace("T12", "T16") + "\"}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forEveryone().on("calendar").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 1080, 1920);
        for (int id : new int[]{R.id.module_calendar_selector, R.id.module_calendar_today, R.id.module_calendar_filter}) {
            assertOnScreen(screen.findViewById(id));
        }
        assertTrue("the filter button shows no icon", ((android.widget.ImageButton) screen.findViewById(R.id.module_calendar_filter)).getDrawable() != null);
        // the switcher shows the day view above it; a day ahead, today's button brings today's events back
        CalendarFragment calendar = calendarOf(screen.getSupportFragmentManager().getFragments());
        android.widget.Spinner switcher = screen.findViewById(R.id.module_calendar_selector);
        for (int i = 0; i < switcher.getCount(); i++) {
            if (switcher.getItemAtPosition(i) == CalendarViewSelectorAdapter.ViewType.DAY) {
                switcher.setSelection(i);
            }
        }
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 1080, 1920);
        View day = calendar.getChildFragmentManager().findFragmentByTag(DayFragment.TAG).requireView();
        android.widget.ListView events = day.findViewById(android.R.id.list);
        assertOnScreen(events);
        clickButton(day, "\u203a");
        JobTestSupport.settle();
        assertTrue(texts(day), !texts(day).contains("Dentist"));
        screen.findViewById(R.id.module_calendar_today).performClick();
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 1080, 1920);
        assertTrue(texts(day), texts(day).contains("Dentist") && texts(day).contains("Ride to clinic"));
        // the filter button opens the filter's choices
        screen.findViewById(R.id.module_calendar_filter).performClick();
        JobTestSupport.settle();
        AlertDialog filters = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("the filter shows no choices", filters != null && filters.isShowing() && filters.getListView().getCount() > 1);
        filters.dismiss();

        Activity dentist = openFromTheDayView(screen, events, "Dentist");
        View band = dentist.findViewById(R.id.module_calendar_event_headline);
        assertOnScreen(band);
        assertOnScreen(dentist.findViewById(R.id.module_calendar_event_when_datetime));
        int color = ((android.graphics.drawable.ColorDrawable) band.getBackground()).getColor();
        assertEquals("the header band is see-through: " + Integer.toHexString(color), 0xff, android.graphics.Color.alpha(color));
        assertOnScreen(dentist.findViewById(R.id.module_calendar_event_alert_1_text));
        // the toolbar's back button shows and closes the viewer, and its result returns to the calendar
        ArrayList<View> back = new ArrayList<>();
        dentist.findViewById(R.id.module_calendar_viewer_toolbar).findViewsWithText(back, dentist.getString(R.string.toolbar_back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("the viewer's toolbar shows no back button", back.size() == 1 && back.get(0).isShown() && JobTestSupport.onScreen(back.get(0)));
        back.get(0).performClick();
        JobTestSupport.settle();
        assertTrue("the back button left the viewer open", dentist.isFinishing());
        shadowOf(screen).receiveResult(dentist.getIntent(), shadowOf(dentist).getResultCode(), shadowOf(dentist).getResultIntent());
        JobTestSupport.settle();

        Activity ride = openFromTheDayView(screen, events, "Ride to clinic");
        for (int id : new int[]{R.id.module_calendar_event_headline, R.id.list_item_beloved_avatar, R.id.list_item_beloved_name,
                R.id.module_calendar_event_alert_1_text, R.id.module_calendar_event_alert_2_text}) {
            assertOnScreen(ride.findViewById(id));
        }
        assertTrue(ride.findViewById(R.id.module_calendar_edit_assigned_beloved).isShown());
    }

    /** At a phone's size, a person's agenda whose one event another carer deleted on the server shows empty after the sync. */
    @Test
    public void agendaShowsEmptyOnceItsOnlyEventIsDeletedOnTheServer() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger works the phone, as on a device
        Person me = JobTestSupport.signUp();
        java.time.Instant start = java.time.Instant.now().plusSeconds(7200).truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        String id = JobTestSupport.server("POST", "people/" + me.getId() + "/calendar_events", "{\"title\":\"Physio with Dr. Ng\",\"starts_at\":\"" + start
                + "\",\"ends_at\":\"" + start.plusSeconds(3600) + "\"}").getAsJsonArray("calendar_events").get(0).getAsJsonObject().get("id").getAsString();
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
        CalendarFragment calendar = calendarOf(screen.getSupportFragmentManager().getFragments());
        calendar.mCalendarViewSelector.setSelection(CalendarViewSelectorAdapter.ViewType.AGENDA.ordinal());
        JobTestSupport.settle();
        JobTestSupport.layOut(screen, 360, 640);
        android.widget.ListView agenda = (android.widget.ListView) calendar.getChildFragmentManager().findFragmentByTag(AgendaFragment.TAG).requireView();
        assertTrue(texts(agenda), texts(agenda).contains("Physio with Dr. Ng"));

        JobTestSupport.server("DELETE", "people/" + me.getId() + "/calendar_events/" + id, null);
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        JobTestSupport.layOut(screen, 360, 640);
        assertEquals(texts(agenda), 0, agenda.getCount());
        assertOnScreen(agenda);
    }

    /** Taps the event's row in the day view as a user would and lays out at a phone's size the viewer the app opens for it. */
    private static Activity openFromTheDayView(Activity screen, android.widget.ListView events, String title) throws Exception {
        for (int i = 0; i < events.getAdapter().getCount(); i++) {
            View row = events.getAdapter().getView(i, null, events);
            if (texts(row).contains(title)) {
                events.performItemClick(row, i, events.getAdapter().getItemId(i));
                JobTestSupport.settle();
                Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
                JobTestSupport.settle();
                JobTestSupport.layOut(viewer, 1080, 1920);
                return viewer;
            }
        }
        throw new AssertionError(title + " is not in the day view: " + texts(events));
    }

    private static void assertOnScreen(View view) {
        String name = view.getResources().getResourceEntryName(view.getId());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " measures " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1] + (view.isShown() ? "" : ", not shown"),
                view.isShown() && JobTestSupport.onScreen(view));
    }

    private static void clickButton(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no " + text + " button in " + texts(view), !found.isEmpty());
        found.get(0).performClick();
    }

    private static String texts(View view) {
        List<TextView> found = new ArrayList<>();
        collectTexts(view, found);
        StringBuilder all = new StringBuilder();
        for (TextView text : found) {
            all.append(text.getText()).append('|');
        }
        return all.toString();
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
