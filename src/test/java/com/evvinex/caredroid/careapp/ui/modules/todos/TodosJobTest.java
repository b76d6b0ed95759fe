package com.evvinex.caredroid.careapp.ui.modules.todos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evvinex.caredroid.JobTestSupport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** To-dos job: the to-do edit screen stores the to-do and the sync it asks for posts it to the server. */
@RunWith(RobolectricTestRunner.class)
public class TodosJobTest {

    @Test
    public void addedTodoIsStoredAndSynced() throws Exception {
        Person me = JobTestSupport.signUp();
        Activity screen = JobTestSupport.showModule(ModuleUri.performActionAdd().forPerson(me.getLocalId()).on(ModuleConfig.TODOS).build());
        JobTestSupport.settle();
        ((EditText) screen.findViewById(R.id.module_todo_edit_description_edit)).setText("Buy gauze");
        screen.findViewById(R.id.module_cancel_save_control_save_bton).performClick();

        assertTrue("saving asked for no sync", JobTestSupport.runRequestedSync());
        Todo todo = Content.get().getBaseDao(Todo.class).queryBuilder().queryForFirst();
        assertEquals("Buy gauze", todo.getDescription());
        assertNotNull("the server gave the to-do no id", todo.getId());
    }
}
