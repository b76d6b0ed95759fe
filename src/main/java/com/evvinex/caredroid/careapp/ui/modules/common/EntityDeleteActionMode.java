/*
 * Action mode with a single delete item. When that item is clicked and the Activity is still
 * alive, it starts the attached EntityAction for the model class T and then closes the mode.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.view.MenuItem;

import androidx.annotation.CallSuper;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;

public abstract class EntityDeleteActionMode<T extends BaseCachedModel> extends EntityActionMode {

    public EntityDeleteActionMode(@NonNull Activity activity) {
        super(activity);
    }

    @CallSuper
    @Override
    public boolean onEntityActionItemClicked(ActionMode mode, MenuItem item) {
        final Activity activity = getActivity();
        boolean consumed = false;
        if (item.getItemId() == R.id.action_mode_module_delete && activity != null) {
            // ReflectUtils resolves T at run time from this object's class, since erasure leaves
            // no T on the instance.
            final Class<T> clazz = ReflectUtils.getSuperClazzGeneric(getClass());
            getEntityAction().start(clazz);
            mode.finish();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public @MenuRes int getMenuResId() {
        return R.menu.action_mode_delete;
    }
}
