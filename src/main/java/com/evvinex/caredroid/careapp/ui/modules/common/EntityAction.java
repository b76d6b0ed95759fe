/*
 * Base for actions on a cached model entity tied to a Uri. Subclasses supply start and
 * getEntityId.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;

import java.lang.ref.WeakReference;

public abstract class EntityAction {

    /**
     * Held weakly, so getContext may return null once the context is collected. Callers must check
     * for null.
     */
    public final WeakReference<Context> mContext;

    public final WeakReference<ModuleCallback> mModuleCallback;

    public final Uri mUri;

    public abstract <T extends BaseCachedModel> void start(Class<T> entityClass);

    public abstract long getEntityId();

    public EntityAction(Context context, Uri uri) {
        // Without an explicit callback, ModuleCallback.Fallback.INSTANCE is used.
        this(context, uri, ModuleCallback.Fallback.INSTANCE);
    }

    public EntityAction(Context context, Uri uri, ModuleCallback callback) {
        mUri = uri;
        mContext = new WeakReference<>(context);
        // The callback is also weak, so getModuleCallback can return null.
        mModuleCallback = new WeakReference<>(callback);
    }

    public Context getContext() {
        return mContext.get();
    }

    public ModuleCallback getModuleCallback() {
        return mModuleCallback.get();
    }

    public Uri getUri() {
        return mUri;
    }
}
