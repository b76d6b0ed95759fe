package com.evvinex.caredroid.careapp.ui.modules.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Calendar job: an appointment added on the calendar edit screen reaches the server, and the app's content provider answers for it; edited and deleted from its viewer, it changes and goes on the server. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobTest {

    @Test
    public void appointmentAddedReachesTheServerAndTheProvider() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("calendar").build());
        JobTestSupport.settle();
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

    private static JsonArray serverEvents(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/calendar_events", null).getAsJsonArray("calendar_events");
    }
}
