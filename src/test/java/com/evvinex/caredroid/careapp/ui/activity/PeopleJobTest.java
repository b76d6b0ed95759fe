package com.evvinex.caredroid.careapp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The people cared for: a person added by a typed name is created on the server and stored locally, and the
 * shell's person picker lists the people cared for and switches the shell to the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pickerSwitchesThePersonCaredFor() throws Exception {
        Person me = JobTestSupport.signUp();
        // A second person cared for, added from another device.
        JobTestSupport.server("POST", "beloveds", "{\"beloved\":{\"contact_attributes\":{\"name\":\"Ann Lee\"}}}");
        SyncService.syncFull(context);
        assertTrue("no sync was requested", JobTestSupport.runRequestedSync());

        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class,
                MainShellActivity.createOpenMainIntent(context)).setup().get();
        JobTestSupport.settle();
        assertEquals(me.getLocalId(), SettingsController.getInstance().getCurrentPersonLocalId());

        // The toolbar's avatar opens the picker this way.
        shell.navigateToUri(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("evvinex").build());
        Intent picker = null;
        for (int i = 0; i < 50 && picker == null; i++) {
            JobTestSupport.settle();
            picker = shadowOf(shell).getNextStartedActivity();
        }
        assertNotNull("the picker did not open", picker);
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, picker).setup().get();
        JobTestSupport.settle();
        ListView list = findList(modal.getWindow().getDecorView());
        assertNotNull("the picker shows no list", list);
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (String.valueOf(list.getItemAtPosition(i)).contains("Ann")) row = i;
        }
        assertTrue("Ann Lee is not offered", row >= 0);
        list.performItemClick(list.getChildAt(row), row, row);
        JobTestSupport.settle();
        assertTrue(modal.isFinishing());

        shadowOf(shell).receiveResult(picker, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());
        JobTestSupport.settle();
        Person ann = Content.get().getBaseDao(Person.class).queryBuilder().where().ne("id", me.getId()).and().eq("is_beloved", true).queryForFirst();
        assertEquals(ann.getLocalId(), SettingsController.getInstance().getCurrentPersonLocalId());
    }

    @Test
    public void typedNameAddsAPersonCaredFor() throws Exception {
        JobTestSupport.signUp();
        Activity invite = Robolectric.buildActivity(InviteCareSomeoneActivity.class,
                InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(context, false)).setup().get();
        JobTestSupport.settle();
        ((TextView) invite.findViewById(R.id.invite_beloved_someone_name_edit)).setText("Bob Stone");
        invite.findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
            JobTestSupport.settle();
        }
        assertTrue("the screen did not close", invite.isFinishing());
        long localId = shadowOf(invite).getResultIntent().getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0);
        Person bob = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("_id", localId).queryForFirst();
        assertNotNull("no person stored for " + localId, bob);
        assertNotNull("the person has no server id", bob.getId());
        assertTrue(bob.isBeloved());
        String posted = JobTestSupport.medicationReminderRings(bob, "Metformin"); // Bob has the account's time zone
        assertTrue("Bob's medication reminder did not notify: " + posted, posted.contains("Metformin"));
    }

    @Test
    public void aPersonAddedWhileTheServerIsOutOfReachIsListedByName() throws Exception {
        Person me = JobTestSupport.signUp();
        SettingsController.getInstance().mDomain = "http://localhost:1";
        Activity invite = Robolectric.buildActivity(InviteCareSomeoneActivity.class,
                InviteCareSomeoneActivity.createOpenInviteCareSomeoneIntent(context, false)).setup().get();
        ((TextView) invite.findViewById(R.id.invite_beloved_someone_name_edit)).setText("Cy Offline");
        invite.findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
            JobTestSupport.settle();
        }
        // The person stays on this device, without a server id until a sync reaches the server.
        Person cy = Content.get().getBaseDao(Person.class).queryBuilder().where().ne("_id", me.getLocalId()).queryForFirst();
        assertNotNull(cy);
        assertEquals(null, cy.getId());

        Activity picker = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("evvinex").build());
        ListView list = findList(picker.getWindow().getDecorView());
        boolean listed = false;
        for (int i = 0; i < list.getCount(); i++) {
            listed |= "Cy Offline".equals(String.valueOf(list.getItemAtPosition(i)));
        }
        assertTrue("the person is not offered by name", listed);
    }

    @Test
    public void theUserAddsThemselfAsAPersonCaredFor() throws Exception {
        Person me = JobTestSupport.signUp();
        // A user who so far cares only for others.
        me.setIsBeloved(false);
        Content.get().getBaseDao(Person.class).update(me);

        Activity invite = Robolectric.buildActivity(InviteBelovedActivity.class,
                InviteBelovedActivity.createOpenInviteBelovedIntent(context)).setup().get();
        JobTestSupport.settle();
        View self = invite.findViewById(R.id.invite_beloved_self_care_button);
        assertEquals("\"add yourself\" is not offered", View.VISIBLE, self.getVisibility());
        self.performClick();
        // The app asks for the name the user goes by.
        ShadowActivity.IntentForResult ask = shadowOf(invite).getNextStartedActivityForResult();
        assertNotNull("the name was not asked", ask);
        Activity name = Robolectric.buildActivity(InviteCareSomeoneActivity.class, ask.intent).setup().get();
        ((TextView) name.findViewById(R.id.invite_beloved_someone_name_edit)).setText("Me Myself");
        name.findViewById(R.id.invite_beloved_someone_get_started_bton).performClick();
        for (int i = 0; i < 100 && !name.isFinishing(); i++) {
            JobTestSupport.settle();
        }
        shadowOf(invite).receiveResult(ask.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        assertTrue("the screen did not close", invite.isFinishing());
        assertEquals(me.getLocalId(), shadowOf(invite).getResultIntent().getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0));
        Content.get().getBaseDao(Person.class).refresh(me);
        assertTrue(me.isBeloved());
    }

    /** A user who shares care with a fellow carer: the screen lists that carer, and its buttons show on a phone and work. */
    @Test
    public void withAFellowCarerTheScreenListsThemAndItsButtonsShow() throws Exception {
        String carer = "fellow" + System.nanoTime() + "@example.com";
        ShareWithJobTest.account(carer);
        Person me = JobTestSupport.signUp();
        JobTestSupport.server("POST", "people/" + me.getId() + "/invitations", "{\"invitation\":{\"email\":\"" + carer + "\"}}");
        SyncService.syncFull(context);
        JobTestSupport.runRequestedSync();
        Activity invite = Robolectric.buildActivity(InviteBelovedActivity.class,
                InviteBelovedActivity.createOpenInviteBelovedIntent(context)).setup().get();
        JobTestSupport.settle();
        JobTestSupport.layOut(invite, 1080, 1920);
        ListView helpers = invite.findViewById(R.id.invite_beloved_helper_listview);
        assertTrue("the fellow carer is not listed", helpers.getChildCount() > 0 && helpers.getChildAt(0).getHeight() > 0);
        for (int id : new int[] {R.id.invite_beloved_contact_button, R.id.invite_beloved_input_button}) {
            View button = invite.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            assertTrue(button.getWidth() + "x" + button.getHeight() + " at " + at[1], button.getHeight() > 0 && at[1] + button.getHeight() <= 1920);
        }
        invite.findViewById(R.id.invite_beloved_input_button).performClick();
        JobTestSupport.settle();
        assertNotNull("typing a name was not offered", shadowOf(invite).getNextStartedActivityForResult());
    }

    /** The device's contacts app, as its provider answers the picker's queries: one contact, Dana Ray. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor.addRow(new Object[] {"Dana Ray"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor.addRow(new Object[] {"555-0100", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedDeviceContactBecomesAPersonCaredFor() throws Exception {
        JobTestSupport.signUp();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity invite = Robolectric.buildActivity(InviteBelovedActivity.class,
                InviteBelovedActivity.createOpenInviteBelovedIntent(context)).setup().get();
        JobTestSupport.settle();
        invite.findViewById(R.id.invite_beloved_contact_button).performClick();
        JobTestSupport.settle();
        ShadowActivity.IntentForResult pick = shadowOf(invite).getNextStartedActivityForResult();
        assertNotNull("no contact picker opened", pick);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The user picks Dana in the contacts app.
        shadowOf(invite).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "dana/7")));
        for (int i = 0; i < 100 && !invite.isFinishing(); i++) {
            JobTestSupport.settle();
        }
        assertTrue("the screen did not close", invite.isFinishing());
        long localId = shadowOf(invite).getResultIntent().getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0);
        Person dana = Content.get().getBaseDao(Person.class).queryBuilder().where().eq("_id", localId).queryForFirst();
        assertNotNull("the person has no server id", dana.getId());
        Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder().where().eq("contact_for_person_id", dana.getId()).queryForFirst();
        assertEquals("Dana Ray", contact.getBestName());
        assertEquals("555-0100", contact.getPhoneNumberCell());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
