package com.evvinex.caredroid.careapp.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvinex.caredroid.JobTestSupport.server;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Reminder job: a stored medication reminder is set as an alarm, fires as a notification naming the medication, is set for its next time, and goes when opened. */
@RunWith(RobolectricTestRunner.class)
public class MedicationReminderAlertJobTest {

    private List<ShadowAlarmManager.ScheduledAlarm> reminderAlarms(Context context) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    private List<Long> triggers(Context context) {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : reminderAlarms(context)) times.add(alarm.triggerAtTime);
        return times;
    }

    private String text(Notification notification) {
        StringBuilder s = new StringBuilder(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        CharSequence[] lines = notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        if (lines != null) for (CharSequence line : lines) s.append('|').append(line);
        return s.toString();
    }

    @After
    public void systemClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void storedReminderFiresAsNotificationIsRescheduledAndCancelledWhenOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Metformin\",\"dosage\":\"500 mg\",\"active\":true}}").getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        String zone = TimeZone.getDefault().getID();
        // The receiver alerts only within a minute of the alarm's time: the reminder is set for the coming minute.
        while (DateTime.now().getSecondOfMinute() > 40) Thread.sleep(500);
        String remindAt = DateTime.now().plusMinutes(1).toString("HH:mm");
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + remindAt + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + DateUtils.getServerDateTimeAtStartOfDay(zone) + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");

        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms(context);
        assertEquals(1, alarms.size());
        long firstTrigger = alarms.get(0).triggerAtTime;
        assertEquals(remindAt, new DateTime(firstTrigger).toString("HH:mm"));

        // The system fires the alarm at its time.
        DateTimeUtils.setCurrentMillisFixed(firstTrigger + 1000);
        new AlarmReceiver().onReceive(context, shadowOf(alarms.get(0).operation).getSavedIntent());
        for (int i = 0; i < 10 && !triggers(context).contains(firstTrigger + TimeUnit.DAYS.toMillis(1)); i++) JobTestSupport.settle();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertTrue(text(posted.get(0)), text(posted.get(0)).contains("Metformin"));

        assertTrue(triggers(context).toString(), triggers(context).contains(firstTrigger + TimeUnit.DAYS.toMillis(1)));
        assertFalse(triggers(context).toString(), triggers(context).contains(firstTrigger));

        // Opened from the notification: the launcher takes the alarm and the notification goes.
        Intent opened = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertNotNull(opened.getStringExtra("com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.alarm"));
        Robolectric.buildActivity(LauncherActivity.class, opened).setup();
        JobTestSupport.settle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(Collections.singletonList(firstTrigger + TimeUnit.DAYS.toMillis(1)), triggers(context));
    }

    /** A weekly reminder that names no days rings on its start day's weekday. */
    @Test
    public void weeklyReminderWithoutDaysIsSetOnItsStartDay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Metformin\",\"active\":true}}").getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        while (DateTime.now().getSecondOfMinute() > 40) Thread.sleep(500);
        DateTime at = DateTime.now().plusMinutes(1);
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + at.toString("HH:mm") + "\",\"rrule\":\"FREQ=WEEKLY\",\"starts_at\":\""
                + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertEquals(triggers(context).toString(), 1, reminderAlarms(context).size());
        assertEquals(at.toString("yyyy-MM-dd HH:mm"), new DateTime(triggers(context).get(0)).toString("yyyy-MM-dd HH:mm"));
    }

    /** A tracker reminder due in the same minute as a medication reminder: the first alarm to ring posts both notifications. */
    @Test
    public void trackerAndMedicationRemindersDueTogetherBothNotify() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        String mid = server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Metformin\",\"active\":true}}").getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        String start = DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID());
        while (DateTime.now().getSecondOfMinute() > 40) Thread.sleep(500);
        String remindAt = DateTime.now().plusMinutes(1).toString("HH:mm");
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + remindAt + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + start + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        server("POST", "people/" + me.getId() + "/sample_reminders", "{\"sample_reminders\":[{\"type\":\"bloodPressure\",\"remind_at\":\"" + remindAt + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\"" + start + "\"}]}");
        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        List<ShadowAlarmManager.ScheduledAlarm> alarms = reminderAlarms(context);
        assertEquals(triggers(context).toString(), 2, alarms.size());

        long trigger = alarms.get(0).triggerAtTime;
        DateTimeUtils.setCurrentMillisFixed(trigger + 1000);
        new AlarmReceiver().onReceive(context, shadowOf(alarms.get(0).operation).getSavedIntent());
        for (int i = 0; i < 10 && !triggers(context).contains(trigger + TimeUnit.DAYS.toMillis(1)); i++) JobTestSupport.settle();
        List<String> posted = new ArrayList<>();
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) posted.add(n.getChannelId() + ":" + text(n));
        assertEquals(posted.toString(), 2, posted.size());
        assertTrue(posted.toString(), posted.toString().contains("Metformin") && posted.toString().contains("channel_tracker_reminder:"));
    }
}
