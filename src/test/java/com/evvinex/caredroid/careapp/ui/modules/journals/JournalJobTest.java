package com.evvinex.caredroid.careapp.ui.modules.journals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import javax.imageio.ImageIO;

/** Journal job: an entry written with a gallery photo on the journal edit screen (its field and controls on a phone's screen with the photo shown), then a comment sent on its viewer, reach the server with the syncs they ask for; the list, longer than the screen, keeps its add button on it. */
@RunWith(RobolectricTestRunner.class)
public class JournalJobTest {

    @Test
    public void entryAndItsCommentReachTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("journal").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_journal_edit)).setText("Walked to the park");
        edit.findViewById(R.id.module_cancel_save_control_cam_bton).performClick();
        JobTestSupport.settle();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        File png = new File(edit.getCacheDir(), "park.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/2");
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JobTestSupport.settle();
        JobTestSupport.layOut(edit, 1080, 1920); // with the photo's box shown, the field and the controls stay on a phone's screen
        assertTrue("the text field, the camera or the photo's delete button is off the screen", JobTestSupport.onScreen(edit.findViewById(R.id.module_journal_edit))
                && JobTestSupport.onScreen(edit.findViewById(R.id.module_cancel_save_control_cam_bton)) && JobTestSupport.onScreen(edit.findViewById(R.id.module_journal_edit_photo_delete_bton)));
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String entries = serverJournal(me);
        assertTrue(entries, entries.contains("\"body\":\"Walked to the park\"") && entries.contains("\"photo_full_url\""));

        Journal entry = Content.get().getBaseDao(Journal.class).queryBuilder().queryForFirst();
        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("journal").withId(entry.getLocalId()).build());
        JobTestSupport.settle();
        ((EditText) viewer.findViewById(R.id.module_base_post_comments_edit_comment)).setText("Well done");
        viewer.findViewById(R.id.module_base_post_comments_edit_send).performClick();
        assertTrue("commenting asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverJournal(me).contains("\"body\":\"Well done\""));

        // With more entries than a phone's screen holds, the journal list keeps its add button on the screen.
        for (int i = 0; i < 14; i++) JobTestSupport.server("POST", "people/" + me.getId() + "/journal_entries", "{\"journal_entry\":{\"body\":\"Day " + i + "\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("journal").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(list, 1080, 1920);
        ListView rows = list.findViewById(R.id.module_journal_list);
        View add = list.findViewById(R.id.journal_sticky_view_action_add);
        assertTrue("the entries or the add button are off a phone's screen", rows.getLastVisiblePosition() < rows.getCount() - 1 && JobTestSupport.onScreen(rows) && JobTestSupport.onScreen(add));
        add.performClick();
        JobTestSupport.settle();
        assertEquals("journal", ModuleUri.getEntityName((Uri) shadowOf(list).getNextStartedActivity().getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI)));
    }

    private static String serverJournal(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/journal_entries", null).toString();
    }
}
