/*
 * Base ActionMode callback for entity actions. Creating the mode inflates the menu from
 * getMenuResId(), and item clicks go to the subclass's onEntityActionItemClicked. The EntityAction
 * to run is attached separately through setEntityAction. The Activity is held only through a weak
 * reference, so getActivity() returns null once the Activity has been collected.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.CallSuper;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;

import java.lang.ref.WeakReference;

public abstract class EntityActionMode implements ActionMode.Callback {

    @Nullable
    public EntityAction mEntityAction;

    @NonNull
    public final WeakReference<Activity> mActivityRef;

    public EntityActionMode(@NonNull Activity activity) {
        super();
        // The weak reference means this callback does not by itself keep the Activity from being
        // collected.
        mActivityRef = new WeakReference<>(activity);
    }

    @CallSuper
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        return onEntityActionItemClicked(actionMode, menuItem);
    }

    @CallSuper
    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(getMenuResId(), menu);
        // Returning true lets the action mode start; overriders are marked to call super so the
        // menu still gets inflated.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // nothing
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework that the menu was not changed during preparation.
        return false;
    }

    public abstract boolean onEntityActionItemClicked(ActionMode actionMode, MenuItem menuItem);



    public void setEntityAction(@Nullable EntityAction entityAction) {
        mEntityAction = entityAction;
    }

    public Activity getActivity() {
        return mActivityRef.get();
    }

    public abstract @MenuRes int getMenuResId();

    public EntityAction getEntityAction() {
        return mEntityAction;
    }
}
