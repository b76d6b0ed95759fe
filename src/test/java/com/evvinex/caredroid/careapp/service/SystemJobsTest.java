package com.evvinex.caredroid.careapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.evvinex.caredroid.JobTestSupport.server;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.ProviderCursorLoader;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventsQuery;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.evvinex.caredroid.ktx.ShareIntentKt;
import com.squareup.otto.Subscribe;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
/**
 * Background jobs as the system starts them: the sync engine stopping on a refused session (401, 403, 406), push
 * messages handed to the app's messaging service (sync, shipment and community messages, a new token), alarms re-armed on boot, locale and clock change and when rung early and moved on a time zone change,
 * connectivity and storage broadcasts heard while the app is shown, the
 * content provider, and the share sheet's report of the app picked.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    private static String firstId(JsonObject envelope, String key) {
        return envelope.getAsJsonArray(key).get(0).getAsJsonObject().get("id").getAsString();
    }

    /** The intent the app started the given service with, as the system hands it over. */
    private static Intent started(Class<?> service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** A push message as the messaging service stand-in hands it to the app's own service. */
    private static void push(Bundle data) {
        Intent message = new Intent().putExtras(data);
        Robolectric.buildService(FcmListenerService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void syncStopsWhenTheServerRefusesTheSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobTestSupport.signUp();
        server("DELETE", "users/sign_out", null);

        SyncService.syncFull(context);
        String authority = context.getString(R.string.cz_authority_content);
        Account account = AccountManager.get(context).getAccountsByType(context.getString(R.string.cz_authority_account))[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        Bundle extras = new Bundle(status.syncExtras);
        // The system runs the requested sync; while it runs the sync is active.
        SyncResult refused = new SyncResult();
        JobTestSupport.onSyncThread(() -> {
            new SyncAdapter(context, true).onPerformSync(account, extras, authority, null, refused);
            return null;
        });
        assertTrue("no refusal was counted", refused.stats.numAuthExceptions > 0);
        assertEquals("the engine did not ask the system to stop the sync", 0, status.syncRequests);

        // The next sync the system runs stops before reaching the server.
        SyncResult next = new SyncResult();
        JobTestSupport.onSyncThread(() -> {
            new SyncAdapter(context, true).onPerformSync(account, extras, authority, null, next);
            return null;
        });
        assertEquals(0, next.stats.numAuthExceptions);
    }

    @Test
    public void syncStopsWhenTheServerForbidsTheAccountOrRejectsTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getString(R.string.cz_authority_content);
        HttpExecutor server = HttpExecutor.getInstance();
        for (int code : new int[] {403, 406}) {
            HttpExecutor.sInstance = server;
            JobTestSupport.signUp();
            SyncService.syncFull(context);
            Account[] accounts = AccountManager.get(context).getAccountsByType(context.getString(R.string.cz_authority_account));
            Account account = accounts[0];
            Bundle extras = new Bundle(ShadowContentResolver.getStatus(account, authority).syncExtras);
            // The server refuses every call with this code.
            List<String> asked = new ArrayList<>();
            HttpExecutor.sInstance = new HttpExecutor(context) {
                @Override
                public LinkedItems execute(HttpRequest request) throws ServerException, ClientException {
                    Request built = request.buildRequest();
                    asked.add(built.url().encodedPath());
                    Response.Builder answer = new Response.Builder().request(built).protocol(Protocol.HTTP_1_1).code(code).message("Refused");
                    handleHttpError(new HttpResponse(answer.build().newBuilder().networkResponse(answer.build())
                            .body(ResponseBody.create(MediaType.get("application/json"), "{\"error\":\"Refused\"}")).build()));
                    return new LinkedItems();
                }
            };
            int refused = 0;
            for (int run = 0; run < 2; run++) {
                refused = asked.size();
                JobTestSupport.onSyncThread(() -> {
                    new SyncAdapter(context, true).onPerformSync(account, extras, authority, null, new SyncResult());
                    return null;
                });
            }
            assertTrue(code + ": the session is still valid", refused > 0 && SessionController.getInstance().isSessionInvalid());
            assertEquals(code + ": the next sync still reached the server", refused, asked.size());
        }
    }

    @Test
    public void syncPushPullsThePersonsChanges() throws Exception {
        Person me = JobTestSupport.signUp();
        String id = firstId(server("POST", "people/" + me.getId() + "/notes", "{\"note\":{\"title\":\"From the web\",\"body\":\"Call Dr. Lee\"}}"), "notes");

        Bundle data = new Bundle();
        data.putString("cztype", "sync");
        data.putString("sync", "{\"beloved\":\"" + me.getId() + "\",\"kind\":[\"note\"]}");
        push(data);
        assertTrue("the push asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(1, Content.get().getBaseDao(Note.class).queryBuilder().where().eq("id", id).countOf());
    }

    public static class Shipments {
        final List<String[]> mTargets = new ArrayList<>();

        @Subscribe
        public void onPropagation(FcmListenerService.FcmAction.Propagation action) {
            mTargets.add(action.getSyncTargets());
        }
    }

    @Test
    public void shipmentPushRefreshesTheShipmentsAndSyncsOnlyForANotification() throws Exception {
        Person me = JobTestSupport.signUp();
        Shipments shipments = new Shipments();
        EventProvider.BUS.register(shipments);
        try {
            Bundle data = new Bundle();
            data.putString("cztype", "sync");
            // The server confirms a change to a shipment: the shipment screens are told, nothing is synced.
            data.putString("sync", "{\"beloved\":\"" + me.getId() + "\",\"kind\":[\"shipment_center\"],\"notification_id\":\"\"}");
            push(data);
            assertEquals("shipment_center", shipments.mTargets.get(0)[0]);
            assertFalse("a confirmation started a sync", JobTestSupport.runRequestedSync());

            // A shipment notification: the screens are told and the person's data is synced.
            data.putString("sync", "{\"beloved\":\"" + me.getId() + "\",\"kind\":[\"shipment_center\"],\"notification_id\":\"n-1\"}");
            push(data);
            assertEquals(2, shipments.mTargets.size());
            assertTrue("the notification started no sync", JobTestSupport.runRequestedSync());
        } finally {
            EventProvider.BUS.unregister(shipments);
        }
    }

    @Test
    public void newPushTokenReachesTheServer() throws Exception {
        JobTestSupport.signUp();
        // The first sync registered the device with the token it has.
        assertTrue(server("GET", "devices", null).toString().contains(FirebaseInstanceId.getInstance().getToken()));
        Robolectric.buildService(FcmListenerService.class).create().get().onNewToken("push-token-1");
        assertTrue(server("GET", "devices", null).toString(), server("GET", "devices", null).toString().contains("\"token\":\"push-token-1\""));
    }

    @Test
    public void communityPushPostsANotificationThatOpensTheApp() throws Exception {
        Bundle data = new Bundle();
        data.putString("czcommunity", "payload");
        data.putString("payload", "{\"title\":\"New reply\",\"body\":\"<b>carer_two</b> replied to your post\",\"ciurl\":\"evvinex://community\"}");
        push(data);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New reply", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("evvinex://community", opens.getDataString());
    }

    @Test
    public void reminderAlarmsStaySetThroughRebootClockChangesAndEarlyRinging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        String med = firstId(server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Aspirin\",\"active\":true}}"), "medications");
        server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminder\":{\"remind_at\":\"" + DateTime.now().plusHours(3).toString("HH:mm") + "\",\"rrule\":\"FREQ=DAILY\","
                + "\"starts_at\":\"2026-01-01T00:00:00Z\",\"links\":{\"medications\":[\"" + med + "\"]}}}");
        SyncService.syncFull(app);
        assertTrue(JobTestSupport.runRequestedSync());

        // A reboot leaves no alarm set; it, a change of the device's language and a change of its clock set them again.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm set = null;
        for (String action : new String[] {Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_LOCALE_CHANGED, Intent.ACTION_TIME_CHANGED}) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                alarms.cancel(alarm.operation);
                alarm.operation.cancel();
            }
            assertNull(shadowOf(alarms).getNextScheduledAlarm());
            app.sendBroadcast(new Intent(action));
            JobTestSupport.settle();
            Intent work = started(PlatformReceiverProcessorService.class);
            assertNotNull(action + " started no work", work);
            Robolectric.buildIntentService(PlatformReceiverProcessorService.class, work).create().get().onHandleIntent(work);
            assertNotNull(action + ": no alarm was set again", set = shadowOf(alarms).getNextScheduledAlarm());
        }

        // The system rings the alarm hours early: nothing is shown and it is set again for its time.
        new AlarmReceiver().onReceive(app, shadowOf(set.operation).getSavedIntent());
        JobTestSupport.settle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        assertEquals(set.triggerAtTime, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
    }

    public static class Network {
        final List<Boolean> mConnected = new ArrayList<>();

        @Subscribe
        public void onChanged(NetworkStatusChangeEvent event) {
            mConnected.add(event.mIsConnected);
        }
    }

    @Test
    public void connectivityAndStorageBroadcastsReachTheAppWhileItIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUp();
        ActivityController<MainShellActivity> shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(app)).setup();
        JobTestSupport.settle();
        Network network = new Network();
        EventProvider.BUS.register(network);
        try {
            // The connection drops: the app is told it is offline.
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            for (String action : new String[] {ConnectivityManager.CONNECTIVITY_ACTION, Intent.ACTION_DEVICE_STORAGE_LOW, Intent.ACTION_DEVICE_STORAGE_OK}) {
                app.sendBroadcast(new Intent(action));
                JobTestSupport.settle();
                Intent work = started(PlatformReceiverProcessorService.class);
                assertNotNull(action + " started no work", work);
                Robolectric.buildIntentService(PlatformReceiverProcessorService.class, work).create().get().onHandleIntent(work);
            }
            assertEquals(Boolean.FALSE, network.mConnected.get(network.mConnected.size() - 1));

            // Once the app is left, those broadcasts no longer reach it.
            shell.pause().stop();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            JobTestSupport.settle();
            assertNull(started(PlatformReceiverProcessorService.class));
        } finally {
            EventProvider.BUS.unregister(network);
        }
    }

    @Test
    public void timeZoneChangeMovesReminderAlarmsToTheNewLocalTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TimeZone before = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
            Person me = JobTestSupport.signUp();
            String med = firstId(server("POST", "people/" + me.getId() + "/medications", "{\"medication\":{\"name\":\"Aspirin\",\"active\":true}}"), "medications");
            server("POST", "people/" + me.getId() + "/medication_reminders", "{\"medication_reminder\":{\"remind_at\":\"08:00\",\"rrule\":\"FREQ=DAILY\","
                    + "\"starts_at\":\"2026-01-01T00:00:00Z\",\"links\":{\"medications\":[\"" + med + "\"]}}}");
            SyncService.syncFull(app);
            assertTrue(JobTestSupport.runRequestedSync());
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

            // The user flies to Paris: the reminders ring at 08:00 there.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            DateTimeZone.setDefault(DateTimeZone.forID("Europe/Paris"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            JobTestSupport.settle();
            Intent work = started(PlatformReceiverProcessorService.class);
            assertNotNull("the time zone change started no work", work);
            Robolectric.buildIntentService(PlatformReceiverProcessorService.class, work).create().get().onHandleIntent(work);
            Calendar rings = Calendar.getInstance(TimeZone.getTimeZone("Europe/Paris"));
            rings.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
            assertEquals(8, rings.get(Calendar.HOUR_OF_DAY));
            // The user's settings take the new zone, for the next sync to send.
            assertEquals("Europe/Paris", Content.get().getBaseDao(Settings.class).queryBuilder().where()
                    .eq(Settings.PERSON_LOCAL_ID, me.getLocalId()).queryForFirst().getTimeZone());
        } finally {
            TimeZone.setDefault(before);
            DateTimeZone.setDefault(DateTimeZone.forTimeZone(before));
        }
    }

    @Test
    public void providerAnswersCalendarEventQueries() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Person me = JobTestSupport.signUp();
        CalendarEvent event = CalendarEvent.create(me.getLocalId());
        event.setTitle("Dentist");
        Content.get().getBaseDao(CalendarEvent.class).create(event);

        ProviderCursorLoader loader = (ProviderCursorLoader) CalendarEventsQuery.getInstance().createLoader(context, event.getLocalId());
        try (Cursor cursor = loader.loadInBackground().getRaw()) {
            assertTrue("the provider found no event", cursor.moveToFirst());
            assertEquals("Dentist", CalendarEventsQuery.restore(context, cursor).getTitle());
        }
    }

    public static class Shares {
        final List<Object> mReceived = new ArrayList<>();

        @Subscribe
        public void onCompleted(SharesheetReceiver.Event.CompletedShare event) {
            mReceived.add(event);
        }

        @Subscribe
        public void onCancelled(SharesheetReceiver.Event.CancelledShare event) {
            mReceived.add(event);
        }
    }

    @Test
    public void shareSheetTellsTheAppWhetherAShareWasMade() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobTestSupport.signUp();
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(context)).setup().get();
        JobTestSupport.settle();
        Shares shares = new Shares();
        EventProvider.BUS.register(shares);
        try {
            shell.onModuleActionAsked(ModuleUri.performActionStartActivity(
                    ShareIntentKt.createShareTextIntent("Share", "Hello", "Join me", "Refer a friend", "tok-1", null)).forEveryone().build());
            IntentSender picked = shadowOf(shell).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER);
            assertNotNull("the share sheet reports nothing back", picked);
            // The system tells the app which app the user shared with.
            picked.sendIntent(context, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                    new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")), null, null);
            JobTestSupport.settle();
            assertEquals("tok-1", ((SharesheetReceiver.Event.CompletedShare) shares.mReceived.get(0)).getRequestToken());

            shell.onModuleActionAsked(ModuleUri.performActionStartActivity(
                    ShareIntentKt.createShareTextIntent("Share", "Hello", "Join me", "Refer a friend", "tok-2", null)).forEveryone().build());
            ShadowActivity.IntentForResult chooser = shadowOf(shell).getNextStartedActivityForResult();
            shadowOf(shell).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
            JobTestSupport.settle();
            assertEquals("tok-2", ((SharesheetReceiver.Event.CancelledShare) shares.mReceived.get(1)).getRequestToken());
        } finally {
            EventProvider.BUS.unregister(shares);
        }
    }
}
