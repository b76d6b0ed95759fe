package com.evvinex.caredroid.careapp.ui.modules.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvinex.caredroid.JobTestSupport.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationRootFragment;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceFragment;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItemAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** Home tab job: today's stored doses of a medication show in the dashboard's Earlier, Ready and Upcoming buckets, not as the add-a-medication card. */
@RunWith(RobolectricTestRunner.class)
public class DashboardJobTest {

    @Test
    public void homeTabShowsTodaysDosesInTheirBuckets() throws Exception {
        Person me = JobTestSupport.signUp();
        String mid = medicationRemindedNow(me);
        // The server's schedule for today: the reminder's dose, one a minute before and one a minute after, none taken.
        DateTime minute = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0).toDateTime(DateTimeZone.UTC);
        for (int offset = -1; offset <= 1; offset++) dose(me, mid, minute.plusMinutes(offset), "unknown");
        Context context = RuntimeEnvironment.getApplication();
        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        // The main shell opens on the home tab, whose first tab is the dashboard.
        List<String> owners = owners(openHome(), "MEDICATION_ADHERENCE_UPCOMING");
        assertTrue(owners.toString(), owners.containsAll(Arrays.asList("MEDICATION_ADHERENCE_EARLIER", "MEDICATION_ADHERENCE_READY", "MEDICATION_ADHERENCE_UPCOMING")));
        assertTrue(owners.toString(), !owners.contains("MEDICATION_PROMOTION_CARD"));
    }

    /** The card stream: a card shows while its condition holds, its primary button does what it names, dismissing it keeps it away. */
    @Test
    public void referralCardSharesTheInviteLinkAndStaysDismissed() throws Exception {
        JobTestSupport.signUp();
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "REFERRAL_PROGRAM").contains("REFERRAL_PROGRAM"));

        card(shell, "REFERRAL_PROGRAM").getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent chooser = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("://"));

        card(shell, "REFERRAL_PROGRAM").getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue(!owners(shell, "CONDITIONS").contains("REFERRAL_PROGRAM"));
        shell.finish();
        assertTrue(!owners(openHome(), "CONDITIONS").contains("REFERRAL_PROGRAM"));
    }

    /** A first-use module promoter: its primary button opens the module it promotes, dismissing it keeps it away. */
    @Test
    public void firstUsePromoterOpensItsModuleAndStaysDismissed() throws Exception {
        JobTestSupport.signUp();
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "FIRST_USE_PROMOTION").contains("FIRST_USE_PROMOTION"));
        card(shell, "FIRST_USE_PROMOTION").getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        assertTrue(String.valueOf(opened), String.valueOf(opened.getExtras()).contains("/journal?"));

        shell.finish();
        shell = openHome();
        owners(shell, "FIRST_USE_PROMOTION");
        card(shell, "FIRST_USE_PROMOTION").getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue(!owners(shell, "NONE").contains("FIRST_USE_PROMOTION"));
        shell.finish();
        assertTrue(!owners(openHome(), "NONE").contains("FIRST_USE_PROMOTION"));
    }

    /** Recommended tracker: a medication taken for a condition brings that condition's tracker card; its button opens the tracker's editor; dismissing keeps it away. */
    @Test
    public void recommendedTrackerCardOpensItsEditorAndStaysDismissed() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Lisinopril\",\"purpose\":\"High blood pressure\",\"active\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        FragmentActivity shell = openHome();
        String owner = "RECOMMENDED_TRACKER_CARD_0";
        List<String> owners = owners(shell, owner);
        assertTrue(owners.toString(), owners.contains(owner) && !owners.contains("TRACKER_PROMOTION_CARD"));
        CardRecyclerViewItem.ViewHolder card = card(shell, owner);
        assertEquals(shell.getString(R.string.module_tracking_tracker_name_blood_pressure), card.getCardViewItem().getHeadline().getText().toString());
        assertTrue(card.getCardViewItem().getBodyMain().getText().toString().contains("Lisinopril"));
        card.getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        assertTrue(String.valueOf(opened), String.valueOf(opened.getExtras()).contains("/tracking/bloodPressure"));

        card(shell, owner).getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue(!owners(shell, "NONE").contains(owner));
        shell.finish();
        assertTrue(!owners(openHome(), "NONE").contains(owner));
    }

    /** Conditions card: a condition entered and saved on the card goes to the person's dossier on the server, which then recommends that condition's tracker. */
    @Test
    public void conditionSavedOnTheCardBringsItsRecommendedTracker() throws Exception {
        JobTestSupport.signUp();
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "CONDITIONS").contains("CONDITIONS"));
        CardRecyclerViewItem.ViewHolder card = card(shell, "CONDITIONS");
        card.itemView.findViewById(R.id.card_conditions_custom_content_cta_add_condition).performClick();
        ((android.widget.EditText) card.itemView.findViewById(R.id.card_conditions_item_edit)).setText("Diabetes");
        assertTrue("the condition's remove button shows no icon", ((android.widget.ImageButton) card.itemView.findViewById(R.id.card_conditions_item_remove_bton)).getDrawable() != null);
        JobTestSupport.settle();
        card(shell, "CONDITIONS").getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        shell.finish();
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        shell = openHome();
        String owner = "RECOMMENDED_TRACKER_CARD_0";
        assertTrue(owners(shell, owner).contains(owner));
        card = card(shell, owner);
        assertEquals(shell.getString(R.string.module_tracking_tracker_name_blood_glucose), card.getCardViewItem().getHeadline().getText().toString());
        assertTrue(card.getCardViewItem().getBodyMain().getText().toString().contains("Diabetes"));
        assertTrue(!owners(shell, "NONE").contains("CONDITIONS"));
    }

    /** Conditions card: a row typed in and cleared again holds no condition, so the card's button dismisses it as "not now". */
    @Test
    public void conditionsCardWithItsRowClearedGoesAway() throws Exception {
        Person me = JobTestSupport.signUp();
        // CardsPreferences keeps the first test's preferences, keyed by local id: another case's finished mark is cleared.
        com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences.INSTANCE.cardsConditionsSetFinished(me.getLocalId(), false);
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "CONDITIONS").contains("CONDITIONS"));
        card(shell, "CONDITIONS").itemView.findViewById(R.id.card_conditions_custom_content_cta_add_condition).performClick();
        ((android.widget.EditText) card(shell, "CONDITIONS").itemView.findViewById(R.id.card_conditions_item_edit)).setText("Diabetes");
        JobTestSupport.settle();
        ((android.widget.EditText) card(shell, "CONDITIONS").itemView.findViewById(R.id.card_conditions_item_edit)).setText("");
        JobTestSupport.settle();
        card(shell, "CONDITIONS").getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("the card stays after its button", !owners(shell, "NONE").contains("CONDITIONS"));
    }

    /** Trackers promoter and recent trackers: with nothing recorded the promoter shows; once a measurement is stored the recent trackers card takes its place; each button opens the trackers. */
    @Test
    public void trackersPromoterGivesWayToRecentTrackersOnceOneIsRecorded() throws Exception {
        Person me = JobTestSupport.signUp();
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "TRACKER_PROMOTION_CARD").contains("TRACKER_PROMOTION_CARD"));
        assertTrue(find(shell.getSupportFragmentManager(), TrackingFragment.class) == null);
        card(shell, "TRACKER_PROMOTION_CARD").getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("the trackers are not shown", find(shell.getSupportFragmentManager(), TrackingFragment.class) != null);
        shell.finish();

        server("POST", "people/" + me.getId() + "/samples", "{\"samples\":[{\"type\":\"bodyMass\",\"timestamp\":\"" + DateTime.now(DateTimeZone.UTC).toString(ISODateTimeFormat.dateTimeNoMillis())
                + "\",\"measurements\":[{\"type\":\"bodyMass\",\"value\":\"70\"}]}]}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        shell = openHome();
        List<String> owners = owners(shell, "RECENT_TRACKERS");
        assertTrue(owners.toString(), owners.contains("RECENT_TRACKERS") && !owners.contains("TRACKER_PROMOTION_CARD"));
        card(shell, "RECENT_TRACKERS").getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("the trackers are not shown", find(shell.getSupportFragmentManager(), TrackingFragment.class) != null);
        shell.finish();

        // A tracker on the card opens that tracker's history.
        shell = openHome();
        owners(shell, "RECENT_TRACKERS");
        card(shell, "RECENT_TRACKERS").itemView.findViewById(R.id.list_item_recent_tracker_root).performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        String extras = String.valueOf(opened == null ? null : opened.getExtras());
        assertTrue(extras, extras.contains("/tracking/bodyMass") && extras.contains("viewer"));
    }

    /** A tracker reminder due now: skipping its card marks that time done, and the card stays away. */
    @Test
    public void trackerReminderCardSkippedStaysAway() throws Exception {
        String owner = "TRACKER_REMINDERS_READY";
        FragmentActivity shell = homeWithTrackerReminderDueNow(owner);
        card(shell, owner).getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue(!owners(shell, "NONE").contains(owner));
        shell.finish();
        assertTrue(!owners(openHome(), "NONE").contains(owner));
    }

    /** A tracker reminder due now: its add-data button opens the editor, which is left without a value; skipping the card then still takes it away. */
    @Test
    public void trackerReminderCardSkippedAfterAddDataWasLeft() throws Exception {
        String owner = "TRACKER_REMINDERS_READY";
        FragmentActivity shell = homeWithTrackerReminderDueNow(owner);
        card(shell, owner).getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("the add-data button opened nothing", shadowOf(shell).getNextStartedActivity() != null);
        card(shell, owner).getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("skipping did nothing once add-data was left", !owners(shell, "NONE").contains(owner));
    }

    /** A tracker reminder due now: its add-data button opens the tracker's editor to add a reading. */
    @Test
    public void trackerReminderCardAddDataOpensTheEditorToAdd() throws Exception {
        String owner = "TRACKER_REMINDERS_READY";
        FragmentActivity shell = homeWithTrackerReminderDueNow(owner);
        card(shell, owner).getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        Uri module = opened == null ? null : opened.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
        assertTrue("add-data opened " + module, module != null && module.getPath().endsWith("/tracking/bodyMass") && "add".equals(module.getQueryParameter("action")));
    }

    /** Add-medication card: with no medication stored it shows and opens the medications; once one is stored it goes away. */
    @Test
    public void addMedicationCardOpensTheMedicationsUntilOneIsStored() throws Exception {
        Person me = JobTestSupport.signUp();
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "MEDICATION_PROMOTION_CARD").contains("MEDICATION_PROMOTION_CARD"));
        card(shell, "MEDICATION_PROMOTION_CARD").getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("the medications are not shown", find(shell.getSupportFragmentManager(), MedicationRootFragment.class) != null);
        shell.finish();

        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Atorvastatin\",\"active\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertTrue(!owners(openHome(), "NONE").contains("MEDICATION_PROMOTION_CARD"));
    }

    /** Reminder promotion: stored medications without reminders bring its card, one at a time; "not now" keeps a medication's card away, saving sends its checked reminder to the server. */
    @Test
    public void reminderCardSavesTheCheckedReminderAndStaysDismissed() throws Exception {
        Person me = JobTestSupport.signUp();
        for (String name : new String[]{"Zolpidem", "Atorvastatin"}) {
            server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"" + name + "\",\"active\":true,\"show_med_reminders\":true}}");
        }
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        String owner = "REMINDER_PROMOTION_CARD";
        FragmentActivity shell = openHome();
        List<String> owners = owners(shell, owner);
        assertTrue(owners.toString(), owners.contains(owner));
        assertEquals("Atorvastatin", card(shell, owner).getCardViewItem().getHeadline().getText().toString());
        card(shell, owner).getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue(!owners(shell, "NONE").contains(owner));
        shell.finish();

        shell = openHome();
        assertTrue(owners(shell, owner).contains(owner));
        CardRecyclerViewItem.ViewHolder card = card(shell, owner);
        assertEquals("Zolpidem", card.getCardViewItem().getHeadline().getText().toString());
        card.itemView.findViewById(R.id.item_global_reminder_checkbox).performClick();
        card.getCardViewItem().getPrimaryBtn().performClick();
        boolean synced = false;
        for (int i = 0; i < 10 && !synced; i++) synced = JobTestSupport.runRequestedSync();
        assertTrue("saving asked for no sync", synced);
        String reminders = server("GET", "people/" + me.getId() + "/medication_reminders", null).toString();
        assertTrue(reminders, reminders.contains("remind_at"));
        shell.finish();
        assertTrue(!owners(openHome(), "NONE").contains(owner));
    }

    /** Stale-use promoter: a journal last written three weeks ago brings the card back to it; its button opens the journal, "not now" keeps it away. */
    @Test
    public void staleUsePromoterOpensItsModuleAndStaysDismissed() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/journal_entries", "{\"journal_entry\":{\"body\":\"Walked\",\"time_stamp\":\""
                + DateTime.now(DateTimeZone.UTC).minusWeeks(3).toString(ISODateTimeFormat.dateTimeNoMillis()) + "\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        String owner = "STALE_USE_PROMOTION";
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, owner).contains(owner));
        card(shell, owner).getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        assertTrue(String.valueOf(opened), String.valueOf(opened.getExtras()).contains("/journal?"));

        shell.finish();
        shell = openHome();
        owners(shell, owner);
        card(shell, owner).getCardViewItem().getSecondaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue(!owners(shell, "NONE").contains(owner));
        shell.finish();
        assertTrue(!owners(openHome(), "NONE").contains(owner));
    }

    /** The cards of today's doses: a long press skips the dose a minute ago, the ready card's button takes the one due now; with the day done, both go to the server. */
    @Test
    public void dosesSkippedAndTakenOnTheirCardsReachTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        String mid = medicationRemindedNow(me);
        DateTime minute = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0).toDateTime(DateTimeZone.UTC);
        for (int offset = -1; offset <= 0; offset++) dose(me, mid, minute.plusMinutes(offset), "unknown");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, "MEDICATION_ADHERENCE_READY").containsAll(Arrays.asList("MEDICATION_ADHERENCE_EARLIER", "MEDICATION_ADHERENCE_READY")));
        card(shell, "MEDICATION_ADHERENCE_EARLIER").itemView.findViewById(R.id.adherence_med_details_container).performLongClick();
        JobTestSupport.settle();
        card(shell, "MEDICATION_ADHERENCE_READY").getCardViewItem().getPrimaryBtn().performClick();
        boolean synced = false;
        for (int i = 0; i < 10 && !synced; i++) synced = JobTestSupport.runRequestedSync();
        assertTrue("the doses asked for no sync", synced);
        String doses = server("GET", "people/" + me.getId() + "/adherence_events?start_query=" + LocalDate.now() + "&end_query=" + LocalDate.now(), null).toString();
        assertTrue(doses, doses.contains("\"status\":\"taken\"") && doses.contains("\"status\":\"skipped\""));
    }

    /** Reminder promotion: its "custom time" link opens the medication, where its reminder is set. */
    @Test
    public void reminderCardCustomTimeOpensTheMedication() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Zolpidem\",\"active\":true,\"show_med_reminders\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        FragmentActivity shell = openHome();
        String owner = "REMINDER_PROMOTION_CARD";
        assertTrue(owners(shell, owner).contains(owner));
        card(shell, owner).itemView.findViewById(R.id.module_medication_global_reminder_custom_add_btn).performClick();
        JobTestSupport.settle();
        Intent opened = shadowOf(shell).getNextStartedActivity();
        String extras = String.valueOf(opened == null ? null : opened.getExtras());
        assertTrue(extras, extras.contains("/medications/") && extras.contains("viewer"));
    }

    /** Scan status: a medication read from a scan and not confirmed yet brings the card; its button opens the medications to confirm it. */
    @Test
    public void scannedMedicationCardOpensTheMedicationsToConfirm() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Lisinopril\",\"active\":true,\"is_med_scan\":true}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        FragmentActivity shell = openHome();
        String owner = "MEDICATION_SCAN_STATUS_CARD";
        assertTrue(owners(shell, owner).contains(owner));
        card(shell, owner).getCardViewItem().getPrimaryBtn().performClick();
        JobTestSupport.settle();
        assertTrue("the medications are not shown", find(shell.getSupportFragmentManager(), MedicationRootFragment.class) != null);
    }

    /** Active streak and the week's progress: three days with every dose taken bring both cards; each button opens the schedule, "not now" keeps the card away today. */
    @Test
    public void streakAndProgressCardsOpenTheScheduleAndStayDismissedToday() throws Exception {
        Person me = JobTestSupport.signUp();
        String mid = medicationRemindedNow(me);
        DateTime minute = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0).toDateTime(DateTimeZone.UTC);
        for (int day = 0; day < 3; day++) dose(me, mid, minute.minusDays(day), "taken");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        for (String owner : new String[]{"STREAKS_ADHERENCE_ACTIVE", "ADHERENCE_PROGRESS"}) {
            FragmentActivity shell = openHome();
            List<String> owners = owners(shell, owner);
            assertTrue(owners.toString(), owners.contains(owner));
            assertTrue(find(shell.getSupportFragmentManager(), AdherenceFragment.class) == null);
            card(shell, owner).getCardViewItem().getPrimaryBtn().performClick();
            JobTestSupport.settle();
            assertTrue(owner + " opened no schedule", find(shell.getSupportFragmentManager(), AdherenceFragment.class) != null);
            shell.finish();

            shell = openHome();
            owners(shell, owner);
            card(shell, owner).getCardViewItem().getSecondaryBtn().performClick();
            JobTestSupport.settle();
            assertTrue(!owners(shell, "NONE").contains(owner));
            shell.finish();
            assertTrue(!owners(openHome(), "NONE").contains(owner));
        }
    }

    /** Signs up, stores on the server a daily body-mass reminder at this minute, syncs, and opens the home with the given card shown. */
    private static FragmentActivity homeWithTrackerReminderDueNow(String owner) throws Exception {
        Person me = JobTestSupport.signUp();
        while (DateTime.now().getSecondOfMinute() > 50 || DateTime.now(DateTimeZone.UTC).getMinuteOfHour() == 59) Thread.sleep(500);
        server("POST", "people/" + me.getId() + "/sample_reminders", "{\"sample_reminders\":[{\"type\":\"bodyMass\",\"remind_at\":\"" + DateTime.now().toString("HH:mm")
                + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\"" + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\"}]}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        FragmentActivity shell = openHome();
        assertTrue(owners(shell, owner).contains(owner));
        return shell;
    }

    /** Stores on the server a medication with a daily reminder at this minute, and returns its id. */
    private static String medicationRemindedNow(Person me) throws Exception {
        String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Metformin\",\"dosage\":\"500 mg\",\"active\":true}}").getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        while (DateTime.now().getSecondOfMinute() > 50) Thread.sleep(500);
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + DateTime.now().toString("HH:mm")
                + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\"" + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID())
                + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        return mid;
    }

    /** Stores on the server the medication's dose at the given time, with the given status. */
    private static void dose(Person me, String mid, DateTime at, String status) throws Exception {
        server("POST", "people/" + me.getId() + "/adherence_data_points", "{\"adherence_data_points\":[{\"as_needed\":false,\"dosage\":\"500 mg\",\"medication_name\":\"Metformin\",\"status\":\"" + status
                + "\",\"time_stamp\":\"" + at.toString(ISODateTimeFormat.dateTimeNoMillis()) + "\",\"links\":{\"medication\":\"" + mid + "\"}}]}");
    }

    private static FragmentActivity openHome() {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(context)).setup().get();
    }

    /** The dashboard's card owners, once the given one shows or after ten settles; some card always shows. */
    private static List<String> owners(FragmentActivity shell, String awaited) throws InterruptedException {
        List<String> owners = new ArrayList<>();
        for (int i = 0; i < 10 && !owners.contains(awaited); i++) {
            JobTestSupport.settle();
            DashboardFragment dashboard = find(shell.getSupportFragmentManager(), DashboardFragment.class);
            if (dashboard != null) owners = owners(dashboard);
        }
        assertTrue("the dashboard shows no card", !owners.isEmpty()); // so that a card's absence is read from a shown dashboard
        return owners;
    }

    private static CardRecyclerViewItem.ViewHolder card(FragmentActivity shell, String owner) throws InterruptedException {
        RecyclerView list = find(shell.getSupportFragmentManager(), DashboardFragment.class).delegate.getRecyclerView();
        List<RecyclerItem> items = ((RecyclerItemAdapter) list.getAdapter()).getCurrentList();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof CardRecyclerViewItem && ((CardRecyclerViewItem) items.get(i)).getCardConfig().getOwnerId().equals(owner)) {
                list.scrollToPosition(i);
                JobTestSupport.settle();
                return (CardRecyclerViewItem.ViewHolder) list.findViewHolderForAdapterPosition(i);
            }
        }
        throw new AssertionError(owner + " not shown");
    }

    private static List<String> owners(DashboardFragment dashboard) {
        List<String> owners = new ArrayList<>();
        RecyclerView list = dashboard.delegate.getRecyclerView();
        for (RecyclerItem item : ((RecyclerItemAdapter) list.getAdapter()).getCurrentList()) {
            if (item instanceof CardRecyclerViewItem) owners.add(((CardRecyclerViewItem) item).getCardConfig().getOwnerId());
        }
        return owners;
    }

    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }
}
