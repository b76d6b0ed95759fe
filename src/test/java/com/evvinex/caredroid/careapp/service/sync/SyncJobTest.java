package com.evvinex.caredroid.careapp.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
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

/** Sync engine job: a full sync pulls a row added on the server, and a sync for its person drops it once the server deleted it. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        String token = SessionController.getInstance().getAuthToken();
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).toString();
    }

    private long localNotes(String id) throws Exception {
        return Content.get().getBaseDao(Note.class).queryBuilder().where().eq("id", id).countOf();
    }

    @Test
    public void fullSyncPullsServerRowsAndDropsDeletedOnes() throws Exception {
        Person me = JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        String created = call("POST", "people/" + me.getId() + "/notes", "{\"note\":{\"title\":\"From the web\",\"body\":\"Call Dr. Lee\"}}");
        String id = JsonParser.parseString(created).getAsJsonObject().getAsJsonArray("notes").get(0).getAsJsonObject().get("id").getAsString();

        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertEquals(1, localNotes(id));

        // A sync for that person alone drops it.
        call("DELETE", "people/" + me.getId() + "/notes/" + id, null);
        SyncService.syncFullForPerson(context, me.getLocalId());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertEquals(0, localNotes(id));
    }
}
