package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceDayFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRefillRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.RefillReminderEditDialog;
import com.evvinex.caredroid.pods.datetimepicker.time.TimePickerDialog;
import com.evvinex.caredroid.careapp.ui.modules.medications.details.MedicationViewerFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewsFragment;
import com.evvinex.caredroid.support.v7.widget.Toolbar;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.LocalDate;

/** Medication jobs: a medication added, edited, made inactive and deleted reaches the server, one with no name is refused as the code refuses it (its message shown, nothing stored or synced); a reminder's dose shows on the schedule, marked taken it reaches the server and the streak card counts the day; a reminder time, a morning reminder or a refill reminder set on the medication's viewer reaches the server linked to it; the fulfilment pharmacy's call card dials its number. */
@RunWith(RobolectricTestRunner.class)
public class MedicationJobTest {

    private Activity show(Uri uri) throws Exception {
        Activity screen = JobTestSupport.showModule(uri);
        JobTestSupport.settle();
        // An editor is ready once its draft is loaded (or created for a new medication).
        MedicationEditFragment editor = find(((FragmentActivity) screen).getSupportFragmentManager(), MedicationEditFragment.class);
        for (int i = 0; i < 5 && editor != null && editor.mDraft == null; i++) JobTestSupport.settle();
        return screen;
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static <T> T find(FragmentManager fm, Class<T> clazz) {
        for (Fragment f : fm.getFragments()) {
            if (clazz.isInstance(f)) return clazz.cast(f);
            T child = find(f.getChildFragmentManager(), clazz);
            if (child != null) return child;
        }
        return null;
    }

    @Test
    public void medicationWithoutNameIsRefused() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity add = show(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build());
        type(add, R.id.module_medication_edit_dosage_edit, "10 mg");
        add.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.module_medication_edit_write_name), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).countOf());
        assertFalse("a refused medication asked for a sync", JobTestSupport.runRequestedSync());
    }

    @Test
    public void medicationAddedReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        JsonArray meds = serverMedications(me);
        assertEquals(1, meds.size());
        assertEquals("Lisinopril", meds.get(0).getAsJsonObject().get("name").getAsString());

        Medication stored = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst();
        save(me, ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("medications").withId(stored.getLocalId()).build(), "Losartan");
        assertEquals("Losartan", serverMedications(me).get(0).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void medicationMadeInactiveThenDeletedOnTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        assertTrue(serverMedications(me).get(0).getAsJsonObject().get("active").getAsBoolean());
        save(me, ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("medications").withId(id).build(), "Lisinopril", R.id.module_medication_edit_property_active_check);
        assertFalse(serverMedications(me).get(0).getAsJsonObject().get("active").getAsBoolean());

        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationViewerFragment.class).mToolbar.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        JobTestSupport.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(0, serverMedications(me).size());
    }

    @Test
    public void medicationListSharedAsPdf() throws Exception {
        Person me = JobTestSupport.signUp();
        server("PUT", "people/" + me.getId() + "/profile", "{\"person\":{\"contact_attributes\":{\"name\":\"Ann Lee\"}}}"); // the document is named after the person
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        Activity screen = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("medications_share_previews").build());
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        GridView previews = find(((FragmentActivity) screen).getSupportFragmentManager(), MedicationSharePreviewsFragment.class).mPreviewsView;
        assertTrue("no preview is offered", previews.getAdapter().getCount() > 0);
        previews.performItemClick(null, 0, 0);
        JobTestSupport.settle();
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();

        ((Toolbar) viewer.findViewById(R.id.module_medications_share_preview_toolbar)).getMenu().performIdentifierAction(R.id.menu_medication_share, 0);
        Intent chooser = null;
        for (int i = 0; i < 10 && chooser == null; i++) {
            JobTestSupport.settle();
            chooser = shadowOf(viewer).getNextStartedActivity();
        }
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String pdf = new String(Files.readAllBytes(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Lisinopril"));
    }

    private void save(Person me, Uri uri, String name, int... clicks) throws Exception {
        Activity screen = show(uri);
        for (int click : clicks) screen.findViewById(click).performClick();
        type(screen, R.id.module_medication_edit_name_edit, name);
        type(screen, R.id.module_medication_edit_dosage_edit, "10 mg");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        // The screen asks for two syncs in a row (the medications content type, then 63); the shadow content resolver keeps
        // only the last request's extras, where the system runs both. The first one is asked again here.
        SyncService.syncPartialForPerson(RuntimeEnvironment.getApplication(), me.getLocalId(), new Config(RuntimeEnvironment.getApplication()).getContentType());
        assertTrue(JobTestSupport.runRequestedSync());
    }

    private static JsonArray serverMedications(Person me) throws Exception {
        return server("GET", "people/" + me.getId() + "/medications", null).getAsJsonArray("medications");
    }

    private static JsonObject server(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A medication with a daily reminder at the given time, stored on the server and synced; returns its server id. */
    private static String medicationWithReminder(Person me, String name, String remindAt) throws Exception {
        String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"" + name + "\",\"dosage\":\"500 mg\",\"active\":true}}")
                .getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + remindAt + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        return mid;
    }

    private static List<Fragment> all(FragmentManager fm, List<Fragment> into) {
        for (Fragment f : fm.getFragments()) {
            into.add(f);
            all(f.getChildFragmentManager(), into);
        }
        return into;
    }

    @Test
    public void doseTakenOnTheScheduleReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        String mid = medicationWithReminder(me, "Metformin", "00:00");
        Robolectric.buildActivity(MainShellActivity.class).setup(); // the shell the Schedule tab belongs to
        JobTestSupport.settle();
        ActivityController<ModalActivity> schedule = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(RuntimeEnvironment.getApplication(),
                ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("adherence").build(), new Bundle(), false)).setup();
        JobTestSupport.settle();
        AdherenceDayFragment today = null;
        for (Fragment f : all(schedule.get().getSupportFragmentManager(), new ArrayList<>())) {
            if (f instanceof AdherenceDayFragment && ((AdherenceDayFragment) f).mDate.toLocalDate().equals(LocalDate.now())) today = (AdherenceDayFragment) f;
        }
        ListAdapter doses = today.mListView.getAdapter();
        assertEquals(1, doses.getCount());
        StaticListView meds = doses.getView(0, null, today.mListView).findViewById(R.id.list_item_adherence_event_meds);
        View dose = meds.getChildAt(0);
        assertEquals("Metformin", ((TextView) dose.findViewById(R.id.adherence_med_name)).getText().toString());

        dose.findViewById(R.id.adherence_med_checkbox).performClick();
        JobTestSupport.settle();
        // The doses marked are sent when the schedule is left.
        schedule.pause().stop().destroy();
        assertTrue("leaving the schedule asked for no sync", JobTestSupport.runRequestedSync());
        String day = LocalDate.now().toString();
        JsonArray points = server("GET", "people/" + me.getId() + "/adherence_events?start_query=" + day + "&end_query=" + day, null).getAsJsonArray("adherence_data_points");
        assertEquals(1, points.size());
        assertEquals(mid, points.get(0).getAsJsonObject().getAsJsonObject("links").get("medication").getAsString());
        assertEquals("taken", points.get(0).getAsJsonObject().get("status").getAsString());

        // Back on the schedule, the streak card counts today, all of whose doses were taken.
        Activity again = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("adherence").build());
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        assertEquals("1", ((TextView) again.findViewById(R.id.view_streak_stats_active_value)).getText().toString());
    }

    private static <T extends View> T first(View view, Class<T> clazz) {
        if (clazz.isInstance(view)) return clazz.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), clazz);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void reminderTimeAddedOnTheMedicationReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        MedicationRemindersEditFragment reminders = find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationRemindersEditFragment.class);
        reminders.mAddView.performClick();
        TextView time = reminders.mContainer.getChildAt(0).findViewById(R.id.list_item_reminder_edit_time_text);
        Spanned text = (Spanned) time.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(time); // the time is tapped
        JobTestSupport.settle();
        TimePickerDialog picker = (TimePickerDialog) reminders.getChildFragmentManager().findFragmentByTag(BaseRemindersEditFragment.FRAG_TAG_TIME_PICKER);
        TimePicker clock = first(picker.getDialog().getWindow().getDecorView(), TimePicker.class);
        clock.setHour(8);
        clock.setMinute(30);
        ((android.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        viewer.onBackPressed(); // leaving the viewer saves the tab's changes
        JobTestSupport.settle();
        assertTrue("saving the reminder asked for no sync", JobTestSupport.runRequestedSync());

        JsonObject answer = server("GET", "people/" + me.getId() + "/medications", null);
        JsonArray stored = answer.getAsJsonArray("medication_reminders");
        assertEquals(1, stored.size());
        assertEquals("08:30", stored.get(0).getAsJsonObject().get("remind_at").getAsString());
        assertEquals(stored.get(0).getAsJsonObject().get("id"),
                answer.getAsJsonArray("medications").get(0).getAsJsonObject().getAsJsonObject("links").getAsJsonArray("medication_reminders").get(0));
    }

    @Test
    public void fulfilmentPharmacyCalledFromTheMedicationList() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/pharmacy_orders", "{\"pharmacy_order\":{\"fulfillment_pharmacy\":\"HumanaPharmacy\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Robolectric.buildActivity(MainShellActivity.class).setup(); // the shell loads the person the module shows
        JobTestSupport.settle();
        Activity list = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("medications").build());
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        View card = find(((FragmentActivity) list).getSupportFragmentManager(), MedicationsFragment.class).mFulfillmentPharmacySupportCard;
        assertEquals(View.VISIBLE, card.getVisibility());

        card.findViewById(R.id.card_design_playground_primary_btn).performClick();
        JobTestSupport.settle();
        Intent call = shadowOf(list).getNextStartedActivity();
        assertEquals(Uri.parse(list.getString(R.string.humana_pharmacy_phone_uri)), call.getData());
        assertEquals("tel", call.getData().getScheme());
    }

    @Test
    public void morningReminderTickedOnTheMedicationReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        ViewGroup buckets = viewer.findViewById(R.id.module_medication_global_reminder_list);
        buckets.getChildAt(0).findViewById(R.id.item_global_reminder_checkbox).performClick(); // the morning time
        viewer.onBackPressed();
        JobTestSupport.settle();
        assertTrue("saving the reminder asked for no sync", JobTestSupport.runRequestedSync());

        JsonObject stored = server("GET", "people/" + me.getId() + "/medications", null).getAsJsonArray("medication_reminders").get(0).getAsJsonObject();
        assertEquals("morning", stored.get("label").getAsString());
        assertEquals("08:00", stored.get("remind_at").getAsString());
    }

    @Test
    public void refillReminderSetOnTheMedicationReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        MedicationRefillRemindersEditFragment refill = find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationRefillRemindersEditFragment.class);
        refill.mRefillReminderAddButton.performClick();
        JobTestSupport.settle();
        RefillReminderEditDialog dialog = (RefillReminderEditDialog) refill.getChildFragmentManager().findFragmentByTag(MedicationRefillRemindersEditFragment.TAG_REFILL_REMINDER_DIALOG);
        dialog.getView().findViewById(R.id.refill_reminder_done).performClick(); // every 30 days, as offered
        JobTestSupport.settle();
        viewer.onBackPressed();
        JobTestSupport.settle();
        assertTrue("saving the refill reminder asked for no sync", JobTestSupport.runRequestedSync());

        JsonObject answer = server("GET", "people/" + me.getId() + "/medications", null);
        JsonObject event = answer.getAsJsonArray("calendar_events").get(0).getAsJsonObject();
        assertEquals("FREQ=DAILY;INTERVAL=30", event.get("rrule").getAsString());
        assertEquals(event.get("id"), answer.getAsJsonArray("medications").get(0).getAsJsonObject().getAsJsonObject("links").get("refill_reminder"));
    }
}
