/*
 * Loads a list of cached models through a BaseDao in the background and keeps the last result so a
 * restarted loader can show it again. loadInBackground runs the query and fills a LoaderResult
 * with the list, its size and an optional processor output. deliverResult caches that result, and
 * onStartLoading redelivers the cache and reloads only when content changed or nothing is cached.
 * Stop and reset cancel any pending load, and reset also drops the cache.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public abstract class OrmliteListLoader<T extends BaseCachedModel> extends OrmliteLoader {

    /**
     * When null, loadInBackground reads every row with queryForAll instead.
     */
    public PreparedQuery<T> mQuery = null;
    public LoaderResult.PostLoaderProcessor<List<T>> mProcessor;

    /**
     * Last delivered result, kept while the loader is stopped so a restart can show it without a
     * new query.
     */
    public LoaderResult<List<T>> mResult;

    public OrmliteListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query) {
        super(context, dao);
        mQuery = query;
        mProcessor = null;
    }

    public OrmliteListLoader(final Context context, final BaseDao<T> dao, final PreparedQuery<T> query, final LoaderResult.PostLoaderProcessor<List<T>> processor) {
        super(context, dao);
        mQuery = query;
        mProcessor = processor;
    }

    @Override
    public void deliverResult(Object data) {
        // Cached even when the loader is not started, so onStartLoading can hand it over later. A
        // null result clears the cache, so the next start forces a reload.
        mResult = (LoaderResult<List<T>>) data;
        if (isStarted()) {
            super.deliverResult(mResult);
        }
    }

    @Override
    public LoaderResult<List<T>> loadInBackground() {
        LoaderResult<List<T>> result = new LoaderResult<List<T>>();
        try {
            if (mQuery != null) {
                result.mRaw = mDao.query(mQuery);
            } else {
                result.mRaw = mDao.queryForAll();
            }
            // A null list leaves mCount at 0.
            if (result.mRaw != null) result.mCount = result.mRaw.size();
            // Runs on the background thread after mCount is set, so the processor sees both the
            // list and its size.
            if (mProcessor != null) {
                result.mPostProcessResult = mProcessor.postQueryProcessor(result);
            }
            return result;
        } catch (SQLException e) {
            // SQL failures surface as an unchecked exception from the background load.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCanceled(Object data) {
        LoaderResult<List<T>> result = (LoaderResult<List<T>>) data;
        // Nothing to do.
    }

    @Override
    public void onReset() {
        // A load cancelled here ends in onCanceled rather than deliverResult, so the cache stays
        // empty after reset.
        onCancelLoad();
        if (mResult != null) {
            mResult = null;
        }
    }

    @Override
    public void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // takeContentChanged also clears the flag, so one change gives one reload. For example,
        // with a cached list and no change only the redelivery happens; a change or an empty cache
        // also calls forceLoad.
        boolean contentChanged = takeContentChanged();

        if (contentChanged || mResult == null) {
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Only cancels; the cached result stays for the next start.
        onCancelLoad();
    }
}
