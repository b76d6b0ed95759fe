package com.evvinex.caredroid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionState;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.apiservice.ApiService;
import com.evvinex.caredroid.careapp.service.api.BelovedsApi;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

/** Shared steps of the job tests: a signed-in user on the server stand-in, a module shown, the syncs it asked for run. */
public final class JobTestSupport {

    private static int users;

    private JobTestSupport() {
    }

    /** Signs a new user up as the account screen does with onboarding off (selfcare makes the user care for themself), and runs its first sync; returns the user's local person. */
    public static Person signUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionCreationCredentials credentials = SessionCreationCredentials.create();
        credentials.mEmail = "user" + (++users) + "@example.com";
        credentials.mPassword = "secret1";
        Session session = SessionApi.signUp(context, credentials);
        SessionController.getInstance().setSession(session);
        SessionState state = SessionState.create();
        state.setIsInvalid(false);
        state.setLastHttpError(-1);
        SessionController.getInstance().updateState(state);
        AccountServiceHelper.create(context, session);
        BelovedsApi.selfcare(session, Person.create(session.getPersonId()), false);
        onSyncThread(() -> {
            new SyncHelperMain(context, session, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH), new SyncResult()).start();
            return null;
        });
        return Content.get().getBaseDao(Person.class).queryBuilder().where().eq("id", session.getPersonId()).queryForFirst();
    }

    /** Opens a module uri the way a shell does for a modal module. */
    public static Activity showModule(Uri uri) {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(ModalActivity.class, ModalActivity.createIntent(context, uri, new Bundle(), false)).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Measures and lays an activity's window out on a screen of that size, as a device shows it. */
    public static void layOut(Activity activity, int width, int height) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
    }

    /** Whether a laid-out view shows whole, with a size, where a finger reaches it: no parent up to the window (nor a scroller) cuts it. */
    public static boolean onScreen(View view) {
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            View parent = (View) child.getParent();
            rect.offset(child.getLeft() - parent.getScrollX(), child.getTop() - parent.getScrollY());
            if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                return false;
            }
        }
        return !rect.isEmpty() && rect.width() == view.getWidth() && rect.height() == view.getHeight();
    }

    /** The words of the buttons a user sees in a laid-out view (shown, with a size) that do nothing when tapped. */
    public static String deadButtons(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) return "";
        String dead = view instanceof android.widget.Button && !(view instanceof android.widget.CompoundButton) && !view.hasOnClickListeners()
                ? "[" + ((android.widget.Button) view).getText() + "]" : "";
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            dead += deadButtons(((android.view.ViewGroup) view).getChildAt(i));
        }
        return dead;
    }

    /** Lets background work finish and the main looper drain. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs, as the system would, the sync the app last requested for its account; false when none was requested. */
    public static boolean runRequestedSync() throws Exception {
        settle();
        Context context = RuntimeEnvironment.getApplication();
        String authority = context.getString(R.string.cz_authority_content);
        Account account = AccountManager.get(context).getAccountsByType(context.getString(R.string.cz_authority_account))[0];
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, authority);
        if (status == null || status.syncRequests == 0) {
            return false;
        }
        Bundle extras = status.syncExtras;
        status.syncRequests = 0;
        onSyncThread(() -> {
            new SyncAdapter(context, true).onPerformSync(account, extras, authority, null, new SyncResult());
            return null;
        });
        settle();
        return true;
    }

    /**
     * Gives the person, on the server, a medication with a daily reminder due in the coming minute, syncs, and rings that
     * reminder's alarm as the system does; returns the titles and lines of the notifications then posted.
     */
    public static String medicationReminderRings(Person person, String medication) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String mid = server("POST", "people/" + person.getId() + "/medications", "{\"medication\":{\"name\":\"" + medication + "\",\"active\":true}}")
                .getAsJsonArray("medications").get(0).getAsJsonObject().get("id").getAsString();
        while (DateTime.now().getSecondOfMinute() > 40) Thread.sleep(500); // the receiver alerts only within a minute of the alarm's time
        String remindAt = DateTime.now().plusMinutes(1).toString("HH:mm");
        server("POST", "people/" + person.getId() + "/medication_reminders", "{\"medication_reminders\":[{\"remind_at\":\"" + remindAt + "\",\"rrule\":\"FREQ=DAILY\",\"starts_at\":\""
                + DateUtils.getServerDateTimeAtStartOfDay(TimeZone.getDefault().getID()) + "\",\"links\":{\"medications\":[\"" + mid + "\"]}}]}");
        SyncService.syncFull(context);
        runRequestedSync();
        try {
            for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                Intent fired = alarm.operation == null ? null : Shadows.shadowOf(alarm.operation).getSavedIntent();
                if (fired != null && AlarmReceiver.class.getName().equals(fired.getComponent().getClassName()) && remindAt.equals(new DateTime(alarm.triggerAtTime).toString("HH:mm"))) {
                    DateTimeUtils.setCurrentMillisFixed(alarm.triggerAtTime + 1000);
                    new AlarmReceiver().onReceive(context, fired);
                    settle();
                }
            }
        } finally {
            DateTimeUtils.setCurrentMillisSystem();
        }
        StringBuilder posted = new StringBuilder();
        for (Notification n : Shadows.shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            posted.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append('|');
            CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            if (lines != null) for (CharSequence line : lines) posted.append(line).append('|');
        }
        return posted.toString();
    }

    /** Calls the server stand-in's REST API (a path under /api/v1/) as the signed-in user, with an optional JSON body; returns its JSON answer. */
    public static JsonObject server(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Runs, as the system would, the requests the app gave its API service. */
    public static void runApiService() throws Exception {
        for (Intent call; (call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (ApiService.class.getName().equals(call.getComponent().getClassName())) {
                Intent intent = call;
                ApiService<?> service = Robolectric.buildIntentService(ApiService.class, intent).create().get();
                onSyncThread(() -> {
                    service.onHandleIntent(intent);
                    return null;
                });
            }
        }
        settle();
    }

    /** Runs a sync off the main thread, as the system runs a sync adapter, while the main looper serves what it posts there. */
    public static void onSyncThread(Callable<?> sync) throws Exception {
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(() -> {
            try {
                sync.call();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        thread.start();
        while (thread.isAlive()) {
            ShadowLooper.idleMainLooper();
            thread.join(20);
        }
        if (failure[0] instanceof Exception) {
            throw (Exception) failure[0];
        } else if (failure[0] != null) {
            throw (Error) failure[0];
        }
    }
}
