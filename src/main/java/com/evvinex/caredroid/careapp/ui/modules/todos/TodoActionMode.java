package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteActionMode;

/**
 * Delete action mode for a to-do, started by a long press in the to-dos list.
 */
public final class TodoActionMode extends EntityDeleteActionMode<Todo> {

    public TodoActionMode(Activity activity, Uri uri, ModuleCallback callback) {
        super(activity);
        setEntityAction(new TodoDeleteAction(activity, uri, callback));
    }
}
