package com.evvinex.caredroid.careapp.service.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.evvinex.caredroid.JobTestSupport.server;

import android.content.Context;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sync engine job: a full sync pulls a row added on the server, and a sync for its person drops it once the server deleted it. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    private long localNotes(String id) throws Exception {
        return Content.get().getBaseDao(Note.class).queryBuilder().where().eq("id", id).countOf();
    }

    @Test
    public void fullSyncPullsServerRowsAndDropsDeletedOnes() throws Exception {
        Person me = JobTestSupport.signUp();
        Context context = RuntimeEnvironment.getApplication();
        String id = server("POST", "people/" + me.getId() + "/notes", "{\"note\":{\"title\":\"From the web\",\"body\":\"Call Dr. Lee\"}}").getAsJsonArray("notes").get(0).getAsJsonObject().get("id").getAsString();

        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertEquals(1, localNotes(id));

        // A sync for that person alone drops it.
        server("DELETE", "people/" + me.getId() + "/notes/" + id, null);
        SyncService.syncFullForPerson(context, me.getLocalId());
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());
        assertEquals(0, localNotes(id));
    }
}
