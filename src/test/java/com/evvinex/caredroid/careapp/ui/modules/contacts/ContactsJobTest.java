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
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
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
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.PeopleJobTest;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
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
        // At a phone's size the e-mail and phone sections lay their collapsible fields (work e-mail, home phone...) below their first field, not on it,
        // and their expand arrow beside that field, not over it.
        JobTestSupport.layOut(edit, 360, 640);
        for (int[] section : new int[][]{{R.id.module_contact_edit_email_home_container, R.id.module_contact_edit_email_collapsible},
                {R.id.module_contact_edit_phone_cell_container, R.id.module_contact_edit_phone_collapsible}}) {
            View first = edit.findViewById(section[0]), collapsible = edit.findViewById(section[1]);
            assertTrue(edit.getResources().getResourceEntryName(section[1]) + " starts at y " + collapsible.getTop() + " on " + edit.getResources().getResourceEntryName(section[0])
                    + " (y " + first.getTop() + " to " + first.getBottom() + ")", collapsible.getTop() >= first.getBottom());
            View arrow = ((View) first.getParent()).findViewById(R.id.module_contact_edit_phone_section_expand_btn);
            int[] arrowAt = new int[2], firstAt = new int[2];
            arrow.getLocationInWindow(arrowAt);
            first.getLocationInWindow(firstAt);
            Rect arrowRect = new Rect(arrowAt[0], arrowAt[1], arrowAt[0] + arrow.getWidth(), arrowAt[1] + arrow.getHeight());
            Rect firstRect = new Rect(firstAt[0], firstAt[1], firstAt[0] + first.getWidth(), firstAt[1] + first.getHeight());
            assertTrue("the expand arrow at " + arrowRect + " covers " + edit.getResources().getResourceEntryName(section[0]) + " at " + firstRect,
                    arrow.isShown() && !arrowRect.isEmpty() && !Rect.intersects(arrowRect, firstRect));
        }
        // A contact has no locked notice, none of the profile's fields (birth date to SSN), no beloveds selector, the rest of the address waits for its first line,
        // and the website and remarks wait for "More fields", which shows them.
        String seen = "";
        for (int id : new int[]{R.id.module_contact_edit_locked_description, R.id.module_contact_edit_birth_date_picker_container, R.id.module_contact_edit_allergies_container,
                R.id.module_contact_edit_conditions_container, R.id.module_contact_edit_blood_type_container, R.id.module_contact_edit_gender_container,
                R.id.module_contact_edit_faith_religion_container, R.id.module_contact_edit_ssn_container, R.id.module_contact_edit_beloveds_root, R.id.address_info_city,
                R.id.module_contact_edit_website_container, R.id.module_contact_edit_remarks_container}) {
            seen += edit.findViewById(id).isShown() ? " " + edit.getResources().getResourceEntryName(id) : "";
        }
        edit.findViewById(R.id.more_fields).performClick();
        JobTestSupport.settle();
        JobTestSupport.layOut(edit, 360, 640);
        View website = edit.findViewById(R.id.module_contact_edit_website_container), remarks = edit.findViewById(R.id.module_contact_edit_remarks_container);
        assertTrue("shown at first:" + seen + "; after More fields the website measures " + website.getHeight() + " px high, the remarks " + remarks.getHeight(),
                seen.isEmpty() && website.isShown() && website.getHeight() > 0 && remarks.isShown() && remarks.getHeight() > 0);
        ((EditText) edit.findViewById(R.id.module_contact_edit_full_name_edit)).setText("Dr. Lee");
        ((EditText) edit.findViewById(R.id.module_contact_edit_phone_cell_edit)).setText("555 0199");
        // Typing the address offers the places it may be, each row of the drop-down showing its words at a phone's size.
        AddressEditText street = edit.findViewById(R.id.address_info_address_line_1);
        street.requestFocus();
        street.setText("221 Baker Avenue");
        assertTrue("the city stays hidden once the street is typed", edit.findViewById(R.id.address_info_city).isShown());
        for (int i = 0; i < 40 && street.getAdapter().getCount() == 0; i++) {
            JobTestSupport.settle();
        }
        assertTrue("no places offered", street.getAdapter().getCount() > 0);
        street.showDropDown(); // what the field does once its window has the focus, which a test's window never gets
        JobTestSupport.layOut(edit, 1080, 1920);
        View dropDown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        dropDown.measure(View.MeasureSpec.makeMeasureSpec(street.getDropDownWidth() > 0 ? street.getDropDownWidth() : street.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        dropDown.layout(0, 0, dropDown.getMeasuredWidth(), dropDown.getMeasuredHeight());
        TextView offered = dropDown.findViewById(R.id.result_text);
        Rect inDropDown = new Rect(0, 0, offered.getWidth(), offered.getHeight());
        ((ViewGroup) dropDown).offsetDescendantRectToMyCoords(offered, inDropDown);
        assertTrue("the offered place shows '" + offered.getText() + "' at " + inDropDown + " in a drop-down of " + dropDown.getWidth() + "x" + dropDown.getHeight(),
                offered.getText().toString().contains("221 Baker Avenue") && !inDropDown.isEmpty() && inDropDown.top >= 0 && inDropDown.bottom <= dropDown.getHeight());
        street.dismissDropDown();
        ((EditText) edit.findViewById(R.id.address_info_city)).setText("Springfield");
        // At a phone's size every labelled field places its text as City (a TextInputEditText) does: under its label, not over it.
        JobTestSupport.layOut(edit, 360, 640);
        placeTextAs(edit.findViewById(R.id.address_info_city_container), edit.findViewById(R.id.module_contact_edit_content));
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverContacts(me).toString().contains("\"best_name\":\"Dr. Lee\""));
        // More contacts than a phone's screen holds, from the server.
        StringBuilder more = new StringBuilder();
        for (int i = 10; i < 60; i++) {
            more.append(i > 10 ? "," : "").append("{\"name\":\"Zed ").append(i).append("\"}");
        }
        JobTestSupport.server("POST", "people/" + me.getId() + "/contacts", "{\"contacts\":[" + more + "]}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        JobTestSupport.runRequestedSync();

        Contact contact = Content.get().getBaseDao(Contact.class).queryBuilder().where().eq("best_name", "Dr. Lee").queryForFirst();
        // The contacts list shows the contact; tapping it opens its viewer.
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("contacts").build());
        JobTestSupport.settle();
        ListView contacts = list.findViewById(R.id.module_contact_list);
        // At a phone's size the list fills the screen below the toolbar, longer than it, and the add button shows its icon.
        JobTestSupport.layOut(list, 1080, 1920);
        assertTrue("the contacts list measures " + contacts.getWidth() + "x" + contacts.getHeight() + " and shows rows to " + contacts.getLastVisiblePosition() + " of " + contacts.getCount(),
                JobTestSupport.onScreen(contacts) && contacts.getHeight() > 1920 / 2 && contacts.getLastVisiblePosition() < contacts.getCount() - 1);
        View refresh = list.findViewById(R.id.module_contact_swipe_refresh);
        assertTrue("the list's refresh wrapper measures " + refresh.getWidth() + "x" + refresh.getHeight(), JobTestSupport.onScreen(refresh));
        FloatingActionButton add = list.findViewById(R.id.contact_sticky_view_action_add);
        LayerDrawable addLayers = (LayerDrawable) add.getBackground();
        int[] addAt = new int[2];
        int[] toolbarAt = new int[2];
        add.getLocationInWindow(addAt);
        list.findViewById(R.id.module_contacts_toolbar).getLocationInWindow(toolbarAt);
        assertTrue("the add button is not on screen below the toolbar", JobTestSupport.onScreen(add) && addAt[1] > toolbarAt[1]);
        assertFalse("the add button shows no icon", addLayers.getDrawable(addLayers.getNumberOfLayers() - 1) instanceof ColorDrawable);
        int row = contacts.getCount() - 1;
        while (row >= 0 && !(contacts.getItemAtPosition(row) instanceof Contact && "Dr. Lee".equals(((Contact) contacts.getItemAtPosition(row)).getBestName()))) {
            row--;
        }
        assertTrue("the list does not show the contact", row >= 0);
        contacts.performItemClick(null, row, 0);
        Activity viewer = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        JobTestSupport.layOut(viewer, 1080, 1920);
        String[][] shown = {{"name", "Dr. Lee"}, {"phone_cell_value", "555 0199"}, {"phone_address_value", "221 Baker Avenue"}};
        for (String[] field : shown) {
            TextView value = viewer.findViewById(viewer.getResources().getIdentifier("module_contact_viewer_" + field[0], "id", viewer.getPackageName()));
            assertTrue(field[0] + " shows '" + value.getText() + "' at " + value.getWidth() + "x" + value.getHeight(),
                    value.getText().toString().contains(field[1]) && JobTestSupport.onScreen(value));
        }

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

    /** Asserts that each shown labelled text field in view is as high as city, with its text's baseline as low in it. */
    private static void placeTextAs(TextInputLayout city, View view) {
        if (view instanceof TextInputLayout && view.isShown() && ((TextInputLayout) view).getEditText() != null) {
            EditText text = ((TextInputLayout) view).getEditText();
            EditText cityText = city.getEditText();
            assertEquals(((TextInputLayout) view).getHint() + ": '" + text.getText() + "'", city.getHeight() + " high, text baseline at " + (cityText.getTop() + cityText.getBaseline()),
                    view.getHeight() + " high, text baseline at " + (text.getTop() + text.getBaseline()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            placeTextAs(city, ((ViewGroup) view).getChildAt(i));
        }
    }

    private static JsonArray serverContacts(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/contacts", null).getAsJsonArray("contacts");
    }
}
