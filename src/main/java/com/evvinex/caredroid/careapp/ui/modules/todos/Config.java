package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * The to-dos module: the list of a person's to-dos ("to-dos-view") and the edit screen of one to-do ("to-dos-edit").
 */
public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        ciuriMatcher.addURI(TodosItemResolver.TODO_ITEM_URI, new TodosItemResolver(mContext, this));
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_todos);
    }

    @Override
    public Class getModelClass() {
        return Todo.class;
    }

    @Override
    public String getAnalyticsType() {
        return "To-do";
    }

    @Override
    public int getContentType() {
        // The value TodosFragment syncs with.
        return 5;
    }

    @Override
    public String getName() {
        return TODOS;
    }
}
