package com.evvinex.caredroid.careapp.ui.modules.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Notification centre: a notification the server raised comes down with a sync, is listed from the home bell, and tapping it opens its item and marks it read on the server. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsJobTest {

    @Test
    public void syncedNotificationIsListedAndTappingItMarksItRead() throws Exception {
        JobTestSupport.signUp();
        String token = SessionController.getInstance().getAuthToken();
        // Someone else invites this user to help care for them: the server raises a notification.
        JsonObject helper = call("POST", "users/sign_up", null, "{\"caregiver_signup\":{\"email\":\"inviter" + System.nanoTime() + "@example.com\",\"password\":\"secret1\"}}");
        call("POST", "people/" + helper.get("person_id").getAsString() + "/invitations", helper.get("authentication_token").getAsString(),
                "{\"invitation\":{\"email\":\"" + SessionController.getInstance().getEmail() + "\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        Activity screen = JobTestSupport.showModule(ModuleUri.performActionView().forEveryone().on("notifications").build());
        JobTestSupport.settle();
        ListView list = screen.findViewById(R.id.notifications_content_list);
        assertEquals(1, list.getAdapter().getCount());
        String seq = ((ExpandedNotification) list.getAdapter().getItem(0)).getNotification().getSeq();

        list.performItemClick(list, 0, list.getAdapter().getItemId(0));
        assertTrue("marking read asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(seq, call("GET", "settings", token, null).getAsJsonArray("settings").get(0).getAsJsonObject().get("highest_notification_seq_read").getAsString());
    }

    /** The user's path: a note another carer of a person adds comes down as a notification; the home bell opens the centre (drawn with its own background over the home tab), tapping the notification opens that note and marks it read. */
    @Test
    public void notificationOpenedFromTheHomeBellOpensItsItem() throws Exception {
        JobTestSupport.signUp();
        JsonObject carer = call("POST", "users/sign_up", null, "{\"caregiver_signup\":{\"email\":\"carer" + System.nanoTime() + "@example.com\",\"password\":\"secret1\"}}");
        String pid = carer.get("person_id").getAsString(), carerToken = carer.get("authentication_token").getAsString();
        call("POST", "people/" + pid + "/invitations", carerToken, "{\"invitation\":{\"email\":\"" + SessionController.getInstance().getEmail() + "\"}}");
        call("POST", "people/" + pid + "/notes", carerToken, "{\"note\":{\"body\":\"Took a walk\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        Note note = Content.get().getBaseDao(Note.class).queryBuilder().queryForFirst();
        assertNotNull("the added note did not come down", note);

        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobTestSupport.settle();
        View bell = find(shell.getSupportFragmentManager(), HomeFragment.class).provideAppToolbar().findMenuButton(R.id.menu_home_notifications).getImageButton();
        JobTestSupport.layOut(shell, 1080, 1920);
        int[] at = new int[2];
        bell.getLocationInWindow(at);
        assertTrue("the bell is " + bell.getWidth() + "x" + bell.getHeight() + " at " + at[0], bell.getWidth() > 0 && bell.getHeight() > 0 && at[0] + bell.getWidth() <= 1080);
        bell.performClick();
        JobTestSupport.settle();
        ListView list = shell.findViewById(R.id.notifications_content_list);
        assertNotNull("the centre is drawn over the home tab without a background of its own", ((View) list.getParent()).getBackground());
        int row = 0;
        while (!"notes".equals(((ExpandedNotification) list.getAdapter().getItem(row)).getNotification().getIcon())) row++;
        String id = ((ExpandedNotification) list.getAdapter().getItem(row)).getNotification().getId();
        list.performItemClick(list, row, list.getAdapter().getItemId(row));

        Intent opened = null;
        for (int i = 0; i < 50 && opened == null; i++) {
            JobTestSupport.settle();
            opened = shadowOf(shell).getNextStartedActivity();
        }
        assertNotNull("tapping the notification opened nothing", opened);
        Uri module = opened.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
        assertTrue(String.valueOf(module), String.valueOf(module).contains("notes"));
        assertEquals(note.getLocalId(), ModuleUri.getEntityId(module));
        assertTrue("the notification is not read", Content.get().getBaseDao(Notification.class).queryBuilder().where().eq("id", id).queryForFirst().isConfirmed());
    }

    private static <T extends Fragment> T find(FragmentManager fragments, Class<T> type) {
        for (Fragment fragment : fragments.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject call(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

}
