package com.evvinex.caredroid.careapp.ui.modules.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.dashboard.DashboardFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.google.gson.JsonObject;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem;
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItemAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scanning jobs: pictures taken through the camera reach the server, and what it says of them comes back (in the medications list and on the home stream). */
@RunWith(RobolectricTestRunner.class)
public class ScanJobTest {

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void medicationBottlesScannedAreUploadedAndTheirStatusShowsInTheList() throws Exception {
        Person me = JobTestSupport.signUp();
        Application app = RuntimeEnvironment.getApplication();
        CaptureActivity scanner = scannerOpenedFromTheMedicationsList(me);
        CameraView cameraView = find(scanner.getWindow().getDecorView(), CameraView.class);
        // At a phone's size the camera fills the screen and the shutter shows over it.
        JobTestSupport.layOut(scanner, 1080, 1920);
        View shutter = scanner.findViewById(R.id.fragment_scan_medication_control_shutter_root);
        assertTrue("camera " + cameraView.getHeight() + " high, shutter " + shutter.getHeight() + " high", cameraView.getHeight() > 0 && shutter.getHeight() > 0);
        assertTrue("a done step shows no mark", scanner.findViewById(R.id.view_medication_scan_step_done).getHeight() > 0);
        SurfaceView surface = find(cameraView, SurfaceView.class);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        JobTestSupport.settle();
        Camera camera = cameraView.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        // The bottle: a label of dark and light stripes, in the camera's preview format.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] label = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < label.length; i++) {
            label[i] = (byte) (i >= size.width * size.height ? 128 : (i % size.width) / 4 % 2 == 0 ? 40 : 220);
        }
        for (int shot = 0; shot < 8 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); shot++) {
            scanner.findViewById(R.id.fragment_scan_medication_control_shutter_root).performClick();
            JobTestSupport.settle();
            shadowOf(camera).invokePreviewCallback(label);
            JobTestSupport.settle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JobTestSupport.settle();
        assertTrue(scanner.isFinishing());

        // The system starts the transfer service for each request the app made.
        ServiceController<ScanSessionTransferService> transfer = Robolectric.buildService(ScanSessionTransferService.class).create();
        for (Intent request; (request = shadowOf(app).getNextStartedService()) != null; ) {
            if (request.getComponent().getClassName().equals(ScanSessionTransferService.class.getName())) transfer.withIntent(request).startCommand(0, 1);
        }
        for (int i = 0; i < 10; i++) JobTestSupport.settle();
        JsonObject status = JobTestSupport.server("GET", "people/" + me.getId() + "/medication_scans/status", null);
        String message = status.getAsJsonObject("message").get("persistent").getAsString();

        // The shell makes the person current (as when picked); the list's cards follow that person.
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("medications").build());
        JobTestSupport.settle();
        View card = list.findViewById(R.id.module_medications_med_scan_status_card);
        assertNotNull("no scan status card shows the server's message", findText(card, message));

        // The home stream shows the scan's status card too.
        FragmentActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(app)).setup().get();
        List<String> owners = new ArrayList<>();
        for (int i = 0; i < 10 && !owners.contains("MEDICATION_SCAN_STATUS_CARD"); i++) {
            JobTestSupport.settle();
            DashboardFragment dashboard = find(shell.getSupportFragmentManager());
            if (dashboard == null) continue;
            owners.clear();
            for (RecyclerItem item : ((RecyclerItemAdapter) dashboard.delegate.getRecyclerView().getAdapter()).getCurrentList()) {
                if (item instanceof CardRecyclerViewItem) owners.add(((CardRecyclerViewItem) item).getCardConfig().getOwnerId());
            }
        }
        assertTrue(owners.toString(), owners.contains("MEDICATION_SCAN_STATUS_CARD"));
    }

    /** A blurred shot shows its preview with a retake button. */
    @Test
    public void blurredShotShowsItsPreviewToRetake() throws Exception {
        CaptureActivity scanner = scannerOpenedFromTheMedicationsList(JobTestSupport.signUp());
        CameraView cameraView = find(scanner.getWindow().getDecorView(), CameraView.class);
        SurfaceView surface = find(cameraView, SurfaceView.class);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        JobTestSupport.settle();
        Camera camera = cameraView.getCamera();
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] blurred = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(blurred, (byte) 128);
        scanner.findViewById(R.id.fragment_scan_medication_control_shutter_root).performClick();
        JobTestSupport.settle();
        shadowOf(camera).invokePreviewCallback(blurred);
        JobTestSupport.settle();
        assertTrue("a blurred shot showed no preview to retake", scanner.findViewById(R.id.preview_scan_retake_bton).isShown());
    }

    /** With a back camera and its permission, the medications list's add button opens the scanner. */
    private static CaptureActivity scannerOpenedFromTheMedicationsList(Person me) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity meds = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("medications").build());
        JobTestSupport.settle();
        meds.findViewById(R.id.module_medications_fab).performClick();
        JobTestSupport.settle();
        Intent capture = shadowOf(meds).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        return Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
    }

    private static DashboardFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DashboardFragment) return (DashboardFragment) fragment;
            DashboardFragment child = find(fragment.getChildFragmentManager());
            if (child != null) return child;
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T t = find(((ViewGroup) view).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) view).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }
}
