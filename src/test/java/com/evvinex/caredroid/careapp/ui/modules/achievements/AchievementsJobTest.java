package com.evvinex.caredroid.careapp.ui.modules.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import androidx.lifecycle.PersistentViewModelProviderKt;
import androidx.recyclerview.widget.RecyclerView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.mikepenz.fastadapter.FastAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Achievements: one the server holds for the person is listed on the achievements screen once the screen's sync ran. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsJobTest {

    @Test
    public void serverAchievementIsListedAfterItsSync() throws Exception {
        Person me = JobTestSupport.signUp();
        StringBuilder criteria = new StringBuilder();
        for (int day = 1; day <= 30; day++) criteria.append(day > 1 ? "," : "").append("{\"label\":\"Day ").append(day).append("\",\"type\":\"checkmark\",\"completed\":").append(day <= 3).append('}');
        JobTestSupport.server("POST", "people/" + me.getId() + "/achievements", "{\"achievement\":{\"name\":\"First week\",\"progress\":0.5,\"sort_order\":1,\"description\":\"Take your doses each day.\","
                + "\"criteria\":[" + criteria + "],\"action_button\":{\"label\":\"Open the schedule\",\"action_url\":\"evvinex://people/me/medications/all/adherence\"}}}");

        // What the shell does once its person loader found the signed-in user: that person becomes the one every screen shows.
        SettingsController.getInstance().setCurrentPersonLocalId(me.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        Uri uri = ModuleUri.performActionView().forPerson(me.getLocalId()).on("achievements").build();
        Activity screen = JobTestSupport.showModule(uri);
        assertTrue("the screen asked for no sync", JobTestSupport.runRequestedSync());
        RecyclerView list = screen.findViewById(R.id.module_achievements_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("First week", ((AchievementsViewItem) ((FastAdapter<?>) list.getAdapter()).getItem(0)).getAchievement().getName());

        // Its viewer (the uri a tap on it asks for), at a phone's size (360x640 dp at the test's density): its thirty criteria run past the
        // screen, and its call to action is reached by scrolling the viewer down.
        long id = ((AchievementsViewItem) ((FastAdapter<?>) list.getAdapter()).getItem(0)).getAchievement().getLocalId();
        Activity viewer = JobTestSupport.showModule(ModuleUri.performActionViewer().forPerson(me.getLocalId()).on("achievements").withId(id).build());
        JobTestSupport.settle();
        JobTestSupport.layOut(viewer, 360, 640);
        RecyclerView criteriaList = viewer.findViewById(R.id.module_achievements_viewer_criteria_list);
        assertEquals(30, criteriaList.getAdapter().getItemCount());
        android.widget.TextView cta = viewer.findViewById(R.id.module_achievements_viewer_cta);
        cta.requestRectangleOnScreen(new android.graphics.Rect(0, 0, cta.getWidth(), cta.getHeight()), true); // as the user scrolls down to it
        JobTestSupport.layOut(viewer, 360, 640);
        assertTrue("the call to action is " + cta.getWidth() + "x" + cta.getHeight() + " under a criteria list " + criteriaList.getHeight() + " high",
                "Open the schedule".contentEquals(cta.getText()) && JobTestSupport.onScreen(cta));
    }
}
