package com.evvinex.caredroid.careapp.ui.modules.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Notification centre: a notification the server raised comes down with a sync, is listed, and tapping it marks it read on the server. */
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
