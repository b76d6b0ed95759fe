package com.evvinex.caredroid.careapp.ui.modules.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.PeopleJobTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Contacts job: a contact added on the contact edit screen reaches the server, is listed and opened on its viewer, and a change made to it and its deletion reach the server too. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    @Test
    public void contactAddedViewedChangedAndDeletedReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("contacts").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Dr. Lee");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverContacts(me).toString().contains("\"best_name\":\"Dr. Lee\""));

        Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder().where().eq("best_name", "Dr. Lee").queryForFirst();
        // The contacts list shows the contact; tapping it opens its viewer.
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("contacts").build());
        JobTestSupport.settle();
        ListView contacts = list.findViewById(R.id.module_contact_list);
        int row = contacts.getCount() - 1;
        while (row >= 0 && !(contacts.getItemAtPosition(row) instanceof Contact && "Dr. Lee".equals(((Contact) contacts.getItemAtPosition(row)).getBestName()))) {
            row--;
        }
        assertTrue("the list does not show the contact", row >= 0);
        contacts.performItemClick(null, row, 0);
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        assertEquals("Dr. Lee", ((TextView) viewer.findViewById(R.id.module_contact_viewer_name)).getText().toString());

        Activity change = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("contacts").withId(contact.getLocalId()).build());
        JobTestSupport.settle();
        assertEquals("Dr. Lee", ((EditText) change.findViewById(R.id.module_contact_edit_full_name_edit)).getText().toString());
        ((EditText) change.findViewById(R.id.module_contact_edit_phone_cell_edit)).setText("555 0100");
        change.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving the change asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverContacts(me).toString(), serverContacts(me).toString().contains("555 0100"));

        ((Toolbar) viewer.findViewById(R.id.module_contact_viewer_toolbar)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("deleting asked for no sync", JobTestSupport.runRequestedSync());
        assertFalse(serverContacts(me).toString().contains("Dr. Lee"));
    }

    @Test
    public void contactImportedFromTheDeviceReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Robolectric.setupContentProvider(PeopleJobTest.DeviceContacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("contacts").build());
        JobTestSupport.settle();
        edit.findViewById(R.id.module_contact_edit_import_bton).performClick();
        JobTestSupport.settle();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertNotNull("no contact picker opened", pick);
        // The user picks Dana in the contacts app.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, "dana/7")));
        JobTestSupport.settle();
        assertEquals("Dana Ray", ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).getText().toString());
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverContacts(me).toString(), serverContacts(me).toString().contains("555-0100"));
    }

    private static JsonArray serverContacts(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/contacts", null).getAsJsonArray("contacts");
    }
}
