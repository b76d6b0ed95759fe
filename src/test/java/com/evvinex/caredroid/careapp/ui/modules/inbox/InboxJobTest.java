package com.evvinex.caredroid.careapp.ui.modules.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.home.HomeTabsProvider;
import com.evvinex.caredroid.careapp.ui.view.RuleSpan;
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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

        // Home's conversations tab at a phone's size: the list fills the tab below its tabs, its rows on screen, with one
        // conversation and with more than the screen holds.
        MainShellActivity shell = Robolectric.buildActivity(MainShellActivity.class, MainShellActivity.createOpenMainIntent(RuntimeEnvironment.getApplication())).setup().get();
        JobTestSupport.settle();
        // From the start the home shows its one-time profile switcher hint: the screen dimmed but for a circle round the
        // toolbar's avatar button (the button's larger side and 8 dp round it), its words 24 dp below the circle's box,
        // which stay readable only outside the undimmed circle.
        JobTestSupport.layOut(shell, 360, 640);
        ViewGroup decor = (ViewGroup) shell.getWindow().getDecorView();
        View hint = decor.getChildAt(decor.getChildCount() - 1);
        View switcher = shell.findViewById(R.id.fragment_module_home_apptoolbar).findViewById(R.id.app_toolbar_layout_left_btn_root);
        float density = shell.getResources().getDisplayMetrics().density;
        float radius = Math.max(switcher.getWidth(), switcher.getHeight()) / 2f + 8 * density;
        assertTrue("the profile switcher hint circles " + switcher.getWidth() + "x" + switcher.getHeight() + " at " + windowRect(switcher)
                        + " with a radius of " + radius + ", over its words " + (switcher.getHeight() / 2f + 32 * density) + " below its centre",
                hint instanceof ShowcaseView && hint.isShown() && switcher.getHeight() / 2f + 32 * density > radius);
        TabLayout tabs = shell.findViewById(R.id.module_base_tabs_pager_tabs_container);
        tabs.getTabAt(new HomeTabsProvider().getPositionInbox()).view.performClick();
        JobTestSupport.settle();
        ListView list = shell.findViewById(R.id.module_inbox_conversations_list);
        Rect listRect = null;
        for (int started = 1; started <= 13; started += 12) {
            if (started > 1) {
                for (int i = 0; i < 12; i++) {
                    JobTestSupport.server("POST", "people/" + me.getId() + "/inbox", "{\"conversation\":{\"subject\":\"Visit " + i + "\",\"links\":{\"message\":{\"body\":\"Day " + i + "\"}}}}");
                }
                SyncService.syncFull(RuntimeEnvironment.getApplication());
                assertTrue(JobTestSupport.runRequestedSync());
                JobTestSupport.settle();
            }
            JobTestSupport.layOut(shell, 1080, 1920);
            listRect = windowRect(list);
            Rect tabsRect = windowRect(tabs), contentRect = windowRect(shell.findViewById(R.id.module_home_quick_return));
            boolean rowsOnScreen = list.getChildCount() > 0;
            String rows = "";
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows += " " + row.getWidth() + "x" + row.getHeight() + "@" + row.getTop();
                if (row.getHeight() > 0 && (i < list.getChildCount() - 1 || started == 1)) rowsOnScreen &= JobTestSupport.onScreen(row);
            }
            assertTrue("with " + started + " conversations the list measures " + list.getWidth() + "x" + list.getHeight() + " at " + listRect
                            + " below tabs at " + tabsRect + " in " + contentRect + ", showing " + list.getChildCount() + " of " + list.getCount() + " rows:" + rows,
                    list.getCount() > started && (started == 1 || list.getLastVisiblePosition() < list.getCount() - 1) && rowsOnScreen && listRect.top >= tabsRect.bottom && listRect.bottom == contentRect.bottom);
        }

        // With the floating menu open, its mask covers the content, and a tap on it beside the menu closes the menu.
        FloatingActionsMenu menu = shell.findViewById(R.id.conversations_sticky_view_menu);
        menu.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JobTestSupport.layOut(shell, 1080, 1920);
        View mask = shell.findViewById(R.id.module_home_mask_layout);
        Rect maskRect = windowRect(mask);
        assertTrue("the open menu's mask measures " + mask.getWidth() + "x" + mask.getHeight() + " at " + maskRect + ", the list lies at " + listRect,
                menu.isExpanded() && mask.isShown() && mask.getAlpha() > 0f && maskRect.contains(listRect));
        long now = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, mask.getHeight() / 2f, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, mask.getHeight() / 2f, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue("a tap on the mask beside the open menu left it open", !menu.isExpanded());
        JobTestSupport.settle();

        // Its floating menu opens on its buttons, each inside the menu with its word on screen (the pharmacy's only for a
        // partner pharmacy's patient), and each does its job when tapped.
        for (int id : new int[] {R.id.conversation_sticky_view_bton_contact_external_fulfillment_pharmacy, R.id.conversation_sticky_view_bton_help,
                R.id.conversation_sticky_view_bton_contact_evvinex}) {
            String name = shell.getResources().getResourceEntryName(id);
            FloatingActionButton button = menu.findViewById(id);
            assertTrue(name + " is not in the menu", button != null);
            if (button.getVisibility() == View.GONE) continue;
            JobTestSupport.layOut(shell, 1080, 1920);
            menu.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            JobTestSupport.layOut(shell, 1080, 1920);
            TextView label = (TextView) button.getTag(com.getbase.floatingactionbutton.R.id.fab_label);
            assertTrue(name + " measures " + button.getWidth() + "x" + button.getHeight() + " and shows no word", JobTestSupport.onScreen(button)
                    && label != null && label.getText().length() > 0 && JobTestSupport.onScreen(label) && label.getAlpha() == 1f && button.getAlpha() == 1f);
            button.performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            JobTestSupport.settle();
            if (id == R.id.conversation_sticky_view_bton_help) {
                WebView page = shell.findViewById(R.id.module_webview);
                assertTrue("help opened no page", page != null && page.isShown());
                assertEquals(shell.getString(R.string.inbox_conversations_help_webpage), shadowOf(page).getLastLoadedUrl());
            } else if (id == R.id.conversation_sticky_view_bton_contact_evvinex) {
                Intent opened = shadowOf(shell).getNextStartedActivity();
                Uri module = opened == null ? null : opened.getParcelableExtra(BaseActivity.EXTRA_NAVIGATION_URI);
                assertTrue("contacting opened " + module, module != null && "inbox".equals(module.getLastPathSegment()) && "add".equals(module.getQueryParameter("action")));
            }
        }
    }

    /** A message whose body holds two pictures shows each picture in an image of its own. */
    @Test
    public void messageWithTwoPicturesShowsEachInItsOwnImage() throws Exception {
        Activity messages = messageOpenedFromTheInbox("Photos", "<img src='http://localhost:1/a.png'><img src='http://localhost:1/b.png'>");
        Spanned body = (Spanned) ((TextView) messages.findViewById(R.id.list_item_inbox_message_body)).getText();
        ImageSpan[] images = body.getSpans(0, body.length(), ImageSpan.class);
        assertTrue(images.length + " images, the same drawable for both: " + (images.length == 2 && images[0].getDrawable() == images[1].getDrawable()),
                images.length == 2 && images[0].getDrawable() != images[1].getDrawable());
    }

    /** On a dense (xxhdpi) screen a message's horizontal rule is drawn at least a pixel thick. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void messageRuleShowsOnADenseScreen() throws Exception {
        Activity messages = messageOpenedFromTheInbox("Rule", "<hr>Below");
        JobTestSupport.layOut(messages, 1080, 1920);
        TextView body = messages.findViewById(R.id.list_item_inbox_message_body);
        final float[] rule = {-1};
        body.draw(new Canvas(Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                if (paint.getColor() == Color.BLACK) rule[0] = Math.max(rule[0], bottom - top);
                super.drawRect(left, top, right, bottom, paint);
            }
        });
        assertTrue("the rule is drawn " + rule[0] + " px thick", rule[0] >= 1);
    }

    /** A message with a rule after text on the same line shows the text and the rule, not the display error. */
    @Test
    public void messageRuleAfterTextShows() throws Exception {
        Activity messages = messageOpenedFromTheInbox("Rule", "Above<hr>Below");
        Spanned body = (Spanned) ((TextView) messages.findViewById(R.id.list_item_inbox_message_body)).getText();
        assertTrue("the body reads: " + body, body.getSpans(0, body.length(), RuleSpan.class).length == 1 && body.toString().startsWith("Above"));
    }

    /** A conversation with one message of the given body, posted by the server, synced and opened from the inbox. */
    private static Activity messageOpenedFromTheInbox(String subject, String body) throws Exception {
        Person me = JobTestSupport.signUp();
        JobTestSupport.server("POST", "people/" + me.getId() + "/inbox", "{\"conversation\":{\"subject\":\"" + subject
                + "\",\"links\":{\"message\":{\"body\":\"" + body + "\"}}}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        assertTrue(JobTestSupport.runRequestedSync());
        Activity inbox = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("inbox").build());
        JobTestSupport.settle();
        ((ListView) inbox.findViewById(R.id.module_inbox_conversations_list)).performItemClick(null, 1, 0);
        Activity messages = Robolectric.buildActivity(ModalActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        return messages;
    }

    private static Rect windowRect(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String serverInbox(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/inbox", null).toString();
    }
}
