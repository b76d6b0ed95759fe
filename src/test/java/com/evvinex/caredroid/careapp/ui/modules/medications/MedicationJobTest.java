package com.evvinex.caredroid.careapp.ui.modules.medications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvinex.caredroid.JobTestSupport.server;

import android.app.Activity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.joda.time.DateTimeUtils;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import androidx.fragment.app.DialogFragment;
import android.widget.ToggleButton;
import android.widget.Spinner;
import android.content.Context;
import android.app.NotificationManager;
import android.app.Notification;
import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.common.ColoredAddDrawable;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseRemindersEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceDayFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceParameters;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceReminderFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.TextProgressView;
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/** Medication jobs: a medication added, edited, made inactive and deleted reaches the server, one with no name is refused as the code refuses it (its message shown, nothing stored or synced); a reminder's dose shows on the schedule, marked taken it reaches the server and the streak card counts the day; the streak card shows each value over its bar (a current run half as long as the best has a bar about half as long) and hides the best when there is none; skipped, changed and undone, and marked on a past day, it reaches the server too; the calendar shows the days taken and missed; from the server's streaks the home tab shows the new-best card on the day a run beats the record, and the recover card once a streak broke; a reminder time, a morning reminder or a refill reminder set on the medication's viewer reaches the server linked to it (the reminders editor's add row shows its word and adds a row); a new user's reminder days set there reach the server and its alarm fires as a notification; a synced reminder is edited there; the morning time changed is every medication's morning time; the list shows active and inactive medications; the fulfilment pharmacy's call card and the refill button of the medication tapped in the list dial their numbers; the list of a person with no name is shared as a PDF from the tab's share button; the tab's list pulled down at its top starts a refresh; the tab's adherence card of medications added today counts their doses from today on, and the doses missed today; a drag on the schedule's list scrolled by whole rows is the list's, not the pane's. */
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
        View name = add.findViewById(R.id.module_medication_edit_name_container);
        assertTrue("the form is not laid out", name.getHeight() > 0 && add.findViewById(R.id.module_medication_edit_dosage_container).getTop() >= name.getBottom()
                && add.findViewById(R.id.module_cancel_save_control_save_bton).getHeight() > 0);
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
    public void medicationListOfAPersonWithNoNameSharedAsPdf() throws Exception {
        Person me = JobTestSupport.signUp(); // who gave no name
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        // The tab's share button, drawn with its icon, opens the previews.
        MedicationsFragment tab = medicationsTab();
        android.widget.ImageButton shareButton = tab.mToolbar.findMenuButton(R.id.menu_medication_share).getImageButton();
        assertTrue("the tab's share button is " + shareButton.getWidth() + "x" + shareButton.getHeight() + " with icon " + shareButton.getDrawable(),
                shareButton.getDrawable() != null && shareButton.getDrawable().getIntrinsicWidth() > 0 && shareButton.getWidth() >= shareButton.getDrawable().getIntrinsicWidth() && shareButton.getHeight() > 0);
        while (shadowOf(tab.requireActivity()).getNextStartedActivity() != null) ; // the screens opened so far
        shareButton.performClick();
        JobTestSupport.settle();
        Activity screen = Robolectric.buildActivity(ModalActivity.class, shadowOf(tab.requireActivity()).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        GridView previews = find(((FragmentActivity) screen).getSupportFragmentManager(), MedicationSharePreviewsFragment.class).mPreviewsView;
        assertTrue("no preview is offered", previews.getAdapter().getCount() > 0);
        // At a phone's size (360x640 dp at the test's density) the previews run past the screen; the toolbar and the first preview show.
        JobTestSupport.layOut(screen, 360, 640);
        View previewsBar = screen.findViewById(R.id.module_medications_share_previews_toolbar);
        assertTrue("previews: toolbar " + previewsBar.getWidth() + "x" + previewsBar.getHeight() + ", grid " + previews.getHeight() + " high",
                JobTestSupport.onScreen(previewsBar) && previews.getChildCount() > 0 && JobTestSupport.onScreen(previews.getChildAt(0)));
        previews.performItemClick(null, 0, 0);
        JobTestSupport.settle();
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        JobTestSupport.layOut(viewer, 360, 640);
        View viewerBar = viewer.findViewById(R.id.module_medications_share_preview_toolbar);
        assertTrue("preview: toolbar " + viewerBar.getWidth() + "x" + viewerBar.getHeight(), JobTestSupport.onScreen(viewerBar));

        ((Toolbar) viewer.findViewById(R.id.module_medications_share_preview_toolbar)).getMenu().performIdentifierAction(R.id.menu_medication_share, 0);
        Intent chooser = null;
        for (int i = 0; i < 10 && chooser == null; i++) {
            JobTestSupport.settle();
            chooser = shadowOf(viewer).getNextStartedActivity();
        }
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme()); // through the app's file provider, as Android lets apps share files
        String pdf = new String(org.apache.commons.io.IOUtils.toByteArray(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(stream)), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("Lisinopril"));

        // A preview the server answers with an error (a 500) shows, in its cell, the no-content box and the preview's title under it:
        // the check task's steps (the list emptied, each preview published, then done) with a frame drawn before the last.
        com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewsAdapter cells =
                (com.evvinex.caredroid.careapp.ui.modules.medications.share.MedicationSharePreviewsAdapter) previews.getAdapter();
        List<com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview> checked = new ArrayList<>();
        for (int i = 0; i < cells.getCount(); i++) checked.add(cells.getItem(i));
        cells.startUpdate();
        checked.get(0).m500Error = true;
        for (com.evvinex.caredroid.careapp.ui.modules.medications.share.Preview p : checked) cells.update(p);
        JobTestSupport.layOut(screen, 360, 640);
        cells.finishUpdate();
        View failed = previews.getChildAt(0), title = failed.findViewById(R.id.list_item_medication_share_preview_title);
        assertTrue("a failed preview's title is " + title.getWidth() + "x" + title.getHeight(), failed.findViewById(R.id.list_item_medication_share_preview_no_content_root).isShown() && JobTestSupport.onScreen(title));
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

    private static String medicationWithReminder(Person me, String name, String remindAt) throws Exception {
        return medicationWithReminder(me, name, remindAt, DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()));
    }

    /** A medication with a daily reminder at the given time from the given start, stored on the server and synced; returns its server id. */
    private static String medicationWithReminder(Person me, String name, String remindAt, String startsAt) throws Exception {
        String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"" + name + "\",\"dosage\":\"500 mg\",\"active\":true}}")
                .getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + remindAt + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + startsAt + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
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

    private static ActivityController<ModalActivity> openSchedule(Person me) throws Exception {
        return openSchedule(me, null);
    }

    /** The schedule opened at a day, as the streak cards open it, or as the tab opens it when none is given. */
    private static ActivityController<ModalActivity> openSchedule(Person me, DateTime at) throws Exception {
        ModuleUri uri = ModuleUri.perform(ModuleUri.ACTION_VIEW);
        if (at != null) uri = uri.withParcelableArgument(AdherenceFragment.KEY_PARAMETERS, new AdherenceParameters(at));
        ActivityController<ModalActivity> schedule = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(RuntimeEnvironment.getApplication(),
                uri.forPerson(me.getLocalId()).on("adherence").build(), new Bundle(), false)).setup();
        JobTestSupport.settle();
        return schedule;
    }

    private static <T extends Fragment> T find(ActivityController<ModalActivity> screen, Class<T> clazz, java.util.function.Predicate<T> which) {
        for (Fragment f : all(screen.get().getSupportFragmentManager(), new ArrayList<>())) {
            if (clazz.isInstance(f) && which.test(clazz.cast(f))) return clazz.cast(f);
        }
        return null;
    }

    private static EditText editIn(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText edit = editIn(((android.view.ViewGroup) view).getChildAt(i));
            if (edit != null) return edit;
        }
        return null;
    }

    /** The one dose row the schedule shows on the given day. */
    private static View dose(ActivityController<ModalActivity> schedule, LocalDate date) {
        AdherenceDayFragment day = find(schedule, AdherenceDayFragment.class, f -> f.mDate.toLocalDate().equals(date));
        ListAdapter doses = day.mListView.getAdapter();
        assertEquals(1, doses.getCount());
        StaticListView meds = doses.getView(0, null, day.mListView).findViewById(R.id.list_item_adherence_event_meds);
        return meds.getChildAt(0);
    }

    /** Leaves the schedule (which sends the doses marked), runs that sync, and returns the dose the server holds for the day. */
    private static JsonObject leaveAndGetServerDose(ActivityController<ModalActivity> schedule, Person me, LocalDate date) throws Exception {
        schedule.pause().stop().destroy();
        assertTrue("leaving the schedule asked for no sync", JobTestSupport.runRequestedSync());
        JsonArray points = server("GET", "people/" + me.getId() + "/adherence_events?start_query=" + date + "&end_query=" + date, null).getAsJsonArray("adherence_data_points");
        assertEquals(1, points.size());
        return points.get(0).getAsJsonObject();
    }

    @Test
    public void doseTakenOnTheScheduleReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        String mid = medicationWithReminder(me, "Metformin", "00:00");
        Robolectric.buildActivity(MainShellActivity.class).setup(); // the shell the Schedule tab belongs to
        JobTestSupport.settle();
        ActivityController<ModalActivity> schedule = openSchedule(me);
        View dose = dose(schedule, LocalDate.now());
        assertEquals("Metformin", ((TextView) dose.findViewById(R.id.adherence_med_name)).getText().toString());
        // Laid out on a screen, the day list has height and shows the dose's row.
        JobTestSupport.layOut(schedule.get(), 1080, 1920);
        AdherenceDayFragment day = find(schedule, AdherenceDayFragment.class, f -> f.mDate.toLocalDate().equals(LocalDate.now()));
        assertTrue("the day list has no height", day.mListView.getHeight() > 0);
        assertTrue("the day list shows no row", day.mListView.getChildCount() > 0);

        dose.findViewById(R.id.adherence_med_checkbox).performClick();
        JobTestSupport.settle();
        JsonObject point = leaveAndGetServerDose(schedule, me, LocalDate.now());
        assertEquals(mid, point.getAsJsonObject("links").get("medication").getAsString());
        assertEquals("taken", point.get("status").getAsString());

        // Back on the schedule, the streak card counts today, all of whose doses were taken.
        Activity again = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("adherence").build());
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        assertEquals("1", ((TextView) again.findViewById(R.id.view_streak_stats_active_value)).getText().toString());
    }

    @Test
    public void doseSkippedChangedAndUndoneOnTheScheduleReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        medicationWithReminder(me, "Metformin", "00:00");
        LocalDate today = LocalDate.now();
        ActivityController<ModalActivity> schedule = openSchedule(me);
        dose(schedule, today).findViewById(R.id.adherence_med_details_container).performLongClick(); // a long press skips the dose
        JobTestSupport.settle();
        assertEquals("skipped", leaveAndGetServerDose(schedule, me, today).get("status").getAsString());

        // Taken after all, then its details changed: the quantity taken.
        schedule = openSchedule(me);
        dose(schedule, today).findViewById(R.id.adherence_med_checkbox).performClick();
        JobTestSupport.settle();
        dose(schedule, today).findViewById(R.id.adherence_med_info).performClick();
        JobTestSupport.settle();
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        editIn(details.getWindow().getDecorView()).setText("2");
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        JsonObject point = leaveAndGetServerDose(schedule, me, today);
        assertEquals("taken", point.get("status").getAsString());
        assertEquals("2", point.get("quantity").getAsString());

        // Undone: back to not taken.
        schedule = openSchedule(me);
        dose(schedule, today).findViewById(R.id.adherence_med_info).performClick();
        JobTestSupport.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        JobTestSupport.settle();
        assertEquals("unknown", leaveAndGetServerDose(schedule, me, today).get("status").getAsString());
    }
    @Test
    public void yesterdaysDoseShownAndMarkedOnThePastDay() throws Exception {
        Person me = JobTestSupport.signUp();
        LocalDate yesterday = LocalDate.now().minusDays(1);
        medicationWithReminder(me, "Metformin", "00:00", yesterday.toDateTimeAtStartOfDay().toString());
        ActivityController<ModalActivity> schedule = openSchedule(me);
        AdherenceFragment adherence = find(schedule, AdherenceFragment.class, f -> true);
        adherence.mFragmentViewPager.setCurrentItem(adherence.mFragmentViewPager.getCurrentItem() - 1); // swiped back a day
        JobTestSupport.settle();
        assertEquals(yesterday, adherence.mSelectedDate.toLocalDate());
        dose(schedule, yesterday).findViewById(R.id.adherence_med_checkbox).performClick();
        JobTestSupport.settle();
        assertEquals("taken", leaveAndGetServerDose(schedule, me, yesterday).get("status").getAsString());
    }

    /** Sets on the server the status of each scheduled dose from one day to another, and syncs. */
    private static void mark(Person me, LocalDate from, LocalDate to, java.util.function.Function<LocalDate, String> status) throws Exception {
        for (JsonElement p : server("GET", "people/" + me.getId() + "/adherence_events?start_query=" + from + "&end_query=" + to, null).getAsJsonArray("adherence_data_points")) {
            LocalDate day = DateUtils.getDateTimeFromTimestamp(p.getAsJsonObject().get("time_stamp").getAsString()).toLocalDate();
            server("POST", "people/" + me.getId() + "/adherence_data_points", "{\"adherence_data_points\":[{\"id\":\"" + p.getAsJsonObject().get("id").getAsString() + "\",\"status\":\"" + status.apply(day) + "\"}]}");
        }
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
    }

    /** The cards that the home tab's dashboard shows, once the awaited ones show or after ten settles. */
    private static List<String> homeCards(String... awaited) throws Exception {
        FragmentActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        List<String> owners = new ArrayList<>();
        for (int i = 0; i < 10 && !owners.containsAll(java.util.Arrays.asList(awaited)); i++) {
            JobTestSupport.settle();
            owners.clear();
            for (Fragment f : all(shell.getSupportFragmentManager(), new ArrayList<>())) {
                if (!(f instanceof DashboardFragment)) continue;
                for (RecyclerItem item : ((RecyclerItemAdapter) ((DashboardFragment) f).delegate.getRecyclerView().getAdapter()).getCurrentList()) {
                    if (item instanceof CardRecyclerViewItem) owners.add(((CardRecyclerViewItem) item).getCardConfig().getOwnerId());
                }
            }
        }
        return owners;
    }

    @Test
    public void newBestAndRecoverStreakCardsShowFromTheServersStreaks() throws Exception {
        Person me = JobTestSupport.signUp();
        LocalDate today = LocalDate.now();
        // Taken three days ago, missed the day after, taken since: today's run of two days beats the best of one (and the week's progress shows).
        medicationWithReminder(me, "Metformin", "12:00", today.minusDays(3).toDateTimeAtStartOfDay().toString()); // noon: the same day in the server's UTC days
        mark(me, today.minusDays(3), today, day -> day.equals(today.minusDays(2)) ? "unknown" : "taken");
        List<String> cards = homeCards("STREAKS_ADHERENCE_NEW_BEST", "ADHERENCE_PROGRESS");
        assertTrue(cards.toString(), cards.contains("STREAKS_ADHERENCE_NEW_BEST") && !cards.contains("STREAKS_ADHERENCE_RECOVER") && cards.contains("ADHERENCE_PROGRESS"));

        // Yesterday missed too: the streak broke the day before yesterday, and the card to recover it shows instead.
        mark(me, today.minusDays(1), today.minusDays(1), day -> "unknown");
        cards = homeCards("STREAKS_ADHERENCE_RECOVER");
        assertTrue(cards.toString(), cards.contains("STREAKS_ADHERENCE_RECOVER") && !cards.contains("STREAKS_ADHERENCE_NEW_BEST"));
    }

    private static String rect(View v) {
        return v.getLeft() + "," + v.getTop() + "-" + v.getRight() + "," + v.getBottom();
    }

    @Test
    public void streakCardShowsEachValueOverItsBarAndHidesTheBestWhenThereIsNone() throws Exception {
        Person me = JobTestSupport.signUp();
        LocalDate today = LocalDate.now();
        medicationWithReminder(me, "Metformin", "12:00", today.minusDays(9).toDateTimeAtStartOfDay().toString()); // noon: the same day in the server's UTC days
        mark(me, today.minusDays(2), today, day -> "taken"); // a first run of three days: no best streak yet
        Robolectric.buildActivity(MainShellActivity.class).setup(); // the shell the Schedule tab belongs to
        JobTestSupport.settle();
        Activity screen = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("adherence").build());
        JobTestSupport.layOut(screen, 360, 640);
        View active = screen.findViewById(R.id.view_streak_stats_active_value), best = screen.findViewById(R.id.view_streak_stats_best_value);
        View bestTitle = screen.findViewById(R.id.view_streak_stats_best_title), activeBar = screen.findViewById(R.id.view_streak_stats_active_progress_bar);
        View bestBar = screen.findViewById(R.id.view_streak_stats_best_progress_bar);
        assertTrue("with no best streak, its value, title or bar shows", active.isShown() && !best.isShown() && !bestTitle.isShown() && !bestBar.isShown());

        // Six days taken before a missed one: current 3, best 6 (the current bar ends at 0.555 of the width, the best at its end).
        mark(me, today.minusDays(9), today.minusDays(4), day -> "taken");
        JobTestSupport.layOut(screen, 360, 640);
        String seen = "current " + rect(active) + " bar " + rect(activeBar) + ", best " + rect(best) + " title " + rect(bestTitle) + " bar " + rect(bestBar);
        assertTrue(seen, "6".equals(((TextView) best).getText().toString()) && activeBar.getLeft() == 0 && bestBar.getLeft() == 0 && activeBar.getHeight() > 0 && bestBar.getHeight() > 0
                && activeBar.getRight() == screen.findViewById(R.id.view_streak_stats_active_guideline).getLeft() && bestBar.getRight() == screen.findViewById(R.id.view_streak_stats_best_guideline).getLeft()
                && Math.abs(activeBar.getWidth() * 2 - bestBar.getWidth()) <= bestBar.getWidth() / 5
                && active.getBottom() <= activeBar.getTop() && activeBar.getBottom() <= best.getTop() && best.getRight() <= bestTitle.getLeft() && best.getBottom() <= bestBar.getTop());
    }

    @Test
    public void historyShowsTheDaysTakenSkippedAndMissed() throws Exception {
        Person me = JobTestSupport.signUp();
        // Three past days of one month, the month the calendar shows.
        LocalDate taken = LocalDate.now().minusDays(LocalDate.now().getDayOfMonth() > 3 ? 1 : 4), skipped = taken.minusDays(1), missed = taken.minusDays(2);
        medicationWithReminder(me, "Metformin", "00:00", missed.toDateTimeAtStartOfDay().toString());
        mark(me, missed, taken, day -> day.equals(taken) ? "taken" : day.equals(skipped) ? "skipped" : "unknown");

        ActivityController<ModalActivity> schedule = openSchedule(me, taken.toDateTimeAtStartOfDay());
        AdherenceFragment adherence = find(schedule, AdherenceFragment.class, f -> true);
        java.util.Map<LocalDate, TextProgressView> days = new java.util.HashMap<>();
        for (TextProgressView day : adherence.mAdherenceCalendarPagerAdapter.mCurrentAdherenceCalendar.mAdherenceCalendar.mWeekdayButtonMap.values()) {
            days.put(((DateTime) day.getTag()).toLocalDate(), day);
        }
        assertEquals(1f, days.get(taken).getProgress(), 0f);
        assertEquals(0f, days.get(taken).getProgress2(), 0f);
        assertEquals(0f, days.get(missed).getProgress(), 0f);
        assertEquals(1f, days.get(missed).getProgress2(), 0f);
        assertEquals(0f, days.get(skipped).getProgress(), 0f);
        // At a phone's size the calendar's header leaves room for its month and days.
        JobTestSupport.layOut(schedule.get(), 360, 640);
        View month = adherence.mAdherenceCalendarPagerAdapter.mCurrentAdherenceCalendar.mAdherenceCalendar.mMonthTitle;
        assertTrue("month " + month.getWidth() + "x" + month.getHeight() + ", day " + days.get(taken).getWidth() + "x" + days.get(taken).getHeight(),
                month.getHeight() > 0 && days.get(taken).getHeight() > 0);

        // Tapping a day opens its doses: a skipped one is told apart from a missed one.
        int report = com.evvinex.caredroid.CareDroidTheme.getInstance().getColorReport();
        days.get(skipped).performClick();
        JobTestSupport.settle();
        assertEquals(android.graphics.Color.BLACK, ((TextView) dose(schedule, skipped).findViewById(R.id.adherence_med_name)).getCurrentTextColor());
        days.get(missed).performClick();
        JobTestSupport.settle();
        assertEquals(report, ((TextView) dose(schedule, missed).findViewById(R.id.adherence_med_name)).getCurrentTextColor());
    }

    /**
     * The dose screen of one reminder time (the adherence module's edit screen, opened by its module uri: no built screen asks for it
     * yet), with fifteen medications due at that time, at a phone's size: Take all, Snooze and Record stay on the screen under the doses.
     */
    @Test
    public void doseScreenOfAReminderTimeKeepsItsButtonsUnderALongList() throws Exception {
        Person me = JobTestSupport.signUp();
        StringBuilder ids = new StringBuilder();
        for (int i = 1; i <= 15; i++) {
            ids.append(i > 1 ? "," : "").append('"').append(server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Medication " + i + "\",\"dosage\":\"10 mg\",\"active\":true}}")
                    .getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString()).append('"');
        }
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"09:00\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\",\"links\":{\"medications\":[" + ids + "]}}]}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Activity doses = show(ModuleUri.performActionEdit().withParcelableArgument(AdherenceReminderFragment.KEY_PARAMETERS,
                AdherenceReminderFragment.Parameters.builder().timestamp(DateUtils.getTimestampFrom24h("09:00", TimeZone.getDefault())).build())
                .forPerson(me.getLocalId()).on("adherence").build());
        JobTestSupport.layOut(doses, 360, 640); // a phone's size at the test's density (360x640 dp): the fifteen doses don't fit
        android.widget.ListView list = doses.findViewById(R.id.module_adherence_reminder_list);
        assertEquals(1, list.getCount());
        for (int id : new int[] {R.id.module_adherence_reminder_take_all_doses, R.id.module_adherence_reminder_snooze_bton, R.id.module_adherence_reminder_record_bton}) {
            View button = doses.findViewById(id);
            assertTrue(doses.getResources().getResourceEntryName(id) + " is " + button.getWidth() + "x" + button.getHeight() + " under a list " + list.getHeight() + " high",
                    JobTestSupport.onScreen(button));
        }
    }

    private static <T extends View> T first(View view, Class<T> clazz) {
        if (clazz.isInstance(view)) return clazz.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), clazz);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the time of the editor's first reminder and sets it on the time picker. */
    private static void pickTime(MedicationRemindersEditFragment reminders, int hour, int minute) throws Exception {
        tap(reminders.mContainer.getChildAt(0).findViewById(R.id.list_item_reminder_edit_time_text));
        TimePickerDialog picker = (TimePickerDialog) reminders.getChildFragmentManager().findFragmentByTag(BaseRemindersEditFragment.FRAG_TAG_TIME_PICKER);
        TimePicker clock = first(picker.getDialog().getWindow().getDecorView(), TimePicker.class);
        clock.setHour(hour);
        clock.setMinute(minute);
        ((android.app.AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
    }

    /** Taps the first link of a text, as the user taps the time or the recurrence of a reminder. */
    private static void tap(TextView view) throws Exception {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        JobTestSupport.settle();
    }

    @Test
    public void reminderTimeAddedOnTheMedicationReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        MedicationRemindersEditFragment reminders = find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationRemindersEditFragment.class);
        TextView add = reminders.mAddView; // the editor's add row, scrolled to at a phone's size, shows its word
        JobTestSupport.layOut(viewer, 360, 640);
        add.requestRectangleOnScreen(new android.graphics.Rect(0, 0, add.getWidth(), add.getHeight()), true); // as a scroll by the user
        JobTestSupport.layOut(viewer, 360, 640);
        assertTrue("the add row reads '" + add.getText() + "' in " + add.getWidth() + "x" + add.getHeight(),
                JobTestSupport.onScreen(add) && add.getText().toString().equals(viewer.getString(R.string.list_item_reminder_edit_add_text)));
        add.performClick();
        assertEquals(1, reminders.mContainer.getChildCount());
        pickTime(reminders, 8, 30);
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
        card.findViewById(R.id.card_design_playground_heading_root).performClick(); // the closed card opened from its heading
        JobTestSupport.settle();
        assertEquals("the opened card's heading row", View.VISIBLE, card.findViewById(R.id.card_design_playground_headline_root).getVisibility());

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
        assertTrue("the viewer's tab is not laid out", viewer.findViewById(R.id.module_medication_viewer_detail_med_info_scroll_root).getHeight() > 0);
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

    @Test
    public void reminderWithItsDaysSetOnTheMedicationOfANewUserReachesTheServerAndFires() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp(); // the alarm keeps the time zone the sign-up sent
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        MedicationRemindersEditFragment reminders = find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationRemindersEditFragment.class);
        reminders.mAddView.performClick();
        tap(reminders.mContainer.getChildAt(0).findViewById(R.id.list_item_reminder_edit_frequency_text)); // "every day" is tapped
        android.app.Dialog days = ((DialogFragment) reminders.getChildFragmentManager().findFragmentByTag(BaseRemindersEditFragment.FRAG_TAG_RECURRENCE_PICKER)).getDialog();
        first(days.getWindow().getDecorView(), Spinner.class).setSelection(2); // every week, on today's and tomorrow's days (Sunday first)
        ViewGroup week = (ViewGroup) first(days.getWindow().getDecorView(), ToggleButton.class).getParent();
        for (int d = 0; d < 7; d++) {
            boolean wanted = d == LocalDate.now().getDayOfWeek() % 7 || d == LocalDate.now().plusDays(1).getDayOfWeek() % 7;
            if (((ToggleButton) week.getChildAt(d)).isChecked() != wanted) week.getChildAt(d).performClick();
        }
        ((android.app.AlertDialog) days).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        // The receiver alerts only within a minute of the alarm's time: the reminder is set for the coming minute.
        while (DateTime.now().getSecondOfMinute() > 40) Thread.sleep(500);
        DateTime at = DateTime.now().plusMinutes(1);
        pickTime(reminders, at.getHourOfDay(), at.getMinuteOfHour());
        viewer.onBackPressed();
        JobTestSupport.settle();
        assertTrue("saving the reminder asked for no sync", JobTestSupport.runRequestedSync());

        JsonObject stored = server("GET", "people/" + me.getId() + "/medications", null).getAsJsonArray("medication_reminders").get(0).getAsJsonObject();
        assertEquals(at.toString("HH:mm"), stored.get("remind_at").getAsString());
        String rule = stored.get("rrule").getAsString();
        java.util.Set<String> byDay = new java.util.HashSet<>(java.util.Arrays.asList(rule.replaceFirst(".*BYDAY=([A-Z,]+).*", "$1").split(",")));
        assertTrue(rule, rule.startsWith("FREQ=WEEKLY"));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(day(LocalDate.now()), day(LocalDate.now().plusDays(1)))), byDay);

        // The system fires its alarm at its time: a notification names the medication.
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (a.operation != null && AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) alarm = a;
        }
        assertEquals(at.toString("HH:mm"), new DateTime(alarm.triggerAtTime).toString("HH:mm"));
        try {
            DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime + 1000);
            new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
            for (int i = 0; i < 10 && shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty(); i++) JobTestSupport.settle();
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        List<Notification> posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        CharSequence[] lines = posted.get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertTrue(java.util.Arrays.toString(lines), java.util.Arrays.toString(lines).contains("Lisinopril"));
    }

    private static String day(LocalDate date) {
        return date.dayOfWeek().getAsShortText(java.util.Locale.ENGLISH).substring(0, 2).toUpperCase();
    }

    @Test
    public void reminderSyncedDownIsEditedOnTheMedication() throws Exception {
        Person me = JobTestSupport.signUp();
        medicationWithReminder(me, "Metformin", "09:00");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        MedicationRemindersEditFragment reminders = find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationRemindersEditFragment.class);
        assertEquals(1, reminders.mContainer.getChildCount());
        pickTime(reminders, 10, 15);
        viewer.onBackPressed();
        JobTestSupport.settle();
        assertTrue("saving the reminder asked for no sync", JobTestSupport.runRequestedSync());

        JsonArray stored = server("GET", "people/" + me.getId() + "/medications", null).getAsJsonArray("medication_reminders");
        assertEquals(1, stored.size());
        assertEquals("10:15", stored.get(0).getAsJsonObject().get("remind_at").getAsString());
    }

    /** Sets the morning time on the medication's global reminder times, with the time picker opened from the bucket's time. */
    private Activity morningAt(Person me, long id, int hour, int minute, String refused) throws Exception {
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        ((ViewGroup) viewer.findViewById(R.id.module_medication_global_reminder_list)).getChildAt(0).findViewById(R.id.item_global_reminder_bucket_time).performClick();
        JobTestSupport.settle();
        AlertDialog picker = (AlertDialog) ((DialogFragment) ((FragmentActivity) viewer).getSupportFragmentManager().findFragmentByTag("time_picker")).getDialog();
        TimePicker clock = picker.findViewById(R.id.time_picker_layout);
        if (refused != null) { // a time another bucket holds is refused
            clock.setHour(12);
            clock.setMinute(0);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertTrue(picker.isShowing());
        }
        clock.setHour(hour);
        clock.setMinute(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        return viewer;
    }

    @Test
    public void morningTimeChangedIsTheTimeOfTheOtherMedicationsMorning() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = morningAt(me, id, 7, 30, RuntimeEnvironment.getApplication().getString(R.string.module_medication_global_reminder_duplicate_time_bucket));
        viewer.onBackPressed();
        JobTestSupport.settle();
        assertTrue("saving the reminder asked for no sync", JobTestSupport.runRequestedSync());
        JsonObject stored = server("GET", "people/" + me.getId() + "/medications", null).getAsJsonArray("medication_reminders").get(0).getAsJsonObject();
        assertEquals("morning", stored.get("label").getAsString());
        assertEquals("07:30", stored.get("remind_at").getAsString());

        // Another medication's morning starts at that time.
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Losartan");
        long other = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).and().eq("name", "Losartan").queryForFirst().getLocalId();
        Activity second = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(other).build());
        TextView morning = ((ViewGroup) second.findViewById(R.id.module_medication_global_reminder_list)).getChildAt(0).findViewById(R.id.item_global_reminder_bucket_time);
        assertEquals(com.evvinex.caredroid.careapp.ui.utils.Formatter.CZFormatter.getInstance().formatTimeFrom24H("07:30"), morning.getText().toString());
    }

    @Test
    public void customReminderAtTheMorningTimeGivesWayToTheMorningReminder() throws Exception {
        Person me = JobTestSupport.signUp();
        save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), "Lisinopril");
        long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).queryForFirst().getLocalId();
        Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
        MedicationRemindersEditFragment reminders = find(((FragmentActivity) viewer).getSupportFragmentManager(), MedicationRemindersEditFragment.class);
        reminders.mAddView.performClick();
        pickTime(reminders, 8, 0); // every day at 8:00, the morning time
        ((ViewGroup) viewer.findViewById(R.id.module_medication_global_reminder_list)).getChildAt(0).findViewById(R.id.item_global_reminder_checkbox).performClick();
        viewer.onBackPressed();
        JobTestSupport.settle();
        assertTrue("saving the reminders asked for no sync", JobTestSupport.runRequestedSync());

        JsonArray stored = server("GET", "people/" + me.getId() + "/medications", null).getAsJsonArray("medication_reminders");
        assertEquals(stored.toString(), 1, stored.size());
        assertEquals("morning", stored.get(0).getAsJsonObject().get("label").getAsString());
    }

    @Test
    public void refillButtonOnTheMedicationTappedInTheListDialsThePharmacy() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Metformin\",\"dosage\":\"500 mg\",\"active\":true,"
                + "\"details_button\":{\"label\":\"Order refill\",\"action_url\":\"tel:5551234\"}}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Robolectric.buildActivity(MainShellActivity.class).setup(); // the shell loads the person the module shows
        JobTestSupport.settle();
        Activity list = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("medications").build());
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        find(((FragmentActivity) list).getSupportFragmentManager(), MedicationsFragment.class).mMedicationsList.findViewById(R.id.list_item_medication_root).performClick(); // the medication's row is tapped
        JobTestSupport.settle();
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        TextView refill = viewer.findViewById(R.id.order_refill_button);
        assertEquals(View.VISIBLE, refill.getVisibility());
        assertEquals("Order refill", refill.getText().toString());
        refill.performClick();
        JobTestSupport.settle();
        assertEquals(Uri.parse("tel:5551234"), shadowOf(viewer).getNextStartedActivity().getData());
    }

    @Test
    public void listShowsTheActiveAndTheInactiveMedications() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Lisinopril\",\"dosage\":\"10 mg\",\"active\":true}}");
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Aspirin\",\"dosage\":\"81 mg\",\"active\":false}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Robolectric.buildActivity(MainShellActivity.class).setup(); // the shell loads the person the module shows
        JobTestSupport.settle();
        Activity list = show(ModuleUri.perform(ModuleUri.ACTION_VIEW).forPerson(me.getLocalId()).on("medications").build());
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        MedicationsFragment medications = find(((FragmentActivity) list).getSupportFragmentManager(), MedicationsFragment.class);
        MedicationsAdapter adapter = medications.mMedicationsAdapter;
        medications.mMedicationsList.findViewById(R.id.list_item_medication_inactive_header).performClick(); // the inactive ones are shown
        JobTestSupport.settle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.mItems.get(i) instanceof MedicationsAdapter.MedicationItem) {
                shown.add(((MedicationsAdapter.MedicationItem) adapter.mItems.get(i)).mMedicationExpandedReminder.mParent.getName() + ":" + adapter.getItemViewType(i));
            }
        }
        assertEquals(java.util.Arrays.asList("Lisinopril:" + MedicationsAdapter.Item.TYPE_ACTIVE_MEDICATION, "Aspirin:" + MedicationsAdapter.Item.TYPE_INACTIVE_MEDICATION), shown);
    }

    @Test
    public void listLongerThanTheScreenOnTheMedicationsTabKeepsItsAddButtonOnScreen() throws Exception {
        Person me = JobTestSupport.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA); // the add button opens the medication scanner
        for (int i = 0; i < 15; i++) server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Medication " + i + "\",\"dosage\":\"10 mg\",\"active\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        MedicationsFragment medications = medicationsTab();
        MainShellActivity shell = (MainShellActivity) medications.requireActivity();
        JobTestSupport.layOut(shell, 1080, 1920);
        View rows = shell.findViewById(R.id.module_medications_nested_scrollview_root); // the list scrolls in it
        View add = shell.findViewById(R.id.module_medications_fab);
        int[] at = new int[2], tab = new int[2];
        add.getLocationInWindow(at);
        medications.getView().getLocationInWindow(tab);
        assertTrue("the list (" + rows.getHeight() + " px high, " + medications.mMedicationsList.getHeight() + " px of rows) or the add button (" + add.getWidth() + "x" + add.getHeight()
                        + " at y " + at[1] + ", the tab ending at " + (tab[1] + medications.getView().getHeight()) + ") is off a phone's screen",
                rows.canScrollVertically(1) && JobTestSupport.onScreen(rows) && JobTestSupport.onScreen(add));
        while (shadowOf(shell).getNextStartedActivity() != null) ; // the screens opened so far
        add.performClick();
        JobTestSupport.settle();
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertTrue("the add button opened " + next + ", not the medication scanner", next != null && next.getComponent() != null
                && com.evvinex.caredroid.careapp.ui.activity.CaptureActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    /** The shell's Medications tab, tapped and laid out at a phone's size (360x640 dp at the test's density). */
    private static MedicationsFragment medicationsTab() throws Exception {
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobTestSupport.settle();
        shell.mNavigationView.getItemById(R.id.bottom_nav_item_medications).getRootView().performClick();
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        JobTestSupport.layOut(shell, 360, 640);
        return find(shell.getSupportFragmentManager(), MedicationsFragment.class);
    }

    @Test
    public void listPulledDownAtItsTopOnTheMedicationsTabStartsARefresh() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Lisinopril\",\"dosage\":\"10 mg\",\"active\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        MedicationsFragment medications = medicationsTab();
        JobTestSupport.runRequestedSync(); // the syncs the tab asked for as it opened
        assertFalse(medications.mSwipeRefreshLayout.isRefreshing());
        // A finger drags down 300 px on the list at its top, in small steps, and lifts. The touches are handed to the
        // activity's content view (under the window's decor, which here passes no touch on), in its coordinates.
        View content = medications.requireActivity().findViewById(android.R.id.content);
        int[] list = new int[2], origin = new int[2];
        medications.mMedicationsList.getLocationInWindow(list);
        content.getLocationInWindow(origin);
        float x = list[0] - origin[0] + 100, y = list[1] - origin[1] + 20;
        long down = android.os.SystemClock.uptimeMillis();
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 30; step++) {
            content.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step * 10, android.view.MotionEvent.ACTION_MOVE, x, y + step * 10, 0));
        }
        content.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 310, android.view.MotionEvent.ACTION_UP, x, y + 300, 0));
        // The spinner turns (the refresh listener, the tab's sync, is told as its animation ends in a drawn frame).
        assertTrue("the pull started no refresh", medications.mSwipeRefreshLayout.isRefreshing());
    }

    @Test
    public void scheduleListScrolledByWholeRowsLeavesADragToTheList() throws Exception {
        Person me = JobTestSupport.signUp();
        // Twelve medications reminded at twelve hours give the day twelve rows, more than the screen holds.
        for (int hour = 8; hour < 20; hour++) {
            String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Med " + hour + "\",\"dosage\":\"5 mg\",\"active\":true}}")
                    .getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
            server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + String.format("%02d:00", hour) + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                    + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        }
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        ActivityController<ModalActivity> schedule = openSchedule(me);
        JobTestSupport.layOut(schedule.get(), 360, 640);
        AdherenceDayFragment day = find(schedule, AdherenceDayFragment.class, f -> f.mDate.toLocalDate().equals(LocalDate.now()));
        // The list scrolled so that its third row stands at its top: two rows are hidden above.
        day.mListView.setSelection(2);
        JobTestSupport.layOut(schedule.get(), 360, 640);
        assertEquals(2, day.mListView.getFirstVisiblePosition());
        assertEquals(day.mListView.getPaddingTop(), day.mListView.getChildAt(0).getTop());
        // A drag that starts on the list is the list's, to bring those rows back; the pane takes only one on its header.
        AdherenceFragment adherence = find(schedule, AdherenceFragment.class, f -> true);
        int[] list = new int[2], pane = new int[2];
        day.mListView.getLocationInWindow(list);
        adherence.mOverlappingPaneLayout.getLocationInWindow(pane);
        assertFalse("the pane takes a drag on a list scrolled past its first rows",
                adherence.mOverlappingPaneLayout.canCapture(list[0] - pane[0] + 100, list[1] - pane[1] + day.mListView.getHeight() / 2));
    }

    /** The texts that the tab's adherence card shows (its description, and its missed doses when shown). */
    private static String adherenceCard(MedicationsFragment medications) {
        ViewGroup stats = medications.mAdherenceProgressCard.findViewById(R.id.adherence_progress_stats);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < stats.getChildCount(); i++) {
            if (stats.getChildAt(i) instanceof TextView && stats.getChildAt(i).isShown()) shown.append(shown.length() > 0 ? " | " : "").append(((TextView) stats.getChildAt(i)).getText());
        }
        return shown.toString();
    }

    @Test
    public void adherenceCardOfMedicationsAddedTodayCountsTodaysDosesOnly() throws Exception {
        Person me = JobTestSupport.signUp();
        LocalDate today = LocalDate.now();
        // Two medications added through the form today, each taken in the morning (its reminder ticked on its viewer).
        for (String name : new String[] {"Lisinopril", "Losartan"}) {
            save(me, ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("medications").build(), name);
            long id = Content.get().getBaseDao(Medication.class).queryBuilder().where().eq("is_draft", false).and().eq("name", name).queryForFirst().getLocalId();
            Activity viewer = show(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("medications").withId(id).build());
            ((ViewGroup) viewer.findViewById(R.id.module_medication_global_reminder_list)).getChildAt(0).findViewById(R.id.item_global_reminder_checkbox).performClick();
            viewer.onBackPressed();
            JobTestSupport.settle();
            assertTrue("saving the reminder asked for no sync", JobTestSupport.runRequestedSync());
        }
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        // Both of today's doses taken on the schedule.
        ActivityController<ModalActivity> schedule = openSchedule(me);
        for (int med = 0; med < 2; med++) {
            AdherenceDayFragment day = find(schedule, AdherenceDayFragment.class, f -> f.mDate.toLocalDate().equals(today));
            assertEquals(1, day.mListView.getAdapter().getCount());
            StaticListView meds = day.mListView.getAdapter().getView(0, null, day.mListView).findViewById(R.id.list_item_adherence_event_meds);
            assertEquals(2, meds.getChildCount());
            meds.getChildAt(med).findViewById(R.id.adherence_med_checkbox).performClick();
            JobTestSupport.settle();
        }
        schedule.pause().stop().destroy();
        assertTrue("leaving the schedule asked for no sync", JobTestSupport.runRequestedSync());
        String all = RuntimeEnvironment.getApplication().getString(R.string.adherence_progress_card_description, "100%");
        assertEquals(all, adherenceCard(medicationsTab()));

        // A medication due since yesterday at midnight, yesterday's dose missed and today's taken: none was missed today.
        medicationWithReminder(me, "Metformin", "00:00", today.minusDays(1).toDateTimeAtStartOfDay().toString());
        mark(me, today, today, d -> "taken");
        String card = adherenceCard(medicationsTab());
        assertFalse(card, card.contains(" | "));
    }

    /** The medications' add button draws its pressed art only while pressed. */
    @Test
    public void addButtonDrawsItsPressedArtOnlyWhilePressed() {
        Drawable add = new ColoredAddDrawable(RuntimeEnvironment.getApplication().getResources(), Color.BLUE);
        add.setState(new int[] { android.R.attr.state_pressed });
        Drawable pressed = add.getCurrent();
        add.setState(new int[] { android.R.attr.state_enabled });
        assertTrue("the unpressed button draws the same art as the pressed one", add.getCurrent() != pressed);
    }
}
