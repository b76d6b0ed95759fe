package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.app.Activity;
import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.EntityDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

/**
 * Deletes the to-do named by the URI's entity id, then syncs the person's to-dos (content type 5,
 * see Config) and closes the module.
 */
public final class TodoDeleteAction extends EntityDeleteAction {

    public TodoDeleteAction(Activity activity, Uri uri, ModuleCallback moduleCallback) {
        super(activity, uri, moduleCallback);
    }

    @Override
    public long getEntityId() {
        return ModuleUri.getEntityId(getUri());
    }

    @Override
    public void onFinishActionAsked() {
        if (getContext() != null) {
            final long personId = ModuleUri.getPersonId(getUri());
            Content.get().getSyncableDao(Todo.class, true).notifyContentChanges();
            UiUtils.sync(getContext(), personId, 5);
        }

        getModuleCallback().onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
        Analytics.getInstance().trackModuleEvent("Item removed", "To-do");
    }
}
