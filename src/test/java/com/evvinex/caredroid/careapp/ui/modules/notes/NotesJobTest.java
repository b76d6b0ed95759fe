package com.evvinex.caredroid.careapp.ui.modules.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Notes job: the add-note screen stores the note and the sync it asks for posts it to the server. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

    @Test
    public void addedNoteIsStoredAndSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("notes").build());
        JobTestSupport.settle();
        ((EditText) screen.findViewById(R.id.module_note_edit_body_edit)).setText("Slept well");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();

        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        Note note = Content.get().getBaseDao(Note.class).queryBuilder().queryForFirst();
        assertEquals("Slept well", note.getBody());
        assertNotNull("the server gave the note no id", note.getId());
    }
}
