package com.evvinex.caredroid.careapp.ui.modules.uploads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.content.manager.DownloadManager;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker;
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

/** Files job: a photo picked from the gallery on the file edit screen is uploaded with the sync it asks for, then drawn as a row of the files list, downloaded and opened from it, its local copy deleted on its viewer, and the file deleted on the list; a photo taken with the camera is uploaded too. */
@RunWith(RobolectricTestRunner.class)
public class FilesJobTest {

    @Test
    public void pickedPhotoIsUploadedDownloadedAndDeleted() throws Exception {
        Person me = JobTestSupport.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("files").build());
        JobTestSupport.settle();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File png = new File(edit.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JobTestSupport.settle();
        JobTestSupport.layOut(edit, 1080, 1920); // with the photo's box shown, the field and the controls stay on a phone's screen
        assertTrue("the text field, the camera or the photo's delete button is off the screen", JobTestSupport.onScreen(edit.findViewById(R.id.module_upload_edit))
                && JobTestSupport.onScreen(edit.findViewById(R.id.module_cancel_save_control_cam_bton)) && JobTestSupport.onScreen(edit.findViewById(R.id.module_upload_edit_photo_delete_bton)));
        ((EditText) edit.findViewById(R.id.module_upload_edit)).setText("Lab results");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String uploads = serverUploads(me);
        assertTrue(uploads, uploads.contains("Lab results"));

        // The synced file has no local copy left, so tapping it downloads it and opens it in a viewer.
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("files").build());
        JobTestSupport.settle();
        ListView files = list.findViewById(R.id.module_upload_list);
        boolean drawn = false;
        for (int i = 0; i < files.getChildCount(); i++) {
            TextView heading = files.getChildAt(i).findViewById(R.id.list_item_upload_heading);
            drawn |= heading != null && "Lab results".contentEquals(heading.getText()) && files.getChildAt(i).getHeight() > 0;
        }
        assertTrue("the files list drew no row for the upload", drawn);
        int row = files.getHeaderViewsCount();
        files.performItemClick(files.getAdapter().getView(row, null, files), row, 0);
        JobTestSupport.settle();
        Intent view = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertTrue(new File(DownloadManager.getDownloadsFolder(list), view.getData().getLastPathSegment()).length() > 0);

        // Its viewer offers to delete the downloaded local copy, and does.
        Upload upload = Content.get().getBaseDao(Upload.class).queryBuilder().queryForFirst();
        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("files").withId(upload.getLocalId()).build());
        JobTestSupport.settle();
        View deleteCopy = viewer.findViewById(R.id.module_upload_viewer_delete_button);
        assertTrue("the save button shows no icon", ((android.widget.ImageButton) viewer.findViewById(R.id.module_upload_viewer_save_button)).getDrawable() != null);
        assertEquals("no local copy found", View.VISIBLE, deleteCopy.getVisibility());
        deleteCopy.performClick();
        JobTestSupport.settle();
        assertEquals("the local copy was not deleted", View.GONE, deleteCopy.getVisibility());

        files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(row, null, files), row, 0);
        JobTestSupport.settle();
        list.findViewById(R.id.action_mode_module_delete).performClick();
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertFalse(serverUploads(me).contains("Lab results"));
    }

    @Test
    public void photoTakenWithTheCameraIsUploaded() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = photoTakenInTheEditor(me);
        ((EditText) edit.findViewById(R.id.module_upload_edit)).setText("Rash on the arm");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverUploads(me).contains("Rash on the arm"));
    }

    /** A photo saved while the server is out of reach keeps its file through the failed sync, and the next sync uploads it. */
    @Test
    public void photoSavedWhileTheServerIsOutOfReachIsUploadedLater() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = photoTakenInTheEditor(me);
        ((EditText) edit.findViewById(R.id.module_upload_edit)).setText("Blood test");
        String domain = SettingsController.getInstance().mDomain;
        SettingsController.getInstance().mDomain = "http://localhost:1";
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        SettingsController.getInstance().mDomain = domain;
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        assertTrue("the photo saved offline never reached the server", serverUploads(me).contains("Blood test"));
    }

    /** The file editor opened to add one, with a photo taken in the camera app its chooser offers. */
    private static Activity photoTakenInTheEditor(Person me) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("files").build());
        JobTestSupport.settle();
        ShadowActivity.IntentForResult chooser = shadowOf(edit).getNextStartedActivityForResult();
        // The user takes the photo in the camera app the chooser offers; it writes where it is told and returns no data.
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", ResourcePicker.newFile(edit, output.getLastPathSegment()));
        shadowOf(edit).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        JobTestSupport.settle();
        return edit;
    }

    private static String serverUploads(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/uploads", null).toString();
    }
}
