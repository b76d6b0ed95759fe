package com.evvinex.caredroid.careapp.ui.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Inbox job: a conversation started on the inbox edit screen, then opened from the inbox list, read and replied to on its messages screen, reach the server. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {

    @Test
    public void startedConversationAndReplyReachTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on("inbox").build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_base_post_edit_subject)).setText("Next visit");
        ((EditText) edit.findViewById(R.id.module_base_post_edit_body)).setText("Who drives on Monday?");
        edit.findViewById(R.id.module_base_post_edit_send).performClick();
        assertTrue("sending asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverInbox(me).contains("\"body\":\"Who drives on Monday?\""));

        // The inbox lists the conversation under its header card; tapping it opens its messages.
        Activity inbox = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("inbox").build());
        JobTestSupport.settle();
        ListView conversations = inbox.findViewById(R.id.module_inbox_conversations_list);
        conversations.performItemClick(null, 1, 0);
        Activity messages = Robolectric.buildActivity(ModalActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        assertEquals("Who drives on Monday?", ((TextView) messages.findViewById(R.id.list_item_inbox_message_body)).getText().toString());
        ((EditText) messages.findViewById(R.id.module_base_post_comments_edit_comment)).setText("I will");
        messages.findViewById(R.id.module_base_post_comments_edit_send).performClick();
        assertTrue("replying asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverInbox(me).contains("\"body\":\"I will\""));
    }

    private static String serverInbox(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/inbox", null).toString();
    }
}
