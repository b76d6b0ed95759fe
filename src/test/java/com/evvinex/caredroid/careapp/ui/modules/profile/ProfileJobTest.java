package com.evvinex.caredroid.careapp.ui.modules.profile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.PersistentViewModelProviderKt;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.cards.ProfileCardPromote;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Person profile job: name, allergies and gender edited on the profile edit screen reach the server with the sync it asks for, and the profile shows them (the name also the person every screen shows); a birth date picked on a tap and an avatar picked on the profile reach it too. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Test
    public void editedProfileReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("profile").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Ann Lee");
        ((EditText) edit.findViewById(R.id.module_contact_edit_allergies_edit)).setText("Penicillin");
        ((CZTextInputLayoutSpinner) edit.findViewById(R.id.module_contact_edit_gender_spinner)).setSelection("f");
        // At a phone's size the user, their own patient, finds the gender hidden and the blood type the field of its labelled container.
        JobTestSupport.layOut(edit, 360, 640);
        View gender = edit.findViewById(R.id.module_contact_edit_gender_spinner);
        TextInputLayout bloodType = edit.findViewById(R.id.module_contact_edit_blood_type_container);
        assertTrue("for a patient the gender field is shown: " + gender.isShown() + "; the blood type container '" + bloodType.getHint() + "' measures "
                + bloodType.getWidth() + "x" + bloodType.getHeight() + " and holds " + bloodType.getEditText(),
                !gender.isShown() && bloodType.getEditText() == edit.findViewById(R.id.module_contact_edit_blood_type_spinner) && bloodType.getHeight() > 0);
        // Their address is locked too: its fields are hidden with their container and the locked notice shows.
        View street = edit.findViewById(R.id.address_info_address_line_1), zip = edit.findViewById(R.id.address_info_zipcode), notice = edit.findViewById(R.id.module_contact_edit_locked_description);
        assertTrue("for a patient address line 1 is shown: " + street.isShown() + ", the zip: " + zip.isShown() + "; the locked notice: " + notice.isShown(),
                !street.isShown() && !zip.isShown() && notice.isShown() && notice.getHeight() > 0);
        // A tap on the blood type focuses it, which opens its choices 100 ms later; the user picks the fourth row, B+.
        edit.findViewById(R.id.module_contact_edit_blood_type_spinner).requestFocus();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String profile = serverProfile(me);
        assertTrue(profile, profile.contains("\"allergies\":\"Penicillin\"") && profile.contains("\"gender\":\"f\"") && profile.contains("Ann Lee")
                && profile.contains("\"blood_type\":\"B+\""));

        Activity view = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("profile").build());
        JobTestSupport.settle();
        assertTrue("the profile does not show the allergies", shows(view.getWindow().getDecorView(), "Penicillin"));
    }

    @Test
    public void editedNameReachesTheCurrentPerson() throws Exception {
        Person me = JobTestSupport.signUp();
        // The person the screens show, loaded as the shell does for its selected person.
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadPersonData(me.getLocalId());
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("profile").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Ann Lee");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        Person shown = PersistentViewModelProviderKt.currentPersonLiveData().getValue();
        String name = String.valueOf(shown.getContact().getFullName());
        assertTrue("the screens still show " + name, name.contains("Ann Lee"));
    }

    @Test
    public void tappedBirthDateReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        // Not a patient (as one the onboarding cares for as someone else), the user's birth date is not locked.
        me.setIsPatient(false);
        Content.get().getBaseDao(Person.class).update(me);
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("profile").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Ann Lee");
        // At a phone's size a finger taps the birth date field (down, then up); the picker opens and 14 March 1950 is picked.
        JobTestSupport.layOut(edit, 360, 640);
        View field = edit.findViewById(R.id.module_contact_edit_birth_date_picker);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            edit.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + field.getWidth() / 2f, at[1] + field.getHeight() / 2f, 0));
        }
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue("a tap on the birth date field at y " + at[1] + " opened " + picker, picker instanceof DatePickerDialog && picker.isShowing());
        ((DatePickerDialog) picker).updateDate(1950, 2, 14);
        ((DatePickerDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String profile = serverProfile(me);
        assertTrue(profile, profile.contains("\"born_on\":\"1950-03-14\""));
    }

    @Test
    public void profileWithoutDossierSaves() throws Exception {
        Person me = JobTestSupport.signUp();
        // No dossier row is stored for the person, so the edit screen has no dossier draft.
        com.j256.ormlite.stmt.DeleteBuilder<Dossier, Long> noDossier = Content.get().getBaseDao(Dossier.class).deleteBuilder();
        noDossier.where().eq("person_local_id", me.getLocalId());
        noDossier.delete();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("profile").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Ann Lee");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        String profile = serverProfile(me);
        assertTrue(profile, profile.contains("Ann Lee"));
    }

    @Test
    public void medicareEligibleLinkSetsTheSetting() throws Exception {
        Person me = JobTestSupport.signUp();
        // A link that answers yes to the medicare eligibility question, opened as the shell opens links.
        Uri link = ModuleCiUri.newBuilder().segment("people").segment(me.getId()).segment("profile").segment("update").withParameter("medicare_eligible", "1").build();
        Uri action = ModuleUri.performActionCiUri(link.toString()).forPerson(me.getLocalId()).build();
        BaseActivity host = (BaseActivity) JobTestSupport.showModule(action);
        host.onModuleActionAsked(action);
        for (int i = 0; i < 3; i++) JobTestSupport.settle();
        assertTrue("the setting was not written", Boolean.TRUE.equals(PersonQueryUtil.getSettings(me.getLocalId()).getMedicareSelfSelectedEligibility()));
    }

    @Test
    public void pickedAvatarReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity profile = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("profile").build());
        JobTestSupport.settle();
        // On a 1080x1920 screen the avatar and the profile's buttons are there to be seen and tapped.
        JobTestSupport.layOut(profile, 1080, 1920);
        for (int id : new int[]{R.id.module_home_profile_viewer_avatar, R.id.module_home_profile_viewer_dossier_wallet_card_root, R.id.module_home_profile_viewer_profile_sharing,
                R.id.module_home_profile_viewer_vaccines, R.id.module_home_profile_viewer_surgery}) {
            assertTrue(profile.getResources().getResourceEntryName(id) + " is 0 high", profile.findViewById(id).getHeight() > 0);
        }
        profile.findViewById(R.id.module_home_profile_viewer_avatar).performClick();
        JobTestSupport.settle();
        ShadowActivity.IntentForResult chooser = shadowOf(profile).getNextStartedActivityForResult();
        assertNotNull("no picker opened", chooser);
        File png = new File(profile.getCacheDir(), "me.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/3");
        shadowOf(profile.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(profile).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue("the avatar asked for no sync", JobTestSupport.runRequestedSync());
        String server = serverProfile(me);
        assertTrue(server, server.contains("\"avatar_medium\""));
    }

    /** The card urging a profile's completion shows in a screen with its completion text. */
    @Test
    public void profilePromoteCardShowsItsCompletionText() throws Exception {
        Person me = JobTestSupport.signUp();
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileCardPromote card = ProfileCardPromote.newInstance(ModuleUri.performActionView().forPerson(me.getLocalId()).on("home").build());
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        JobTestSupport.settle();
        assertTrue(card.getView().findViewById(R.id.profile_card_promote_text_3) instanceof TextView);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String serverProfile(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/profile", null).toString();
    }
}
