package com.evvinex.caredroid.careapp.ui.modules.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Notes job: a note added, edited, opened from the list and deleted on the note screens reaches the server with the syncs they ask for. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobTest {

    @Test
    public void noteAddedEditedAndDeletedReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        save(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("notes").build(), "Slept well");
        Note note = Content.get().getBaseDao(Note.class).queryBuilder().queryForFirst();
        assertEquals("Slept well", serverNotes(me).get(0).getAsJsonObject().get("body").getAsString());

        save(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("notes").withId(note.getLocalId()).build(), "Slept badly");
        assertEquals("Slept badly", serverNotes(me).get(0).getAsJsonObject().get("body").getAsString());

        // The list shows the note; tapping it opens its viewer.
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("notes").build());
        JobTestSupport.settle();
        GridView grid = list.findViewById(R.id.module_note_list);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        JobTestSupport.layOut(viewer, 360, 640);
        assertTrue("the viewer's toolbar lies under the note", viewer.findViewById(R.id.module_note_viewer_toolbar).getBottom() <= viewer.findViewById(R.id.module_note_viewer_body).getTop());
        ((Toolbar) viewer.findViewById(R.id.module_note_viewer_toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(0, Content.get().getBaseDao(Note.class).queryBuilder().countOf());
        assertEquals(0, serverNotes(me).size());
    }

    @Test
    public void listLongerThanTheScreenKeepsItsAddButtonOnScreen() throws Exception {
        Person me = JobTestSupport.signUp();
        for (int i = 0; i < 15; i++) JobTestSupport.server("POST", "people/" + me.getId() + "/notes", "{\"note\":{\"title\":\"Visit " + i + "\",\"body\":\"Notes of visit " + i + "\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("notes").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(list, 1080, 1920);
        GridView grid = list.findViewById(R.id.module_note_list);
        View add = list.findViewById(R.id.note_sticky_view_action_add);
        assertTrue("the notes or the add button are off a phone's screen", grid.getLastVisiblePosition() < grid.getCount() - 1 && JobTestSupport.onScreen(grid) && JobTestSupport.onScreen(add));
        android.graphics.drawable.LayerDrawable addLayers = (android.graphics.drawable.LayerDrawable) add.getBackground();
        assertTrue("the add button shows no icon", addLayers.getDrawable(addLayers.getNumberOfLayers() - 1).getIntrinsicWidth() > 0);
        add.performClick();
        JobTestSupport.settle();
        assertEquals("notes", ModuleUri.getEntityName((Uri) shadowOf(list).getNextStartedActivity().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
    }

    private static void save(android.net.Uri uri, String body) throws Exception {
        Activity screen = JobTestSupport.showModule(uri);
        JobTestSupport.settle();
        ((EditText) screen.findViewById(R.id.module_note_edit_body_edit)).setText(body);
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
    }

    private static JsonArray serverNotes(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/notes", null).getAsJsonArray("notes");
    }
}
