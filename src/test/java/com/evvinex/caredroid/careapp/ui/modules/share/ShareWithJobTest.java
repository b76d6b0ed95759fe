package com.evvinex.caredroid.careapp.ui.modules.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.InviteBaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.InviteCareSomeoneActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

/** Sharing care: a helper invited by e-mail on the share screen can help care for the person on the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareWithJobTest {

    /** Signs an account up over the server's API; returns its session. */
    public static JsonObject account(String email) throws Exception {
        JsonObject session = call("POST", "users/sign_up", null, "{\"caregiver_signup\":{\"email\":\"" + email + "\",\"password\":\"secret1\"}}");
        return session.has("session") ? session.getAsJsonObject("session") : session;
    }

    public static JsonObject call(String method, String path, JsonObject session, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestCareDroidApplication.server().url() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (session != null) {
            String token = session.get("authentication_token").getAsString();
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void helperInvitedByEmailHelpsCare() throws Exception {
        JsonObject helper = account("helper.one@example.com");
        Person me = JobTestSupport.signUp();
        Activity invite = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("share_with_someone").build());
        JobTestSupport.settle();
        ((EditText) invite.findViewById(R.id.module_helper_someone_email_edit)).setText("helper.one@example.com");
        invite.findViewById(R.id.module_helper_someone_continue_bton).performClick();
        assertTrue("inviting asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue("the helper does not help care for the person",
                call("GET", "beloveds", helper, null).getAsJsonArray("beloveds").toString().contains("\"" + me.getId() + "\""));
    }

    /** The module's add screen (share_with edit) shows its three ways to add a helper at a phone's size. */
    @Test
    public void helperAddScreenShowsItsButtons() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity add = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("share_with").build());
        JobTestSupport.settle();
        JobTestSupport.layOut(add, 1080, 1920);
        for (int id : new int[] {R.id.module_helper_someone_bton, R.id.module_helper_contact_bton, R.id.module_helper_invite_bton}) {
            View button = add.findViewById(id);
            assertTrue(add.getResources().getResourceEntryName(id) + " measures " + button.getWidth() + "x" + button.getHeight(), JobTestSupport.onScreen(button));
        }
    }

    /** A malformed e-mail is refused on the share screen: the field shows an error and no invitation is sent. */
    @Test
    public void malformedHelperEmailIsRefused() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity invite = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("share_with_someone").build());
        JobTestSupport.settle();
        EditText email = invite.findViewById(R.id.module_helper_someone_email_edit);
        email.setText("daughter.ellison@");
        JobTestSupport.runRequestedSync(); // what signing up asked for
        invite.findViewById(R.id.module_helper_someone_continue_bton).performClick();
        assertNotNull("the malformed e-mail shows no error", email.getError());
        assertFalse("the malformed e-mail was sent as an invitation", JobTestSupport.runRequestedSync());
    }

    /** The person's own invitation to care for themselves makes the invitee a helper, and the helpers list shows them. */
    @Test
    public void selfCareInviteeIsListedAmongHelpers() throws Exception {
        JsonObject helper = account("self.care@example.com");
        Person me = JobTestSupport.signUp();
        Activity invite = JobTestSupport.showModule(ModuleUri.performActionEdit("Me").forPerson(me.getLocalId()).on("share_with_beloved").build());
        JobTestSupport.settle();
        ((EditText) invite.findViewById(R.id.module_helper_invitation_email_edit)).setText("self.care@example.com");
        invite.findViewById(R.id.module_helper_invitation_continue_bton).performClick();
        assertTrue("inviting asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue("the invitee does not help care for the person",
                call("GET", "beloveds", helper, null).getAsJsonArray("beloveds").toString().contains("\"" + me.getId() + "\""));

        SyncService.syncFull(RuntimeEnvironment.getApplication());
        JobTestSupport.runRequestedSync();
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("share_with").build());
        JobTestSupport.settle();
        ListView helpers = list.findViewById(R.id.module_helper_list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < helpers.getAdapter().getCount(); i++) {
            View row = helpers.getAdapter().getView(i, null, helpers);
            TextView email = row.findViewById(R.id.list_item_helper_email);
            shown.append(email == null ? "" : email.getText()).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("self.care@example.com"));

        // At a phone's size the list fills the screen below the toolbar, the floating menu's buttons show their words,
        // and a tap on the helper's row opens the helper's viewer with the e-mail shown.
        JobTestSupport.layOut(list, 1080, 1920);
        assertTrue("the helpers list measures " + helpers.getWidth() + "x" + helpers.getHeight(),
                JobTestSupport.onScreen(helpers) && helpers.getHeight() > 1920 / 2);
        FloatingActionsMenu menu = list.findViewById(R.id.sharewith_sticky_view_menu);
        menu.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JobTestSupport.layOut(list, 1080, 1920);
        for (int id : new int[] {R.id.sharewith_sticky_view_bton_contacts, R.id.sharewith_sticky_view_bton_someone}) {
            FloatingActionButton button = list.findViewById(id);
            TextView label = (TextView) button.getTag(com.getbase.floatingactionbutton.R.id.fab_label);
            assertTrue(list.getResources().getResourceEntryName(id) + " shows no word",
                    JobTestSupport.onScreen(button) && label != null && label.getText().length() > 0 && JobTestSupport.onScreen(label) && label.getAlpha() == 1f);
        }
        menu.collapse();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int row = helpers.getCount() - 1;
        while (row >= 0 && !(helpers.getItemAtPosition(row) instanceof Contact)) {
            row--;
        }
        View rowView = helpers.getChildAt(row - helpers.getFirstVisiblePosition());
        assertTrue("the helper's row is not on screen", rowView != null && JobTestSupport.onScreen(rowView));
        // The helper's row shows the avatar at the lists' avatar size, drawn (picture or initials) once loading settles,
        // and a helper without a phone has no empty phone line.
        View avatar = rowView.findViewById(R.id.list_item_helper_avatar);
        int size = list.getResources().getDimensionPixelSize(R.dimen.avatar_medium_size);
        assertTrue("the helper's avatar measures " + avatar.getWidth() + "x" + avatar.getHeight(),
                JobTestSupport.onScreen(avatar) && avatar.getWidth() == size && avatar.getHeight() == size);
        JobTestSupport.settle();
        assertNotNull("the helper's avatar draws nothing", ((ImageView) avatar).getDrawable());
        TextView phone = rowView.findViewById(R.id.list_item_helper_phone);
        assertFalse("the helper without a phone keeps an empty line " + phone.getHeight() + " high", phone.isShown());
        helpers.performItemClick(rowView, row, helpers.getItemIdAtPosition(row));
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        JobTestSupport.layOut(viewer, 1080, 1920);
        TextView email = viewer.findViewById(R.id.module_contact_viewer_email_home_value);
        assertEquals("self.care@example.com", email.getText().toString());
        assertTrue("the helper's e-mail measures " + email.getWidth() + "x" + email.getHeight(), JobTestSupport.onScreen(email));
    }

    /** The share screen of a person cared for, other than the user, keeps the button that invites that person, named for them. */
    @Test
    public void personCaredForCanBeInvitedFromTheShareScreen() throws Exception {
        JobTestSupport.signUp();
        long bob = addPersonCaredFor("Bob Stone");
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(bob).on("share_with").build());
        JobTestSupport.settle();
        FloatingActionButton invite = list.findViewById(R.id.sharewith_sticky_view_bton_invite);
        assertTrue("the share screen of Bob Stone offers no invitation for him",
                invite != null && String.valueOf(invite.getTitle()).contains("Bob Stone"));
    }

    /** The add screen of a person cared for, other than the user, offers to invite that person by name. */
    @Test
    public void personCaredForCanBeInvitedFromTheAddScreen() throws Exception {
        JobTestSupport.signUp();
        long bob = addPersonCaredFor("Bob Stone");
        Activity add = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(bob).on("share_with").build());
        JobTestSupport.settle();
        TextView invite = add.findViewById(R.id.module_helper_invite_bton);
        assertTrue("the add screen of Bob Stone offers no invitation for him: " + invite.getText(),
                invite.isShown() && invite.getText().toString().contains("Bob Stone"));
    }

    /** Adds a person cared for, typed by name, as the app's add-a-person screen does; returns the person's local id. */
    private static long addPersonCaredFor(String name) throws Exception {
        Activity add = Robolectric.buildActivity(InviteCareSomeoneActivity.class,
                InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
        JobTestSupport.settle();
        ((TextView) add.findViewById(R.id.invite_beloved_someone_name_edit)).setText(name);
        add.findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        for (int i = 0; i < 100 && !add.isFinishing(); i++) {
            JobTestSupport.settle();
        }
        return shadowOf(add).getResultIntent().getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0);
    }
}
