package com.evvinex.caredroid.careapp.ui.modules.erroralert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Account gate: an error alert the server put on the account's settings comes down with a sync, and home opens the excluded-user alert. */
@RunWith(RobolectricTestRunner.class)
public class ExcludedUserJobTest {

    @Test
    public void syncedErrorAlertOpensExcludedUserAlert() throws Exception {
        Person me = JobTestSupport.signUp();
        SettingsController.getInstance().setCurrentPersonLocalId(me.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        put("settings", "{\"settings\":{\"error_alert\":{\"header\":\"Service ended\",\"body\":\"Your plan no longer covers this app.\",\"button_url\":\"\",\"button_label\":\"OK\",\"icon_url\":\"\"}}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        Activity home = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("home").build());
        JobTestSupport.settle();
        Intent alert = shadowOf(home).getNextStartedActivity();
        assertNotNull("home opened no alert", alert);
        assertEquals("excluded_user", ModuleUri.getEntityName((Uri) alert.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
    }

    private static void put(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod("PUT");
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        assertEquals(200, c.getResponseCode());
    }
}
