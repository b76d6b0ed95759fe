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
        JobTestSupport.server("POST", "people/" + me.getId() + "/achievements", "{\"achievement\":{\"name\":\"First week\",\"progress\":0.5,\"sort_order\":1}}");

        // What the shell does once its person loader found the signed-in user: that person becomes the one every screen shows.
        SettingsController.getInstance().setCurrentPersonLocalId(me.getLocalId());
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel().loadFullPersonAndDispatchChanges(me.getLocalId(), 0, null);
        Uri uri = ModuleUri.performActionView().forPerson(me.getLocalId()).on("achievements").build();
        Activity screen = JobTestSupport.showModule(uri);
        assertTrue("the screen asked for no sync", JobTestSupport.runRequestedSync());
        RecyclerView list = screen.findViewById(R.id.module_achievements_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("First week", ((AchievementsViewItem) ((FastAdapter<?>) list.getAdapter()).getItem(0)).getAchievement().getName());
    }
}
