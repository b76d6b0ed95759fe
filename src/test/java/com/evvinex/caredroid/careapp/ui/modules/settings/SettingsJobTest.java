package com.evvinex.caredroid.careapp.ui.modules.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.SignOutActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.settings.notifications.NotificationSoundsLocalSettings;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.pods.timezonepicker.TimeZonePickerDialog;

import app.util.SharedHelpers;
import com.google.gson.JsonObject;

import java.util.TimeZone;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Settings jobs: notification channels, sounds, a person's time zone, stop caring, legal links, app permissions, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void calendarEmailChannelChangeSyncs() throws Exception {
        Person me = JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        ActivityController<ModalActivity> screen = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(context,
                ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                        .forPerson(me.getLocalId()).on("settings").build(), new Bundle(), false)).setup();
        JobTestSupport.settle();
        SettingsAccountFragment account = find(screen.get().getSupportFragmentManager(), SettingsAccountFragment.class);
        CheckBoxPreference email = account.mBelovedNotificationCalendarEmailPreference;
        boolean wanted = !email.isChecked();

        if (account.onPreferenceChange(email, wanted)) {
            email.setChecked(wanted);
        }
        JobTestSupport.settle();
        screen.pause().stop().destroy();

        assertTrue("leaving settings asked for no sync", JobTestSupport.runRequestedSync());
        JsonObject stored = JobTestSupport.server("GET", "people/" + me.getId() + "/caregiver_settings", null).getAsJsonArray("caregiver_settings").get(0).getAsJsonObject();
        assertEquals(wanted, stored.get("receive_email_calendar_reminders").getAsBoolean());
    }

    @Test
    public void chosenNotificationSoundIsStoredAndPlayedByTheNextMedicationReminder() throws Exception {
        Person me = JobTestSupport.signUp();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ModalActivity settings = (ModalActivity) JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("settings").build());
        JobTestSupport.settle();
        SettingsMainFragment main = find(settings.getSupportFragmentManager(), SettingsMainFragment.class);
        click(main.getListView(), main.mCustomNotificationsSounds);
        RadioGroup sounds = Robolectric.buildActivity(ModalActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get()
                .findViewById(R.id.module_notification_sounds_list_group);
        JobTestSupport.settle();
        RadioButton chime = null;
        for (int i = 0; i < sounds.getChildCount(); i++) {
            if (sounds.getChildAt(i) instanceof RadioButton && "Chime".contentEquals(((RadioButton) sounds.getChildAt(i)).getText())) {
                chime = (RadioButton) sounds.getChildAt(i);
            }
        }
        chime.performClick();
        JobTestSupport.settle();
        assertEquals("notification_chime", ((NotificationSoundsLocalSettings) SharedHelpers.INSTANCE.getModuleSettingsByName("settings_notifications_sounds"))
                .getNotificationTrack().getResource());

        // The next medication reminder rings on a channel that plays the chosen track.
        Context context = RuntimeEnvironment.getApplication();
        String mid = JobTestSupport.server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Metformin\",\"active\":true}}").getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        while (DateTime.now().getSecondOfMinute() > 40) Thread.sleep(500); // the receiver alerts within a minute of the alarm's time
        JobTestSupport.server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + DateTime.now().plusMinutes(1).toString("HH:mm")
                + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\"" + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        SyncService.syncFull(context);
        assertTrue(JobTestSupport.runRequestedSync());
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent ring = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (ring != null && AlarmReceiver.class.getName().equals(ring.getComponent().getClassName())) new AlarmReceiver().onReceive(context, ring);
        }
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_chime), notifications.getNotificationChannel(posted.getChannelId()).getSound());
    }

    /** A person cared for: the zone picked in the time-zone picker reaches the server; stopping caring takes them off it. */
    @Test
    public void personCaredForTimeZoneSyncsAndStopCaringRemovesThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        // A second person cared for, added from another device.
        JobTestSupport.server("POST", "beloveds", "{\"beloved\":{\"contact_attributes\":{\"name\":\"Ann Lee\"}}}");
        SyncService.syncFull(context);
        assertTrue(JobTestSupport.runRequestedSync());
        Person ann = Content.get().getBaseDao(Person.class).queryBuilder().where().ne("id", me.getId()).queryForFirst();

        ActivityController<ModalActivity> screen = openAccount(context, ann);
        SettingsAccountFragment account = find(screen.get().getSupportFragmentManager(), SettingsAccountFragment.class);
        click(account.getListView(), account.mBelovedTimeZonePreference);
        TimeZonePickerDialog picker = (TimeZonePickerDialog) account.getFragmentManager().findFragmentByTag(SettingsAccountFragment.FRAG_TAG_TIMEZONE_PICKER);
        ListView zones = find(picker.getDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < zones.getCount(); i++) {
            if (zones.getAdapter().getItem(i).toString().contains("Asia/Tokyo")) {
                zones.performItemClick(null, i, i);
            }
        }
        JobTestSupport.settle();
        screen.pause().stop().destroy();
        assertTrue(JobTestSupport.runRequestedSync());
        assertEquals("Asia/Tokyo", JobTestSupport.server("GET", "people/" + ann.getId() + "/settings", null).getAsJsonArray("settings").get(0).getAsJsonObject().get("time_zone").getAsString());

        screen = openAccount(context, ann);
        account = find(screen.get().getSupportFragmentManager(), SettingsAccountFragment.class);
        click(account.getListView(), account.mBelovedDeleteAccount);
        assertTrue("stopping caring left the screen open", screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(JobTestSupport.runRequestedSync());
        assertFalse(JobTestSupport.server("GET", "beloveds", null).toString().contains("\"" + ann.getId() + "\""));
        assertEquals(0, Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", ann.getId()).countOf());
    }

    /** The settings screen the shell opens: a legal link opens in the web view, app permissions open the system's page, sign out asks and signs out. */
    @Test
    public void mainSettingsOpenLegalLinksAndPermissionsAndSignOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobTestSupport.signUp();
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(context)).setup().get();
        JobTestSupport.settle();
        shell.navigateToUri(Uri.parse("evvinex://settings"));
        Intent opened = null;
        for (int i = 0; i < 100 && opened == null; i++) {
            JobTestSupport.settle();
            opened = shadowOf(shell).getNextStartedActivity();
        }
        ModalActivity screen = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        JobTestSupport.settle();
        SettingsMainFragment main = find(screen.getSupportFragmentManager(), SettingsMainFragment.class);

        click(main.getListView(), main.mTermsOfService);
        WebViewFragment web = find(screen.getSupportFragmentManager(), WebViewFragment.class);
        assertNotNull("the terms of service did not open", web);
        assertEquals(LinksController.getInstance().mTermsOfService, shadowOf(web.mWebView).getLastLoadedUrl());
        JobTestSupport.layOut(screen, 1080, 1920);
        // The page's refresh frame lays the web view out at its own size.
        assertTrue("the page or its toolbar is off a phone's screen", web.mWebView.getParent() == web.mSwipeRefresh && JobTestSupport.onScreen(web.mSwipeRefresh) && JobTestSupport.onScreen(web.mToolbar));

        click(main.getListView(), main.mChapterAppPrefPermissions);
        Intent permissions = shadowOf(screen).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, permissions.getAction());
        assertEquals(context.getPackageName(), permissions.getData().getSchemeSpecificPart());

        find(main.getView(), Toolbar.class).getMenu().findItem(R.id.settings_menu_signout).getActionView().performClick();
        JobTestSupport.settle();
        shadowOf(shell).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        JobTestSupport.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.settle();
        assertEquals(SignOutActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
    }

    private static ActivityController<ModalActivity> openAccount(Context context, Person person) throws InterruptedException {
        ActivityController<ModalActivity> screen = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(context,
                ModuleUri.performActionEdit(SettingsParameters.create(SettingsParameters.ViewType.BELOVED_NOTIFICATION).toActionParameters())
                        .forPerson(person.getLocalId()).on("settings").build(), new Bundle(), false)).setup();
        JobTestSupport.settle();
        return screen;
    }

    /** Taps the preference's row in the settings list. */
    private static void click(ListView list, Preference preference) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        JobTestSupport.settle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
            T child = find(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T child = find(((ViewGroup) view).getChildAt(i), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

}
