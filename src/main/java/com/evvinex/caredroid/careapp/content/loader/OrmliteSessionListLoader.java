/*
 * Runs the list query while guarding the user session. If a session is active, it must be locked
 * before the query and is unlocked afterwards. If no session is active, the query still runs,
 * without a lock. For the duration of the query the loader sits in SessionController's callback
 * set. Logout start and finish cancel the load, and every other session event is ignored.
 */
package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.PreparedQuery;

import java.util.List;

public class OrmliteSessionListLoader<T extends BaseCachedModel> extends OrmliteListLoader<T> implements SessionController.Callback {

    public OrmliteSessionListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query) {
        super(context, dao, query);
    }

    public OrmliteSessionListLoader(Context context, BaseDao<T> dao, PreparedQuery<T> query, LoaderResult.PostLoaderProcessor<List<T>> processor) {
        super(context, dao, query, processor);
    }

    @Override
    public LoaderResult<List<T>> loadInBackground() {
        boolean locked = false;
        // Check the session is active for the current user before processing.
        if (SessionController.getInstance().isSessionActive()) {
            // A failed lock returns null instead of a result. deliverResult then clears the cache,
            // so the next onStartLoading forces another load.
            if (!SessionController.getInstance().lockSession("OrmliteSessionListLoader")) {
                // No query if the active session can't be locked to prevent it being closed
                return null;
            }
            locked = true;
        }
        try {
            // Added only for the query's duration and removed in finally even when the query
            // throws, so the callback set does not keep this loader after the load ends.
            SessionController.getInstance().mSessionCallbacks.add(this);
            // The parent may throw a RuntimeException on an SQL failure; the finally block still
            // removes the callback and releases the lock.
            return super.loadInBackground();
        } finally {
            SessionController.getInstance().mSessionCallbacks.remove(this);
            // Unlock runs only if the lock was taken above.
            if (locked) {
                SessionController.getInstance().unlockSession();
            }
        }
    }

    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLoginFinished() {

    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {

    }

    @Override
    public void onSessionLogoutStarted() {
        // Cancels the pending load, so its result goes to onCanceled instead of being delivered
        // while the session is closing.
        onCancelLoad();
    }

    @Override
    public void onSessionLogoutFinished() {
        onCancelLoad();
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {

    }

    @Override
    public void onSessionInvalidated(CareDroidException e) {

    }

    @Override
    public void onDatabaseUpgradeFailed(CareDroidException e) {

    }

}
