package com.evvinex.caredroid.careapp.ui.modules.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.PersistentViewModelProviderKt;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.TestCareDroidApplication;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.community.ActionSummary;
import com.evvinex.caredroid.careapp.model.community.MobileImage;
import com.evvinex.caredroid.careapp.model.community.MobileImageList;
import com.evvinex.caredroid.careapp.model.community.Poll;
import com.evvinex.caredroid.careapp.model.community.Post;
import com.evvinex.caredroid.careapp.model.community.Topic;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.PhotoViewActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Community jobs against the forum stand-in on community.{host}, from the community home that More opens: its categories
 * and join offer before joining, joining with a username (an empty or taken one refused), the profile with its
 * notifications and a picked avatar (G2), browsing categories, the latest topics of all of them, a category's topics,
 * a topic's posts (read as the text that was written, one list and button a screen) and marking a favourite (G1), a new topic
 * from a category (an untitled one refused), replying (an empty reply is refused), a reply with a picked image shown full screen,
 * liking and unliking, voting in a poll and opening a topic (G3); a poll and a topic passed through a parcel keep their options, posters, post ids and images.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJoinJobTest {

    private static int members;

    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static JsonObject call(String method, String url, String authToken, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (authToken != null) {
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(authToken.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static String forum(String path, String apiKey) throws Exception {
        String sep = path.contains("?") ? "&" : "?";
        return "http://community.localhost:" + TestCareDroidApplication.server().port() + "/" + path + sep + "api_key=" + apiKey;
    }

    /** Another member of the forum, made over the server's own API; returns their forum key. */
    private static String otherMember() throws Exception {
        String api = TestCareDroidApplication.server().url() + "/api/v1/";
        JsonObject session = call("POST", api + "users/sign_up", null,
                "{\"caregiver_signup\":{\"email\":\"other" + (++members) + "@example.com\",\"password\":\"secret1\"}}");
        String token = session.has("session") ? session.getAsJsonObject("session").get("authentication_token").getAsString()
                : session.get("authentication_token").getAsString();
        return call("POST", api + "community/users/sign_up", token, "{\"community_user\":{\"username\":\"other_" + members + "\"}}")
                .getAsJsonObject("community_user").get("api_key").getAsString();
    }

    /** A topic opened by another member in the forum's first category; returns its id. */
    private static long otherMembersTopic(String apiKey) throws Exception {
        return call("POST", forum("posts.json", apiKey), null,
                "{\"title\":\"Sleepless nights\",\"raw\":\"How do you all cope with night shifts?\\n\\nI am up at 2 & 4 most nights.\",\"category\":1}").get("topic_id").getAsLong();
    }

    /** A forum with more categories than a phone's screen holds, as a grown forum has; the app cannot make categories. */
    private static void manyCategories() throws Exception {
        Object server = TestCareDroidApplication.server();
        java.lang.reflect.Field field = server.getClass().getDeclaredField("forum");
        field.setAccessible(true);
        Object forum = field.get(server);
        java.lang.reflect.Field categories = forum.getClass().getDeclaredField("categories");
        categories.setAccessible(true);
        java.lang.reflect.Method category = forum.getClass().getDeclaredMethod("category", String.class, String.class);
        category.setAccessible(true);
        while (((java.util.Map<?, ?>) categories.get(forum)).size() < 16) {
            category.invoke(forum, "Topic area " + ((java.util.Map<?, ?>) categories.get(forum)).size(), "Talk about caring, part " + ((java.util.Map<?, ?>) categories.get(forum)).size() + ".");
        }
    }

    /** Opens Community from the More screen, as the user does; returns the community home. */
    private static Activity home(Person me) throws Exception {
        // What the shell does once it has loaded the signed-in user: that person becomes the one every screen shows.
        SettingsController.getInstance().setCurrentPersonLocalId(me.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        Activity more = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("more").build());
        JobTestSupport.settle();
        View entry = clickable(more.getWindow().getDecorView(), more.getString(R.string.module_title_community));
        assertNotNull("More shows no Community entry", entry);
        entry.performClick();
        return next(more);
    }

    /** The first clickable view that shows the given text. */
    private static View clickable(View view, String text) {
        if (view.isClickable() && shows(view, text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = clickable(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Joins the forum from the community home's join card with the given username; returns the join screen. */
    private static Activity join(Activity home, String username) throws Exception {
        home.findViewById(R.id.module_community_join_container).performClick();
        Activity screen = next(home);
        ((TextInputLayout) screen.findViewById(R.id.module_community_join_username)).getEditText().setText(username);
        screen.findViewById(R.id.module_community_join_cta).performClick();
        JobTestSupport.settle();
        return screen;
    }

    /** Signs up, opens Community from More and joins there, as the user does; returns the user's person. */
    private static Person joined(String username) throws Exception {
        Person me = JobTestSupport.signUp();
        Activity home = home(me);
        JobTestSupport.runRequestedSync();
        join(home, username);
        waitFor(() -> AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication()) != null);
        // Joining asks for the forum user and its categories.
        JobTestSupport.runRequestedSync();
        return me;
    }

    /** The modal screen the given one started, as the system starts it. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", intent);
        assertEquals(ModalActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        JobTestSupport.settle();
        return screen;
    }

    /** Taps the given button on the screen and picks a picture in the gallery the app opens. */
    private static void pickImage(Activity screen, int button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(button).performClick();
        JobTestSupport.settle();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no picker opened", asked);
        File png = new File(screen.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new FileInputStream(png));
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(picked));
        JobTestSupport.settle();
    }

    private static RecyclerView list(Activity screen, int id, int atLeast) throws Exception {
        RecyclerView list = screen.findViewById(id);
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, 4000);
            return list.getChildCount() >= atLeast;
        });
        assertTrue("the list shows " + list.getChildCount() + " rows", list.getChildCount() >= atLeast);
        return list;
    }

    /** How many views of the given type the screen shows (a list counts once, with its rows). */
    private static int shown(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view.isShown() ? 1 : 0;
        }
        int count = 0;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            count += shown(((android.view.ViewGroup) view).getChildAt(i), type);
        }
        return count;
    }

    /** Lays the screen out on a phone's screen, 1080x1920 px, as it shows after a change. */
    private static void phone(Activity screen) {
        screen.findViewById(android.R.id.content).requestLayout();
        JobTestSupport.layOut(screen, 1080, 1920);
    }

    /** A finger can reach the view on that screen: it shows, has a size and lies within the screen. */
    private static void reachable(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " is " + view.getWidth() + "x" + view.getHeight() + " at " + at[0] + "," + at[1],
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= 1080 && at[1] + view.getHeight() <= 1920);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The page the view shows, if any. */
    private static android.webkit.WebView webView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.webkit.WebView found = webView(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void joinFromTheCommunityHome() throws Exception {
        otherMembersTopic(otherMember());
        Person me = JobTestSupport.signUp();
        // Before joining, the home shows the forum's categories and offers to join, and the session stays valid.
        Activity home = home(me);
        JobTestSupport.runRequestedSync();
        // The home asks for its categories (55) before its card asks for the forum user (56); the system would run both.
        UiUtils.sync(home, me.getLocalId(), 55);
        JobTestSupport.runRequestedSync();
        assertTrue(shows(list(home, R.id.module_community_recyclerview, 2).getChildAt(0), "Uncategorized"));
        assertTrue("the home offers no join", home.findViewById(R.id.module_community_join_container).isShown());
        assertFalse("opening the community home invalidated the session", SessionController.getInstance().isSessionInvalid());

        // An empty and a taken username are refused, then the user joins.
        Activity screen = join(home, "");
        phone(screen);
        assertEquals("the join screen shows more than one toolbar", 1, shown(screen.findViewById(android.R.id.content), Toolbar.class));
        reachable(screen.findViewById(R.id.module_community_join_username));
        assertNotNull("an empty username was not refused", ((TextInputLayout) screen.findViewById(R.id.module_community_join_username)).getError());
        ((TextInputLayout) screen.findViewById(R.id.module_community_join_username)).getEditText().setText("other_" + members);
        screen.findViewById(R.id.module_community_join_cta).performClick();
        waitFor(() -> ((TextInputLayout) screen.findViewById(R.id.module_community_join_username)).getError() != null
                && ((TextInputLayout) screen.findViewById(R.id.module_community_join_username)).getError().toString().contains("taken"));
        assertNull("a taken username was not refused", AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication()));
        ((TextInputLayout) screen.findViewById(R.id.module_community_join_username)).getEditText().setText("carer_one");
        screen.findViewById(R.id.module_community_join_cta).performClick();
        waitFor(() -> AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication()) != null);
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());
        assertNotNull("joining stored no community key", key);
        assertEquals("carer_one", call("GET", forum("session/current.json", key), null, null)
                .getAsJsonObject("current_user").get("username").getAsString());
        // The sync that joining asks for reaches the server: the home's card shows the forum user.
        assertTrue("joining asked for no sync", JobTestSupport.runRequestedSync());
        waitFor(() -> "carer_one".equals(((TextView) home.findViewById(R.id.module_community_username)).getText().toString()));
        assertEquals("carer_one", ((TextView) home.findViewById(R.id.module_community_username)).getText().toString());

        // On a phone's screen, scrolled to its end, the categories list's last row offers the guidelines; a tap opens them.
        RecyclerView categories = list(home, R.id.module_community_recyclerview, 2);
        View guidelines = categories.getChildAt(categories.getChildCount() - 1);
        home.findViewById(android.R.id.content).requestLayout();
        JobTestSupport.layOut(home, 360, 640);
        guidelines.requestRectangleOnScreen(new android.graphics.Rect(0, 0, guidelines.getWidth(), guidelines.getHeight()), true);
        JobTestSupport.layOut(home, 360, 640);
        assertTrue("the last row is " + guidelines.getWidth() + "x" + guidelines.getHeight() + ", on the screen: " + JobTestSupport.onScreen(guidelines),
                shows(guidelines, home.getString(R.string.module_community_guidelines)) && guidelines.getHeight() >= 48 && JobTestSupport.onScreen(guidelines));
        guidelines.performClick();
        JobTestSupport.settle();
        View sheet = home.findViewById(R.id.content_bottom_sheet_container);
        android.webkit.WebView page = webView(sheet);
        assertNotNull("tapping the guidelines opened no page", page);
        assertEquals(home.getString(R.string.module_community_guidelines_url), shadowOf(page).getLastLoadedUrl());
        // The sheet hides the home under it.
        assertTrue("the guidelines sheet is see-through: its background is " + sheet.getBackground(),
                sheet.isShown() && sheet.getBackground() != null && sheet.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
    }

    @Test
    public void browseCategoriesTopicsAndPosts() throws Exception {
        manyCategories();
        otherMembersTopic(otherMember());
        Person me = joined("carer_two");

        Activity home = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("community").build());
        JobTestSupport.runRequestedSync();
        RecyclerView categories = list(home, R.id.module_community_recyclerview, 2);
        assertTrue(shows(categories.getChildAt(0), "Uncategorized"));
        // With more categories than the screen holds, the page scrolls to the category groups after them.
        phone(home);
        RecyclerView groups = home.findViewById(R.id.module_community_category_group_recyclerview);
        groups.requestRectangleOnScreen(new android.graphics.Rect(0, 0, groups.getWidth(), groups.getHeight()), true);
        phone(home);
        int[] groupsAt = new int[2];
        groups.getLocationInWindow(groupsAt);
        assertTrue("the category groups list is " + groups.getWidth() + "x" + groups.getHeight() + " at y=" + groupsAt[1] + " with " + groups.getChildCount() + " rows shown",
                groups.getChildCount() > 0 && JobTestSupport.onScreen(groups.getChildAt(0)));
        // The "All categories" group lists every category's latest topics; the user then comes back.
        list(home, R.id.module_community_category_group_recyclerview, 1).getChildAt(0).performClick();
        Intent group = shadowOf(home).getNextStartedActivity();
        Activity all = Robolectric.buildActivity(ModalActivity.class, group).setup().get();
        JobTestSupport.runRequestedSync();
        assertTrue(shows(list(all, R.id.module_community_topics_recyclerview, 1), "Sleepless nights"));
        // Each topics screen shows one list, and a new-topic button only where the code offers one.
        View screenRoot = (View) all.findViewById(R.id.module_community_topics_recyclerview).getParent().getParent();
        assertEquals(1, shown(screenRoot, RecyclerView.class));
        assertEquals(0, shown(screenRoot, com.google.android.material.floatingactionbutton.FloatingActionButton.class));
        shadowOf(home).receiveResult(group, Activity.RESULT_CANCELED, null);
        categories.getChildAt(0).performClick();

        Activity category = next(home);
        assertTrue("the category screen asked for no sync", JobTestSupport.runRequestedSync());
        RecyclerView topics = list(category, R.id.module_community_topics_recyclerview, 1);
        assertTrue(shows(topics.getChildAt(0), "Sleepless nights"));
        // The excerpt reads as the text that was written.
        assertTrue("the excerpt reads as markup", shows(topics.getChildAt(0), "2 & 4 most nights"));
        screenRoot = (View) topics.getParent().getParent();
        assertEquals(1, shown(screenRoot, RecyclerView.class));
        assertEquals(1, shown(screenRoot, com.google.android.material.floatingactionbutton.FloatingActionButton.class));
        topics.getChildAt(0).performClick();

        Activity topic = next(category);
        JobTestSupport.runRequestedSync();
        RecyclerView posts = list(topic, R.id.module_community_posts_recyclerview, 1);
        assertTrue("the post reads as markup", shows(posts.getChildAt(0), "How do you all cope with night shifts?\n\nI am up at 2 & 4 most nights."));

        // Back home, the user marks the category a favourite.
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());
        list(home, R.id.module_community_recyclerview, 2).getChildAt(0).findViewById(R.id.list_item_community_category_favorite).performClick();
        waitFor(() -> call("GET", forum("categories.json", key), null, null).toString().contains("\"notification_level\":4"));
        assertTrue("the favourite did not reach the forum", call("GET", forum("categories.json", key), null, null).toString().contains("\"notification_level\":4"));
    }

    @Test
    public void replyAndLike() throws Exception {
        String other = otherMember();
        long topicId = otherMembersTopic(other);
        for (int i = 1; i <= 12; i++) {
            call("POST", forum("posts.json", other), null, "{\"topic_id\":" + topicId + ",\"raw\":\"Night " + i + " was a hard one.\",\"reply_to_post_number\":" + (i == 1 ? 1 : null) + "}");
        }
        Person me = joined("carer_three");
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());

        Activity topic = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("community_topics").withId(topicId).build());
        JobTestSupport.runRequestedSync();
        RecyclerView posts = list(topic, R.id.module_community_posts_recyclerview, 1);
        phone(topic);
        // With a long list of posts, the toolbar and the reply button stay on the screen.
        reachable(topic.findViewById(R.id.module_community_posts_toolbar));
        reachable(topic.findViewById(R.id.module_community_posts_fab));
        View like = posts.getChildAt(0).findViewById(R.id.list_item_community_post_like_button_container);
        reachable(like);
        // The opening post's reply count does not run into its like count: its number has its icon before it.
        TextView replyCount = posts.getChildAt(0).findViewById(R.id.list_item_community_post_reply_count);
        android.graphics.drawable.Drawable replyIcon = replyCount.getCompoundDrawablesRelative()[0];
        assertTrue("the like and reply counts read '" + ((TextView) like.findViewById(R.id.list_item_community_post_like_button)).getText()
                + ((TextView) like.findViewById(R.id.list_item_community_post_like_count)).getText() + replyCount.getText() + "'",
                replyCount.isShown() && replyIcon != null && replyIcon.getBounds().width() > 0);
        // The opening post's title, author and time are laid out apart from its body.
        View body = posts.getChildAt(0).findViewById(R.id.list_item_community_post_body);
        for (int id : new int[]{R.id.list_item_community_post_title, R.id.list_item_community_post_avatar_name, R.id.list_item_community_post_time}) {
            View text = posts.getChildAt(0).findViewById(id);
            reachable(text);
            assertFalse(text.getResources().getResourceEntryName(id) + " is drawn over the body", android.graphics.Rect.intersects(
                    new android.graphics.Rect(text.getLeft(), text.getTop(), text.getRight(), text.getBottom()), new android.graphics.Rect(body.getLeft(), body.getTop(), body.getRight(), body.getBottom())));
        }
        // The first reply answers the opening post: its reply-to row (the tap that scrolls to that post) shows whom it answers.
        View replyTo = posts.getChildAt(1).findViewById(R.id.list_item_community_post_reply_to_user_container);
        reachable(replyTo);
        assertTrue("the reply-to row names no one", shows(replyTo, "other_" + members));
        like.performClick();
        waitFor(() -> call("GET", forum("t/" + topicId + ".json", key), null, null).get("like_count").getAsInt() == 1);
        assertEquals("the like did not reach the forum", 1, call("GET", forum("t/" + topicId + ".json", key), null, null).get("like_count").getAsInt());
        JobTestSupport.runRequestedSync();
        list(topic, R.id.module_community_posts_recyclerview, 1).getChildAt(0).findViewById(R.id.list_item_community_post_like_button_container).performClick();
        waitFor(() -> call("GET", forum("t/" + topicId + ".json", key), null, null).get("like_count").getAsInt() == 0);
        assertEquals("the unlike did not reach the forum", 0, call("GET", forum("t/" + topicId + ".json", key), null, null).get("like_count").getAsInt());

        phone(topic);
        View replyButton = list(topic, R.id.module_community_posts_recyclerview, 1).getChildAt(0).findViewById(R.id.list_item_community_post_reply_button_container);
        phone(topic);
        reachable(replyButton);
        replyButton.performClick();
        Activity reply = next(topic);
        JobTestSupport.runRequestedSync();
        // The editor shows one set of fields: its text field, its toolbar and no second voice button.
        phone(reply);
        View content = reply.findViewById(android.R.id.content);
        assertEquals("the reply editor shows more than one text field", 1, shown(content, EditText.class));
        assertEquals("the reply editor shows more than one toolbar", 1, shown(content, Toolbar.class));
        assertEquals(reply.findViewById(R.id.module_community_post_edit_voice_fab).isShown() ? 1 : 0,
                shown(content, com.google.android.material.floatingactionbutton.FloatingActionButton.class));
        reachable(reply.findViewById(R.id.module_community_post_edit_body));
        Toolbar toolbar = reply.findViewById(R.id.module_community_post_edit_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        assertFalse("an empty reply was sent", JobTestSupport.runRequestedSync());

        ((EditText) reply.findViewById(R.id.module_community_post_edit_body)).setText("Short naps help me.");
        toolbar.getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        assertTrue("posting asked for no sync", JobTestSupport.runRequestedSync());
        waitFor(() -> call("GET", forum("t/" + topicId + ".json", key), null, null).get("posts_count").getAsInt() == 14);
        assertEquals("the reply did not reach the forum", 14, call("GET", forum("t/" + topicId + ".json", key), null, null).get("posts_count").getAsInt());

        // Back in the topic, scrolled to its end: each post's like, reply-count and reply controls show below that post's own
        // text, and the user's own post offers no like.
        Activity again = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("community_topics").withId(topicId).build());
        JobTestSupport.runRequestedSync();
        RecyclerView thread = list(again, R.id.module_community_posts_recyclerview, 2);
        thread.scrollToPosition(13);
        phone(again);
        boolean ownShown = false;
        for (int r = 0; r < thread.getChildCount(); r++) {
            View row = thread.getChildAt(r);
            TextView text = row.findViewById(R.id.list_item_community_post_body);
            boolean own = text.getText().toString().contains("Short naps help me.");
            ownShown |= own;
            int[] textAt = new int[2];
            text.getLocationInWindow(textAt);
            for (int id : new int[]{R.id.list_item_community_post_like_button_container, R.id.list_item_community_post_reply_count_container, R.id.list_item_community_post_reply_button_container}) {
                View control = row.findViewById(id);
                int[] at = new int[2];
                control.getLocationInWindow(at);
                assertTrue(control.getResources().getResourceEntryName(id) + " of '" + text.getText() + "' is at y=" + at[1] + ", above its text (y=" + textAt[1] + "-" + (textAt[1] + text.getHeight()) + ")",
                        !control.isShown() || at[1] >= textAt[1] + text.getHeight());
            }
            View likeControl = row.findViewById(R.id.list_item_community_post_like_button_container);
            assertEquals("'" + text.getText() + "' " + (own ? "(the user's own post)" : "(another's post)") + " shows like: " + likeControl.isShown() + " '"
                    + ((TextView) row.findViewById(R.id.list_item_community_post_like_button)).getText() + "'", !own, likeControl.isShown());
        }
        assertTrue("the user's own post is not on the screen", ownShown);
    }

    @Test
    public void createTopicInACategory() throws Exception {
        String other = otherMember();
        for (int i = 1; i <= 12; i++) {
            call("POST", forum("posts.json", other), null, "{\"title\":\"Topic number " + i + " of a long list\",\"raw\":\"What helps on day " + i + "?\",\"category\":1}");
        }
        Person me = joined("carer_four");
        Activity home = home(me);
        JobTestSupport.runRequestedSync();
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());
        list(home, R.id.module_community_recyclerview, 2).getChildAt(0).performClick();
        Activity category = next(home);
        JobTestSupport.runRequestedSync();
        // With a long list of topics, the toolbar and the new-topic button stay on the screen.
        list(category, R.id.module_community_topics_recyclerview, 12);
        phone(category);
        reachable(category.findViewById(R.id.module_community_topics_toolbar));
        reachable(category.findViewById(R.id.module_community_topics_fab));
        category.findViewById(R.id.module_community_topics_fab).performClick();

        Activity edit = next(category);
        JobTestSupport.runRequestedSync();
        // The editor shows one set of fields: a title, a body and one toolbar.
        phone(edit);
        assertEquals("the topic editor shows other text fields", 2, shown(edit.findViewById(android.R.id.content), EditText.class));
        assertEquals("the topic editor shows more than one toolbar", 1, shown(edit.findViewById(android.R.id.content), Toolbar.class));
        reachable(edit.findViewById(R.id.module_community_topic_edit_title));
        reachable(edit.findViewById(R.id.module_community_topic_edit_body));
        ((EditText) edit.findViewById(R.id.module_community_topic_edit_body)).setText("Where do you all find respite care?");
        ((Toolbar) edit.findViewById(R.id.module_community_topic_edit_toolbar)).getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        assertFalse("a topic without a title was sent", JobTestSupport.runRequestedSync());
        ((EditText) edit.findViewById(R.id.module_community_topic_edit_title)).setText("Respite care");
        ((Toolbar) edit.findViewById(R.id.module_community_topic_edit_toolbar)).getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        assertTrue("posting the topic asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue("the topic did not reach the forum",
                call("GET", forum("c/1.json", key), null, null).getAsJsonObject("topic_list").getAsJsonArray("topics").toString().contains("Respite care"));
    }

    @Test
    public void profileShowsTheUserAndTheirNotifications() throws Exception {
        Person me = joined("carer_five");
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());
        JsonObject post = call("POST", forum("posts.json", key), null,
                "{\"title\":\"Hospital bags\",\"raw\":\"What do you pack for a hospital stay?\",\"category\":1}");
        long postId = post.get("id").getAsLong();
        String other = otherMember();
        // More answers than the screen holds, each a notification, then a like.
        for (int i = 1; i <= 50; i++) {
            call("POST", forum("posts.json", other), null, "{\"topic_id\":" + post.get("topic_id").getAsLong() + ",\"raw\":\"Pack item " + i + ".\"}");
        }
        call("POST", forum("post_actions", other), null, "{\"id\":" + postId + ",\"post_action_type_id\":2}");

        Activity profile = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("community_profile").build());
        JobTestSupport.runRequestedSync();
        // The screen asks for its notifications (59) before its user (56); the system would run both.
        UiUtils.sync(profile, me.getLocalId(), 59);
        JobTestSupport.runRequestedSync();
        assertEquals("carer_five", ((TextView) profile.findViewById(R.id.module_community_profile_username)).getText().toString());
        RecyclerView notifications = list(profile, R.id.module_community_profile_recyclerview, 1);
        assertTrue(shows(notifications.getChildAt(0), "Hospital bags"));
        phone(profile);
        assertEquals("the profile shows more than one toolbar", 1, shown(profile.findViewById(android.R.id.content), Toolbar.class));
        // The summary shows the user's posts and likes.
        reachable(profile.findViewById(R.id.module_community_profile_summary_container));
        reachable(profile.findViewById(R.id.module_community_profile_user_posts));
        assertEquals("1 user like", ((TextView) profile.findViewById(R.id.module_community_profile_user_likes)).getText().toString());
        reachable(profile.findViewById(R.id.module_community_profile_user_likes));
        // Below the long list of notifications, the change-avatar button stays on the screen.
        reachable(profile.findViewById(R.id.module_community_profile_avatar_container));
        View row = notifications.getChildAt(0).findViewById(R.id.list_item_community_notification_container);
        reachable(row);
        row.performClick();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent opened = shadowOf(profile).getNextStartedActivity();
        assertNotNull("the notification opened nothing", opened);
        assertEquals("community_topics", ModuleUri.getEntityName((Uri) opened.getParcelableExtra(com.evvinex.caredroid.careapp.ui.activity.BaseActivity.EXTRA_NAVIGATION_URI)));
    }

    @Test
    public void voteInAPoll() throws Exception {
        long topicId = call("POST", forum("posts.json", otherMember()), null,
                "{\"title\":\"Night help\",\"raw\":\"Who helps you at night?\\n[poll name=poll]\\n* Family\\n* A nurse\\n[/poll]\",\"category\":1}").get("topic_id").getAsLong();
        Person me = joined("carer_six");
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());

        Activity topic = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("community_topics").withId(topicId).build());
        JobTestSupport.runRequestedSync();
        View post = list(topic, R.id.module_community_posts_recyclerview, 1).getChildAt(0);
        // The poll's options and vote button show in its container.
        phone(topic);
        reachable(post.findViewById(R.id.list_item_community_post_polls_container));
        assertTrue("the poll's container holds no options", shows(post.findViewById(R.id.list_item_community_post_polls_container), "A nurse"));
        ((RadioButton) ((RadioGroup) post.findViewById(R.id.community_polls_radio_group)).getChildAt(1)).performClick();
        post.findViewById(R.id.community_polls_cta).performClick();
        waitFor(() -> call("GET", forum("t/" + topicId + ".json", key), null, null).toString().contains("\"voters\":1"));
        assertTrue("the vote did not reach the forum", call("GET", forum("t/" + topicId + ".json", key), null, null).toString().contains("\"voters\":1"));
    }

    @Test
    public void pollPassedThroughAParcelKeepsItsOptions() {
        Poll.OptionList options = new Poll.OptionList();
        options.add(new Poll.Option("Family", "a1", 0));
        options.add(new Poll.Option("A nurse", "b2", 1));
        Parcel parcel = Parcel.obtain();
        new Poll("poll", options, "open", "regular", 1, null, null).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Poll restored = Poll.CREATOR.createFromParcel(parcel);
        assertEquals(options, restored.getOptions());
        assertEquals(2, restored.getBoundedMax());
    }

    @Test
    public void topicPassedThroughAParcelKeepsItsPosters() {
        Topic topic = new Topic();
        topic.getPosters().add(new Topic.Poster("Original Poster, Most Recent Poster", 7L, null));
        topic.getPostIds().add(41L);
        topic.getMobileImages().add(new MobileImage("//community.localhost/uploads/ramp.png"));
        Parcel parcel = Parcel.obtain();
        topic.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Topic restored = Topic.CREATOR.createFromParcel(parcel);
        assertEquals(topic.getPosters(), restored.getPosters());
        assertEquals(topic.getPostIds(), restored.getPostIds());
        assertEquals(topic.getMobileImageUrls(), restored.getMobileImageUrls());
    }

    @Test
    public void topicPassedThroughAParcelKeepsItsPostsLikesAndPoll() {
        Post post = new Post();
        post.getActionsSummary().add(new ActionSummary(ActionSummary.ID_LIKE, 3, true, true, true));
        Poll.OptionList options = new Poll.OptionList();
        options.add(new Poll.Option("Family", "a1", 1));
        post.setPollsList(new Post.PollsList());
        post.getPollsList().add(new Poll("poll", options, "open", "regular", 1, null, null));
        post.setPollsVotesMap(new Post.PollsVotesMap());
        post.getPollsVotesMap().put("poll", new ArrayList<>(Collections.singletonList("a1")));
        Topic topic = new Topic(false, 0L, DateTime.now(), false, null, null, 0L, "", new MobileImageList(), 0, new Topic.PosterList(), 1,
                new Topic.PostIds(), new Topic.PostStream(new ArrayList<>(Collections.singletonList(post)), new ArrayList<>()), null, "", "", 0L);
        Parcel parcel = Parcel.obtain();
        topic.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Post restored = Topic.CREATOR.createFromParcel(parcel).posts().get(0);
        assertEquals(post.getActionsSummary(), restored.getActionsSummary());
        assertEquals(3, restored.getLikesCount());
        assertEquals(post.getPoll(), restored.getPoll());
        assertEquals(Collections.singletonList("a1"), restored.getPollVoteOptionIds());
    }

    @Test
    public void replyWithAPickedImage() throws Exception {
        long topicId = otherMembersTopic(otherMember());
        Person me = joined("carer_seven");
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());
        Activity topic = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("community_topics").withId(topicId).build());
        JobTestSupport.runRequestedSync();
        topic.findViewById(R.id.module_community_posts_fab).performClick();
        Activity reply = next(topic);
        JobTestSupport.runRequestedSync();

        pickImage(reply, R.id.module_community_post_edit_fab);
        ((EditText) reply.findViewById(R.id.module_community_post_edit_body)).setText("Our new ramp.");
        ((Toolbar) reply.findViewById(R.id.module_community_post_edit_toolbar)).getMenu().performIdentifierAction(R.id.menu_community_post, 0);
        waitFor(() -> JobTestSupport.runRequestedSync());
        String posts = call("GET", forum("t/" + topicId + ".json", key), null, null).toString();
        assertTrue(posts, posts.contains("/uploads/"));

        // Tapping the picture in the reply shows it full screen.
        Activity shown = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("community_topics").withId(topicId).build());
        JobTestSupport.runRequestedSync();
        View images = list(shown, R.id.module_community_posts_recyclerview, 2).getChildAt(1).findViewById(R.id.list_item_community_post_images);
        images.findViewById(R.id.quilted_images_layout_item_image).performClick();
        Intent photo = shadowOf(shown).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        Robolectric.buildActivity(PhotoViewActivity.class, photo).setup();
    }

    @Test
    public void changeTheAvatar() throws Exception {
        Person me = joined("carer_eight");
        String key = AccountServiceHelper.getCommunityApiKey(RuntimeEnvironment.getApplication());
        Activity profile = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("community_profile").build());
        JobTestSupport.runRequestedSync();
        pickImage(profile, R.id.module_community_profile_avatar_container);
        waitFor(() -> !call("GET", forum("session/current.json", key), null, null).toString().contains("/{size}/0.png"));
        String user = call("GET", forum("session/current.json", key), null, null).toString();
        assertFalse("the avatar did not reach the forum: " + user, user.contains("/{size}/0.png"));
        // The sync of the forum user that follows uploads nothing more: the picked picture stays the avatar.
        Callable<String> avatar = () -> call("GET", forum("session/current.json", key), null, null).toString().replaceFirst("(?s).*\"avatar_template\":\"([^\"]*)\".*", "$1");
        String picked = avatar.call();
        JobTestSupport.runRequestedSync();
        waitFor(() -> !avatar.call().equals(picked));
        assertEquals("the sync of the forum user uploaded the avatar again", picked, avatar.call());
    }
}
