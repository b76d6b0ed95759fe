package com.evvinex.caredroid.careapp.ui.modules.todos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.share.ShareWithJobTest;
import com.evvinex.caredroid.pods.dslv.DragSortListView;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** To-dos job: a to-do added on the edit screen and checked off in the list reaches the server with the syncs they ask for. */
@RunWith(RobolectricTestRunner.class)
public class TodosJobTest {

    @Test
    public void todoAddedAndCheckedOffReachesTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity edit = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        ((EditText) edit.findViewById(R.id.module_todo_edit_description_edit)).setText("Buy gauze");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals("Buy gauze", serverTodo(me).get("description").getAsString());

        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        ListView todos = list.findViewById(R.id.module_todo_list);
        todos.getAdapter().getView(todos.getHeaderViewsCount(), null, todos).findViewById(R.id.list_item_todo_completed).performClick();
        JobTestSupport.settle();
        Thread.sleep(2500); // the list syncs two seconds after the last change
        assertTrue("checking off asked for no sync", JobTestSupport.runRequestedSync());
        assertTrue(serverTodo(me).get("completed").getAsBoolean());
    }

    @Test
    public void todoTappedInTheListIsEditedOnTheServer() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity add = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        ((EditText) add.findViewById(R.id.module_todo_edit_description_edit)).setText("Buy gauze");
        add.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        JobTestSupport.runRequestedSync();

        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        ListView todos = list.findViewById(R.id.module_todo_list);
        todos.performItemClick(null, todos.getHeaderViewsCount(), 0);
        JobTestSupport.settle();
        Activity edit = Robolectric.buildActivity(ModalActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        JobTestSupport.settle();
        EditText description = edit.findViewById(R.id.module_todo_edit_description_edit);
        assertEquals("Buy gauze", description.getText().toString());
        description.setText("Buy sterile gauze");
        edit.findViewById(R.id.module_cancel_save_control_save_bton).performClick();
        assertTrue("saving the edit asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals("Buy sterile gauze", serverTodo(me).get("description").getAsString());
    }

    @Test
    public void todoDraggedToTheTopStaysThere() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        for (String description : new String[]{"Buy gauze", "Call the nurse"}) {
            ((EditText) list.findViewById(R.id.todo_sticky_view_edit)).setText(description);
            list.findViewById(R.id.todo_sticky_view_send).performClick();
            JobTestSupport.settle();
        }
        DragSortListView todos = list.findViewById(R.id.module_todo_list);
        // On a phone's screen the completed/to-do selector and each row's drag handle show.
        JobTestSupport.layOut(list, 1080, 1920);
        assertTrue("the selector or a row's drag handle is off the screen", JobTestSupport.onScreen(list.findViewById(R.id.view_quick_return_selector_root))
                && JobTestSupport.onScreen(todos.getChildAt(todos.getHeaderViewsCount() + 1).findViewById(R.id.list_item_todo_reorder_bton)));
        todos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        todos.layout(0, 0, 1080, 4000);
        int top = todos.getHeaderViewsCount();
        String dragged = ((Todo) todos.getItemAtPosition(top + 1)).getDescription();
        assertTrue("the drag did not start", todos.startDrag(top + 1, 10, todos.getChildAt(top + 1).getTop() + 1));
        todos.dragTo(10, todos.getChildAt(top).getTop() + 1);
        todos.stopDrag(false);
        JobTestSupport.settle();

        Activity again = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        ListView relisted = again.findViewById(R.id.module_todo_list);
        assertEquals(dragged, ((Todo) relisted.getItemAtPosition(relisted.getHeaderViewsCount())).getDescription());
    }

    /** While a dragged to-do scrolls the list at its bottom edge, no other row shows blank. */
    @Test
    public void noOtherRowBlankWhileADragScrollsTheList() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity list = JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        for (int i = 1; i <= 12; i++) {
            ((EditText) list.findViewById(R.id.todo_sticky_view_edit)).setText("Errand " + i);
            list.findViewById(R.id.todo_sticky_view_send).performClick();
            JobTestSupport.settle();
        }
        DragSortListView todos = list.findViewById(R.id.module_todo_list);
        todos.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        todos.layout(0, 0, 1080, 600);
        int top = todos.getHeaderViewsCount();
        assertTrue("the drag did not start", todos.startDrag(top, 10, todos.getChildAt(top).getTop() + 1));
        for (int i = 0; i < 40 && todos.getFirstVisiblePosition() <= top + 3; i++) {
            todos.dragTo(10, 590);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("the list did not scroll", todos.getFirstVisiblePosition() > top + 3);
        todos.draw(new Canvas(Bitmap.createBitmap(1080, 600, Bitmap.Config.ARGB_8888)));
        for (int i = 0; i < todos.getChildCount(); i++) {
            int position = todos.getFirstVisiblePosition() + i;
            assertTrue("row " + position + " of " + todos.getCount() + " shows blank while row " + top + " is dragged",
                    position == top || todos.getChildAt(i).getVisibility() == View.VISIBLE);
        }
        todos.stopDrag(false);
    }

    @Test
    public void todoAssignedToAHelperReachesTheServer() throws Exception {
        JsonObject helper = ShareWithJobTest.account("todo.helper@example.com");
        Person me = JobTestSupport.signUp();
        JobTestSupport.server("POST", "people/" + me.getId() + "/invitations", "{\"invitation\":{\"email\":\"todo.helper@example.com\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        JobTestSupport.runRequestedSync();

        FragmentActivity list = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        JobTestSupport.layOut(list, 1080, 1920);
        View assign = list.findViewById(R.id.todo_sticky_view_assign);
        assertEquals("the assign button is hidden", View.VISIBLE, assign.getVisibility());
        assertTrue("the list, field, assign or send is off a phone's screen", JobTestSupport.onScreen(list.findViewById(R.id.module_todo_list)) && JobTestSupport.onScreen(assign)
                && JobTestSupport.onScreen(list.findViewById(R.id.todo_sticky_view_edit)) && JobTestSupport.onScreen(list.findViewById(R.id.todo_sticky_view_send)));
        assign.performClick();
        JobTestSupport.settle();
        ListView helpers = picker(list.getSupportFragmentManager()).mHelperList;
        helpers.performItemClick(helpers.getAdapter().getView(3, null, helpers), 3, 3); // after unassigned, needs a volunteer and you
        JobTestSupport.settle();
        ((EditText) list.findViewById(R.id.todo_sticky_view_edit)).setText("Pick up the prescription");
        list.findViewById(R.id.todo_sticky_view_send).performClick();
        JobTestSupport.settle();
        Thread.sleep(2500); // the list syncs two seconds after the last change
        assertTrue("adding asked for no sync", JobTestSupport.runRequestedSync());
        assertEquals(helper.get("person_id").getAsString(), serverTodo(me).get("responsible_person_id").getAsString());
        // Its row, drawn, shows whom it is assigned to (looked up in the background).
        JobTestSupport.layOut(list, 1080, 1920);
        JobTestSupport.settle();
        JobTestSupport.layOut(list, 1080, 1920);
        ListView todos = list.findViewById(R.id.module_todo_list);
        TextView assignee = todos.getChildAt(todos.getHeaderViewsCount()).findViewById(R.id.list_item_todo_assign_txt);
        assertTrue(assignee.getText().toString(), JobTestSupport.onScreen(assignee) && assignee.getText().toString().startsWith("Todo assigned: "));
    }

    @Test
    public void todoFirstLeftToAVolunteerThenAssignedNeedsNoVolunteer() throws Exception {
        ShareWithJobTest.account("todo.volunteer@example.com");
        Person me = JobTestSupport.signUp();
        JobTestSupport.server("POST", "people/" + me.getId() + "/invitations", "{\"invitation\":{\"email\":\"todo.volunteer@example.com\"}}");
        SyncService.syncFull(RuntimeEnvironment.getApplication());
        JobTestSupport.runRequestedSync();

        FragmentActivity list = (FragmentActivity) JobTestSupport.showModule(ModuleUri.performActionView().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        for (int position : new int[] {1, 3}) { // needs a volunteer, then the helper
            list.findViewById(R.id.todo_sticky_view_assign).performClick();
            JobTestSupport.settle();
            ListView helpers = picker(list.getSupportFragmentManager()).mHelperList;
            helpers.performItemClick(helpers.getAdapter().getView(position, null, helpers), position, position);
            JobTestSupport.settle();
        }
        ((EditText) list.findViewById(R.id.todo_sticky_view_edit)).setText("Pick up the prescription");
        list.findViewById(R.id.todo_sticky_view_send).performClick();
        JobTestSupport.settle();
        Todo todo = Content.get().getBaseDao(Todo.class).queryBuilder().where().eq("description", "Pick up the prescription").queryForFirst();
        assertTrue("the to-do is not assigned to the helper", todo != null && todo.getResponsiblePersonId() != null);
        assertFalse("the to-do assigned to the helper still needs a volunteer", todo.isNeedsVolunteer());
    }

    private static HelperPickerDialogFragment picker(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            HelperPickerDialogFragment found = fragment instanceof HelperPickerDialogFragment ? (HelperPickerDialogFragment) fragment : picker(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject serverTodo(Person me) throws Exception {
        return JobTestSupport.server("GET", "people/" + me.getId() + "/todos", null).getAsJsonArray("todos").get(0).getAsJsonObject();
    }
}
