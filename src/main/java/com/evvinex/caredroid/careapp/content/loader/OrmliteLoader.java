/*
 * Base for loaders that read through a BaseDao, holding the DAO that subclasses query. The static
 * createLoader methods build a session-aware list loader: they look up the syncable DAO for the
 * model class through Content and ask it for the loader, passing the query and an optional
 * post-processor. The three-argument form passes a null processor, so its results carry no
 * post-process value.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class OrmliteLoader<COLLECTION_TYPE> extends AsyncTaskLoader<LoaderResult<COLLECTION_TYPE>> {

    /**
     * Final, so a loader stays bound to the DAO it was built with.
     */
    public final BaseDao mDao;
    public Set<Class<? extends BaseDao>> mNotifyChangesOn = new HashSet<Class<? extends BaseDao>>();

    public OrmliteLoader(Context context,
                  BaseDao dao) {
        super(context);
        mDao = dao;
    }

    public static <T extends BaseCachedModel> OrmliteSessionListLoader<T> createLoader(Context context,
                                                                                       Class<T> clazz,
                                                                                       PreparedQuery<T> preparedQuery) {
        // Same as the four-argument form, with no post-processor.
        return createLoader(context, clazz, preparedQuery, null);
    }

    public static <T extends BaseCachedModel> OrmliteSessionListLoader<T> createLoader(Context context,
                                                                                       Class<T> clazz,
                                                                                       PreparedQuery<T> preparedQuery,
                                                                                       LoaderResult.PostLoaderProcessor<List<T>> processor) {
        // getSessionListLoader gives an OrmliteSessionListLoader for this class.
        return Content.get().getSyncableDao(clazz, false)
                .getSessionListLoader(context, preparedQuery, true, processor);
    }
}
