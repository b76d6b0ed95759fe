package com.evvinex.caredroid.careapp.ui.modules.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.InsurancePlan;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.CaptureActivity;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.cards.DriversLicenseScanPromptCard;
import com.evvinex.caredroid.careapp.ui.cards.PhotoIdScanPromptCard;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.insurance.InsuranceFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Wallet and insurance jobs: a photo ID card on the server comes into the wallet when it is refreshed (its scan prompt goes, the driver's licence prompt stays), then is described and deleted there; a driver's licence scanned (front shot, back barcode) is stored with what its barcode says and synced; an insurance card scanned (front, back) becomes a plan with its photos, edited and synced, then listed and viewed; a Medicare plan opened in the editor shows its Medicare ID. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobTest {

    @Test
    public void cardRefreshedIntoTheWalletIsDescribedAndDeleted() throws Exception {
        Person me = JobTestSupport.signUp();
        server("POST", me, "{\"insurance_card\":{\"label\":\"Photo ID\"}}");

        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("wallet").build());
        JobTestSupport.settle();
        WalletFragment wallet = find(screen.getSupportFragmentManager().getFragments(), WalletFragment.class);
        wallet.onRefresh();
        assertTrue("refreshing asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(1, wallet.mWalletAdapter.getCount());
        // Scan prompts: the photo ID's goes once one is stored, the driver's licence's stays while none is.
        assertTrue(wallet.getCardsWrapper().isAttachedToView(DriversLicenseScanPromptCard.TAG));
        assertFalse(wallet.getCardsWrapper().isAttachedToView(PhotoIdScanPromptCard.TAG));
        Card card = wallet.mWalletAdapter.getItem(0);

        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("wallet").withId(card.getLocalId()).build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_wallet_card_description)).setText("Passport copy");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals("Passport copy", server("GET", me, null).get(0).getAsJsonObject().get("description").getAsString());

        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("wallet").withId(card.getLocalId()).build());
        JobTestSupport.settle();
        ((Toolbar) viewer.findViewById(R.id.module_wallet_card_toolbar)).getMenu().performIdentifierAction(R.id.menu_insurance_card_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(0, server("GET", me, null).size());
    }

    @Test
    public void driversLicenceScannedIntoTheWalletIsStoredWithItsBarcodeAndSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        try {
            CaptureActivity scanner = openCardScanner(me, "wallet");
            // At a phone's size the camera fills the screen and its shutter lies on it.
            JobTestSupport.layOut(scanner, 1080, 1920);
            assertTrue("the camera is not shown", find(scanner.getWindow().getDecorView(), CameraView.class).getHeight() == 1920);
            assertOnScreen(scanner.findViewById(R.id.fragment_scan_card_control_shot_bton));
            assertInstructionShown(scanner);
            Camera camera = find(scanner.getWindow().getDecorView(), CameraView.class).getCamera();
            Camera.Size size = camera.getParameters().getPreviewSize();
            shoot(scanner, camera, frame(size, new BitMatrix(1)));

            // Back: the camera reads the licence's PDF417 barcode on its own.
            String aamva = "@\n\u001e\rANSI 636014080002DL00410100ZC01410024DL\nDAQD1234562\nDCSLEE\nDACANN\nDBB01151980\nDAICITY\nDAJCA\n";
            shadowOf(camera).invokePreviewCallback(frame(size, new PDF417Writer().encode(aamva, BarcodeFormat.PDF_417, size.width, size.height)));
            for (int i = 0; i < 5; i++) JobTestSupport.settle();
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            JobTestSupport.settle();
            assertTrue(scanner.isFinishing());

            transferScans();
            assertTrue("storing the card asked for no sync", JobTestSupport.runRequestedSync());
            JsonObject card = server("GET", me, null).get(0).getAsJsonObject();
            assertEquals("Driver's License", card.get("label").getAsString());
            assertEquals("D1234562", card.getAsJsonObject("card_data").get("customer_id_number").getAsString());

            // Its viewer shows the front photo, and tapping it opens the photo: at a phone's size no share button shows (none was
            // asked for), and the toolbar's back button is on the screen and closes the photo.
            Card stored = Content.get().getBaseDao(Card.class).queryForAll().get(0);
            Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("wallet").withId(stored.getLocalId()).build());
            JobTestSupport.settle();
            JobTestSupport.layOut(viewer, 1080, 1920);
            assertOnScreen(viewer.findViewById(R.id.module_wallet_card_front_img));
            viewer.findViewById(R.id.module_wallet_card_front_root).performClick();
            Intent open = shadowOf(viewer).getNextStartedActivity();
            assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS); // the photo's shared-element exit gives up waiting for the photo screen
            Activity photo = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
            JobTestSupport.layOut(photo, 360, 640);
            View share = photo.findViewById(R.id.activity_share_button), back = find(photo.findViewById(R.id.activity_photo_toolbar), ImageButton.class);
            assertTrue("the share button shows: " + share.isShown() + ", the back button is on the screen: " + (back != null && JobTestSupport.onScreen(back)),
                    !share.isShown() && back != null && JobTestSupport.onScreen(back));
            assertEquals("Photo 1 of 1", String.valueOf(((Toolbar) photo.findViewById(R.id.activity_photo_toolbar)).getTitle()));
            back.performClick();
            assertTrue("the back button left the photo open", photo.isFinishing());
        } finally {
            ShadowCamera.clearCameraInfo();
        }
    }

    @Test
    public void insuranceCardScannedIsStoredAsAPlanWithItsPhotosEditedListedAndViewed() throws Exception {
        Person me = JobTestSupport.signUp();
        try {
            CaptureActivity scanner = openCardScanner(me, "insurance");
            assertInstructionShown(scanner);
            Camera camera = find(scanner.getWindow().getDecorView(), CameraView.class).getCamera();
            Camera.Size size = camera.getParameters().getPreviewSize();
            shoot(scanner, camera, frame(size, new BitMatrix(1)));
            assertInstructionShown(scanner); // the back side's
            shoot(scanner, camera, frame(size, new BitMatrix(2)));
            assertTrue(scanner.isFinishing());

            transferScans();

            // The scanner hands the new plan to the insurance editor (its person current, as the shell makes it), where its member id is typed.
            PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
            InsurancePlan stored = Content.get().getBaseDao(InsurancePlan.class).queryForAll().get(0);
            Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("insurance").withId(stored.getLocalId()).build());
            for (int i = 0; i < 5; i++) JobTestSupport.settle();
            JobTestSupport.layOut(edit, 1080, 1920);
            assertTrue("the provider or member id field is off a phone's screen", JobTestSupport.onScreen(edit.findViewById(R.id.module_insurance_edit_insurance_provider_edit)) && JobTestSupport.onScreen(edit.findViewById(R.id.module_insurance_edit_member_id_edit)));
            ((EditText) edit.findViewById(R.id.module_insurance_edit_member_id_edit)).setText("XK123");
            edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
            assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
            JsonObject plan = JobTestSupport.server("GET", "people/" + me.getId() + "/insurance_plans", null).getAsJsonArray("insurance_plans").get(0).getAsJsonObject();
            assertEquals(plan.toString(), "HealthInsurancePlan", plan.get("type").getAsString());
            assertEquals("XK123", plan.get("member_id").getAsString());
            JsonObject photos = plan.getAsJsonObject("card_photo");
            assertTrue(plan.toString(), photos.has("front_photo_temporary_upload") && photos.has("back_photo_temporary_upload"));

            // The plans list holds it, and its viewer shows the member id.
            FragmentActivity list = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("insurance").build());
            JobTestSupport.settle();
            assertEquals(1, find(list.getSupportFragmentManager().getFragments(), InsuranceFragment.class).mInsurancePlansAdapter.getCount());
            JobTestSupport.layOut(list, 1080, 1920);
            ListView plans = list.findViewById(R.id.module_insurance_list);
            assertTrue("the plan or the add button is off a phone's screen", JobTestSupport.onScreen(plans.getChildAt(plans.getHeaderViewsCount())) && JobTestSupport.onScreen(list.findViewById(R.id.wallet_cards_sticky_view_action_add)));
            Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("insurance").withId(stored.getLocalId()).build());
            JobTestSupport.settle();
            assertEquals("XK123", ((TextView) viewer.findViewById(R.id.module_insurance_viewer_member_id)).getText().toString());
        } finally {
            ShadowCamera.clearCameraInfo();
        }
    }

    @Test
    public void medicarePlanOpenedInTheEditorShowsItsMedicareId() throws Exception {
        Person me = JobTestSupport.signUp();
        InsurancePlan stored = storedPlan(me, "{\"insurance_plan\":{\"type\":\"MedicareInsurancePlan\",\"name\":\"Medicare\",\"medicare_id\":\"1EG4TE5MK72\"}}");
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("insurance").withId(stored.getLocalId()).build());
        for (int i = 0; i < 5; i++) JobTestSupport.settle();
        assertEquals("1EG4TE5MK72", ((EditText) edit.findViewById(R.id.module_insurance_edit_medicare_id_number_edit)).getText().toString());
    }

    /** A plan's card photo at an address holding an escaped character opens full screen at that same address. */
    @Test
    public void cardPhotoWithAnEscapedAddressOpensAtThatAddress() throws Exception {
        Person me = JobTestSupport.signUp();
        String url = "https://files.example.com/cards/front.jpg?signature=a%2Fb%3D";
        InsurancePlan stored = storedPlan(me, "{\"insurance_plan\":{\"type\":\"HealthInsurancePlan\",\"name\":\"Acme\",\"card_photo\":{\"front_photo_url\":\"" + url + "\"}}}");
        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("insurance").withId(stored.getLocalId()).build());
        JobTestSupport.settle();
        viewer.findViewById(R.id.module_insurance_plan_front_root).performClick();
        Intent open = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), open.getComponent().getClassName());
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get();
        assertEquals(Arrays.asList(url), photo.parameters.getUris());
    }

    @Test
    public void insurancePlanViewedShowsItsGroupNumberAndRxGroupEachInItsOwnRow() throws Exception {
        Person me = JobTestSupport.signUp();
        InsurancePlan stored = storedPlan(me, "{\"insurance_plan\":{\"type\":\"HealthInsurancePlan\",\"group_id\":\"G100\",\"rx_group_id\":\"RX200\"}}");
        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("insurance").withId(stored.getLocalId()).build());
        JobTestSupport.settle();
        assertEquals("G100", ((TextView) viewer.findViewById(R.id.module_insurance_viewer_group_number)).getText().toString());
        assertEquals("RX200", ((TextView) viewer.findViewById(R.id.module_insurance_viewer_rx_group_number)).getText().toString());
    }

    @Test
    public void insurancePlanPhotoAskedWithTheCameraDeniedShowsTheCardScanRefusalOnTheNegativeButton() throws Exception {
        Person me = JobTestSupport.signUp();
        InsurancePlan stored = storedPlan(me, "{\"insurance_plan\":{\"type\":\"HealthInsurancePlan\",\"name\":\"Aetna\"}}");
        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("insurance").withId(stored.getLocalId()).build());
        JobTestSupport.settle();
        viewer.findViewById(R.id.module_insurance_plan_add_photo).performClick();
        JobTestSupport.settle();
        // The user denies the camera once (not for good), and the system reports it back.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        viewer.onRequestPermissionsResult(CaptureActivity.CAPTURE_REQUEST_ID, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        JobTestSupport.settle();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.dialog_permission_rationale_card_scan_negative_btn), rationale.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    /** The photo viewer opened with no parameters closes, as with no photo, instead of failing. */
    @Test
    public void photoViewerOpenedWithoutParametersCloses() throws Exception {
        JobTestSupport.signUp();
        Intent open = PhotoViewActivity.createOpenPhotoViewIntent(RuntimeEnvironment.getApplication(), android.net.Uri.parse("evvinex://photo"), null);
        assertTrue("the viewer stays open", Robolectric.buildActivity(PhotoViewActivity.class, open).setup().get().isFinishing());
    }

    @Test
    public void insurancePlanSyncedBeforeItsPhotosAreUploadedIsLeftToSendThemOnceTheyAre() throws Exception {
        Person me = JobTestSupport.signUp();
        try {
            CaptureActivity scanner = openCardScanner(me, "insurance");
            Camera camera = find(scanner.getWindow().getDecorView(), CameraView.class).getCamera();
            Camera.Size size = camera.getParameters().getPreviewSize();
            shoot(scanner, camera, frame(size, new BitMatrix(1)));
            shoot(scanner, camera, frame(size, new BitMatrix(2)));
            assertTrue(scanner.isFinishing());
            // A full sync sends the plan while its photos still wait for the upload; the upload then leaves it to be sent again.
            SyncService.syncFull(RuntimeEnvironment.getApplication());
            assertTrue("a full sync ran no sync", JobTestSupport.runRequestedSync());
            transferScans();
            InsurancePlan stored = Content.get().getBaseDao(InsurancePlan.class).queryForAll().get(0);
            assertTrue("the uploaded photos are not stored as waiting for the plan's next sync", stored.getId() != null && stored.isDirty());
        } finally {
            ShadowCamera.clearCameraInfo();
        }
    }

    @Test
    public void walletLongerThanTheScreenKeepsItsToolbarAndAddButtonOnScreen() throws Exception {
        Person me = JobTestSupport.signUp();
        for (int i = 0; i < 30; i++) server("POST", me, "{\"insurance_card\":{\"label\":\"Photo ID\",\"description\":\"Copy " + i + "\"}}");
        FragmentActivity screen = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("wallet").build());
        JobTestSupport.settle();
        find(screen.getSupportFragmentManager().getFragments(), WalletFragment.class).onRefresh();
        assertTrue("refreshing asked for no sync", JobTestSupport.runRequestedSync());
        JobTestSupport.layOut(screen, 1080, 1920);
        ListView cards = screen.findViewById(R.id.module_wallet_list);
        assertTrue("the cards, the toolbar or the add button are off a phone's screen", cards.getLastVisiblePosition() < cards.getCount() - 1 && JobTestSupport.onScreen(cards)
                && JobTestSupport.onScreen(screen.findViewById(R.id.module_wallet_toolbar)) && JobTestSupport.onScreen(screen.findViewById(R.id.wallet_cards_sticky_view_action_add)));
    }

    /** Opens {@code module}'s list, adds a card of the first type its picker offers, and returns the card scanner it opens, its camera previewing. */
    private static CaptureActivity openCardScanner(Person me, String module) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(module).build());
        JobTestSupport.settle();
        screen.findViewById(R.id.wallet_cards_sticky_view_action_add).performClick();
        JobTestSupport.settle();
        GridView picker = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.wallet_selector_list);
        shadowOf(picker).populateItems();
        picker.getChildAt(0).performClick();
        JobTestSupport.settle();
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        SurfaceView surface = find(find(scanner.getWindow().getDecorView(), CameraView.class), SurfaceView.class);
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        JobTestSupport.settle();
        return scanner;
    }

    /** The view has a size and lies within a 1080x1920 screen. */
    private static void assertOnScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view + " is " + view.getWidth() + "x" + view.getHeight() + " at " + at[1], view.getWidth() > 0 && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= 1920);
    }

    /** At a phone's size the scanner's instruction shows its words on the screen. */
    private static void assertInstructionShown(CaptureActivity scanner) {
        JobTestSupport.layOut(scanner, 1080, 1920);
        TextView instruction = scanner.findViewById(R.id.fragment_scan_card_instruction_text);
        assertTrue("the instruction '" + instruction.getText() + "' is " + instruction.getWidth() + "x" + instruction.getHeight(),
                instruction.isShown() && instruction.getText().toString().trim().length() > 0 && JobTestSupport.onScreen(instruction));
    }

    /** Takes a shot of the card's side shown in {@code frame} and accepts it. */
    private static void shoot(CaptureActivity scanner, Camera camera, byte[] frame) throws Exception {
        scanner.findViewById(R.id.fragment_scan_card_control_shot_bton).performClick();
        JobTestSupport.settle();
        shadowOf(camera).invokePreviewCallback(frame);
        JobTestSupport.settle();
        scanner.findViewById(R.id.preview_scan_accept_btn).performClick();
        JobTestSupport.settle();
    }

    /** The system starts the transfer service for each request the app made. */
    private static void transferScans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ScanSessionTransferService> transfer = Robolectric.buildService(ScanSessionTransferService.class).create();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(ScanSessionTransferService.class.getName())) transfer.withIntent(started).startCommand(0, 1);
        }
        for (int i = 0; i < 10; i++) JobTestSupport.settle();
    }

    /** A preview frame (NV21) showing {@code picture} black on white, or a plain grey card when it is empty. */
    private static byte[] frame(Camera.Size size, BitMatrix picture) {
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < Math.min(size.height, picture.getHeight()); y++) {
            for (int x = 0; x < Math.min(size.width, picture.getWidth()); x++) {
                frame[y * size.width + x] = (byte) (picture.get(x, y) ? 0 : 255);
            }
        }
        return frame;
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

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment f : fragments) {
            if (type.isInstance(f)) return type.cast(f);
            T t = find(f.getChildFragmentManager().getFragments(), type);
            if (t != null) return t;
        }
        return null;
    }

    /** The person's cards on the server stand-in, after posting {@code body} when given. */
    private static JsonArray server(String method, Person me, String body) throws Exception {
        return JobTestSupport.server(method, "people/" + me.getId() + "/insurance_cards", body).getAsJsonArray("insurance_cards");
    }

    /** A plan the server holds for the person (its JSON given), synced down and stored, the person loaded as the screens show it. */
    private static InsurancePlan storedPlan(Person me, String plan) throws Exception {
        JobTestSupport.server("POST", "people/" + me.getId() + "/insurance_plans", plan);
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        return Content.get().getBaseDao(InsurancePlan.class).queryForAll().get(0);
    }
}
