package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

/**
 * Toggle the un/deleted state each time {@link EntityUndeleteAction#start(Class)} is called.
 *
 * This class is helpful to simplify the protocol to toggle the entity state.
 */
public abstract class EntityUndeleteAction extends EntityDeleteAction {

    /**
     * Tracks the state last requested, not the state confirmed by the update event.
     */
    public boolean mIsDeleted;
    public boolean mHasBeenUndeleted;

    public EntityUndeleteAction(Context context, Uri uri, ModuleCallback callback) {
        super(context, uri, callback);
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * First call deletes and the second restores; after that restore every further call returns
     * early, so an entity can be undone only once.
     */
    @Override
    public <T extends BaseCachedModel> void start(@NonNull Class<T> clazz) {
        if (mHasBeenUndeleted) {
            return;
        }
        setDeleted(clazz, !mIsDeleted);
        mIsDeleted = !mIsDeleted;
        mHasBeenUndeleted = !mIsDeleted;
    }
}
