package com.evvinex.caredroid.careapp.ui.modules.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.OptionsController;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Developer tools, each opened by its module link: the ci-uri list opens a tapped link, the options editor stores its edit, the icon list shows the app's icons. */
@RunWith(RobolectricTestRunner.class)
public class DebugToolsJobTest {

    @Test
    public void ciuriListOpensTheTappedLink() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("debug_ciuri").build());
        JobTestSupport.settle();
        ListView list = screen.findViewById(R.id.debug_ciuri_list);
        int position = 0;
        while (position < list.getAdapter().getCount() && ((String) list.getAdapter().getItem(position)).contains("*")) position++;
        String link = (String) list.getAdapter().getItem(position);
        assertTrue(link, link.startsWith("evvinex://"));

        list.performItemClick(null, position, position);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(link, opened.getDataString());
        assertEquals(LauncherActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void optionsEditorStoresTheEditedOptions() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionEdit().forPerson(me.getLocalId()).on("debug_options").build());
        JobTestSupport.settle();
        EditText json = screen.findViewById(R.id.debug_options_json_edit);
        assertTrue(json.getText().toString(), json.getText().toString().contains("\"notification_snooze_interval\": 10"));

        json.setText(json.getText().toString().replace("\"notification_snooze_interval\": 10", "\"notification_snooze_interval\": 42"));
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.settle();
        assertEquals(42, OptionsController.getInstance().mPrefs.getInt(OptionsController.PREFS_NOTIFICATION_SNOOZE_INTERVAL, 0));
        Metadata stored = Content.get().getBaseDao(Metadata.class).queryBuilder().where().eq("type", "options").queryForFirst();
        assertTrue(stored.getValue(), stored.getValue().contains("\"notification_snooze_interval\": 42"));
    }

    @Test
    public void iconListShowsTheAppsIcons() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on("icons_debug").build());
        JobTestSupport.settle();
        LinearLayout icons = screen.findViewById(R.id.module_icons_debug_list);
        assertTrue("no icons listed", icons.getChildCount() > 0);
        TextView name = icons.getChildAt(0).findViewById(R.id.list_item_debug_icon_name);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("icon_"));
    }
}
