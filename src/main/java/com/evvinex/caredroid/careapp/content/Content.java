/*
 * Keeps one Content object over the database layer and one shared Edit object that runs save,
 * load, update, delete and custom operations as background tasks. createInstance must run before
 * get(), which otherwise throws IllegalStateException; the constructor also initializes
 * DatabaseManager.INSTANCE with the first context given. Each Edit call builds a task keyed by a
 * caller-chosen loader id; the task records itself in a static map when constructed and removes
 * itself on success or cancellation. Outcomes reach callers only as events posted through
 * EventProvider, tagged with that loader id, while the is... methods answer from the maps.
 */
package com.evvinex.caredroid.careapp.content;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.UpdateContentEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;

public final class Content {

    /**
     * Set by the first createInstance call and never cleared, so later calls return this instance
     * and their context is ignored.
     */
    private static Content sInstance = null;
    private static final Object sInstanceLock = new Object();
    /**
     * Created lazily by edit(); every caller gets this one Edit, and all of its task registries
     * are static anyway.
     */
    private static Edit sEditInstance = null;
    private static final Object sEditInstanceLock = new Object();

    private final Context mContext;

    private Content(Context context) {
        mContext = context;
        DatabaseManager.INSTANCE.initialize(context);
    }

    /**
     * First call wins: it builds the instance and initializes the database manager, and a later
     * call with a different context returns the existing instance unchanged.
     */
    public static synchronized Content createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Content(context);
        }
        return sInstance;
    }

    /**
     * Callers must have run createInstance first, or this throws instead of creating an instance
     * on demand.
     */
    public static Content get() {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                throw new IllegalStateException("ContentHelper instance invalid");
            }

            return sInstance;
        }
    }
    
    /**
     * S is not checked here; the DAO type the caller asks for must match what getDaoEx returns for
     * this model class.
     */
    public <T extends BaseCachedModel, S extends BaseDao<T>> S getBaseDao(Class<T> clazz) {
        synchronized (sInstanceLock) {
        	return DatabaseManager.INSTANCE.<T, S> getDaoEx(clazz);
        }
    }

    /**
     * Defaults contributeToLoaderChanges to false, whereas the Edit tasks call the two-argument
     * form with true.
     */
    public <T extends BaseCachedModel, S extends BaseDao<T>> S getSyncableDao(Class<T> clazz) {
        return getSyncableDao(clazz, false);
    }

    public <T extends BaseCachedModel, S extends BaseDao<T>> S getSyncableDao(Class<T> clazz, boolean contributeToLoaderChanges) {
        synchronized (sInstanceLock) {
            // Both flags are set on the DAO on each call before it is returned, and the cast to S
            // is unchecked.
            BaseDao<T> baseDao = DatabaseManager.INSTANCE.<T, BaseDao<T>> getUiDaoEx(clazz);
            baseDao.setSyncableDao(true);
            baseDao.setContributeToLoaderChanges(contributeToLoaderChanges);
            return (S)baseDao;
        }
    }

    /**
     * Uses its own lock, independent of sInstanceLock, so creating the Edit never waits on DAO
     * lookups.
     */
    public Edit edit() {
        synchronized (sEditInstanceLock) {
            if (sEditInstance == null) {
                sEditInstance = new Edit(this);
            }
            return sEditInstance;
        }
    }

    /**
     * Looks up the database helper with the context passed to the first createInstance call.
     */
    public EvviNexDatabaseHelper helper() {
        return EvviNexDatabaseHelper.getInstance(mContext);
    }

    /**
     * Internal class that offers content edition. Any modification on content
     * may be observed using an event posted through {@link EventProvider}. When possible, implementation
     * should rely on {@link EnhancedAsyncTask}.
     */
    public static class Edit {

        public static final String TAG = "Content$Edit";

        /**
         * Save tasks currently registered by loader id. A second task with an id already present
         * replaces the first entry, and whichever of the two finishes or is cancelled first
         * removes the id for both.
         */
        private static final ConcurrentHashMap<Long, SaveContentTask> sActiveSaveTasks = new ConcurrentHashMap<Long, SaveContentTask>();

        /**
         * The load, update, delete and custom registries follow the same rule: put when a task is
         * constructed, removed on success or cancellation.
         */
        private static final ConcurrentHashMap<Long, LoadContentTask> sActiveLoadTasks = new ConcurrentHashMap<Long, LoadContentTask>();

        private static final ConcurrentHashMap<Long, UpdateContentTask> sActiveUpdateTasks = new ConcurrentHashMap<Long, UpdateContentTask>();

        private static final ConcurrentHashMap<Long, DeleteContentTask> sActiveDeleteTasks = new ConcurrentHashMap<Long, DeleteContentTask>();

        private static final ConcurrentHashMap<Long, CustomOperationTask> sActiveCustomContentOperationTasks = new ConcurrentHashMap<Long, CustomOperationTask>();

        private final Content mContent;

        private Edit(Content content) {
            mContent = content;
        }

        /**
         * Saves one entity through createOrUpdate, then posts a StoreContentEvent with the
         * entity's local id, any error and the caller's bundle.
         */
        public final class SaveContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask<SaveTaskParameters<T>, Void, Long> {

            private final long mLoaderId;

            /**
             * Stays null after a successful save; when the save throws it holds the converted
             * exception, which travels in the event instead of being rethrown.
             */
            private CareDroidException mResult;
            
            private SaveTaskParameters<T> mParameters;

            /**
             * Registration happens in the constructor, so isSaving reports true even before the
             * task has been executed.
             */
            public SaveContentTask(long loaderId) {
                super(null);
                mLoaderId = loaderId;
                sActiveSaveTasks.put(mLoaderId, this);
            }

            @Override
            protected void onSuccess(Long result) {
                Log.v(TAG, "SaveContentTask:onSuccess()");
                sActiveSaveTasks.remove(mLoaderId);
                // The id is 0 when the save failed, and mResult is then non-null, so listeners
                // must check the error before trusting the id.
                EventProvider.get().post(StoreContentEvent.build(mLoaderId, result, mResult, mParameters.mUserArgs));
            }

            @Override
            protected void onCancelled(Long result) {
                // Cancellation only unregisters the id; no event is posted, so listeners waiting
                // on this loader id receive nothing.
                sActiveSaveTasks.remove(mLoaderId);
            }

            @Override
            @SafeVarargs
            protected final Long doInBackground(SaveTaskParameters<T>... contents) {
                Log.v(TAG, "SaveContentTask:doInBackground()");

                // Only the first parameter object is used; any further varargs are ignored.
                mParameters = contents[0];
                long contentId = 0;
                T currentContent = mParameters.mContent;

                try {
                    mContent.getSyncableDao(mParameters.mModelClazz, true).createOrUpdate(currentContent);

                    // Read the local id after saving, as the save may assign it
                    contentId = currentContent.getLocalId();
                } catch (Exception ex) {
                    // Every Exception is caught here, so a failed save is reported as data in the
                    // event rather than ending the task abnormally.
                    CareDroidBugReport.report(TAG, "Failed to save the entity.", ex);
                    mResult = CareDroidException.convert(ex);
                }
                // 0 means the save threw before the local id could be read.
                return contentId;
            }
        }
        
        public class SaveTaskParameters<T extends BaseCachedModel> {
            T mContent;
            Class<T> mModelClazz;
            Bundle mUserArgs;
            boolean mKeepOldDirtyFields;
            
            /**
             * Leaves mKeepOldDirtyFields false.
             */
            public SaveTaskParameters(Class<T> modelClazz, T content, Bundle userArgs) {
                this(modelClazz, content, false, userArgs);
            }

            public SaveTaskParameters(Class<T> modelClazz, T content, boolean keepOldDirtyFields, Bundle userArgs) {
                mModelClazz = modelClazz;
                mContent = content;
                mUserArgs = userArgs;
                mKeepOldDirtyFields = keepOldDirtyFields;
            }
        }
        
        /**
         * Runs the caller's query builder, keeps the first matching row and posts it in a
         * RestoreContentEvent together with the caller's bundle.
         */
        private final class LoadContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask<LoadTaskParameters<T>, Void, T> {

            private final long mLoaderId;
            
            private LoadTaskParameters<T> mParameters;

            public LoadContentTask(long loaderId) {
                super(null);
                mLoaderId = loaderId;
                sActiveLoadTasks.put(mLoaderId, this);
            }

            @Override
            protected void onSuccess(T result) {
                Log.v(TAG, "LoadContentTask:onSuccess()");
                sActiveLoadTasks.remove(mLoaderId);
                // result is null when no row matched, and also after a failure, since
                // doInBackground still returns null then.
                EventProvider.get().post(RestoreContentEvent.build(mLoaderId, result, mParameters.mArgs));
            }

            @Override
            protected void onCancelled(T result) {
                sActiveLoadTasks.remove(mLoaderId);
            }

            @Override
            @SafeVarargs
            protected final T doInBackground(LoadTaskParameters<T>... params) {
                Log.v(TAG, "LoadContentTask:doInBackground()");

                mParameters = params[0];
                T result = null;

                try {
                    // The query is prepared on the background thread, so errors raised while
                    // building the statement are caught below as well.
                    result = mContent.<T, BaseDao<T>>getBaseDao(mParameters.mModelClazz).queryForFirst(mParameters.mQuery.prepare());
                } catch (Exception ex) {
                    CareDroidBugReport.report(TAG, "Failed to restore the entity.", ex);
                    // The failure event is posted from the background thread, and null is still
                    // returned afterwards.
                    EventProvider.get().post(RestoreContentEvent.failed(mLoaderId, new CareDroidException(ex)));
                }
                return result;
            }
        }
        
        private class LoadTaskParameters<T extends BaseCachedModel> {
            QueryBuilder<T, Long> mQuery;
            Class<T> mModelClazz;
            Bundle mArgs;
            
            public LoadTaskParameters(Class<T> modelClazz, QueryBuilder<T, Long> query, Bundle args) {
                mArgs = args;
                mQuery = query;
                mModelClazz = modelClazz;
            }
        }
        
        /**
         * Executes a prepared update statement and posts the number of rows it changed.
         */
        private final class UpdateContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask<UpdateTaskParameters<T>, Void, Long> {

            private final long mLoaderId;

            private UpdateTaskParameters<T> mParameters;

            public UpdateContentTask(long loaderId) {
                super(null);
                mLoaderId = loaderId;
                sActiveUpdateTasks.put(mLoaderId, this);
            }

            @Override
            protected void onSuccess(Long result) {
                Log.v(TAG, "UpdateContentTask:onSuccess()");
                sActiveUpdateTasks.remove(mLoaderId);
                // result is the row count returned by the DAO, and it is 0 when the update failed
                // with an SQLException.
                EventProvider.get().post(UpdateContentEvent.build(mLoaderId, result));
            }

            @Override
            protected void onCancelled(Long result) {
                sActiveUpdateTasks.remove(mLoaderId);
            }

            @Override
            protected Long doInBackground(UpdateTaskParameters<T>... params) {
                Log.v(TAG, "UpdateContentTask:doInBackground()");

                mParameters = params[0];
                long result = 0;

                try {
                    // Only SQLException is caught; any other exception from the DAO leaves
                    // doInBackground without posting a failed event.
                    result = mContent.<T, BaseDao<T>>getSyncableDao(mParameters.mModelClazz, true).update(mParameters.mQuery);
                } catch (SQLException ex) {
                    CareDroidBugReport.report(TAG, "Failed to update the entity.", ex);
                    EventProvider.get().post(UpdateContentEvent.failed(mLoaderId, new CareDroidException(ex)));
                }
                return result;
            }
        }
        
        private class UpdateTaskParameters<T extends BaseCachedModel> {
            Class<T> mModelClazz;
            PreparedUpdate<T> mQuery;
            
            public UpdateTaskParameters(Class<T> modelClazz, PreparedUpdate<T> query) {
                mModelClazz = modelClazz;
                mQuery = query;
            }
        }
        
        /**
         * Executes a prepared delete and posts a DeleteContentEvent; a delete that removes nothing
         * is reported as a failure.
         */
        public final class DeleteContentTask<T extends BaseCachedModel> extends EnhancedAsyncTask<DeleteTaskParameters<T>, Void, Void> {

            private final long mLoaderId;

            private DeleteTaskParameters<T> mParameters;

            public DeleteContentTask(long loaderId) {
                super(null);
                mLoaderId = loaderId;
                sActiveDeleteTasks.put(mLoaderId, this);
            }

            @Override
            protected void onSuccess(Void result) {
                Log.v(TAG, "DeleteContentTask:onSuccess()");
                sActiveDeleteTasks.remove(mLoaderId);
                // Carries no row count; failure reaches listeners only through the separate failed
                // event posted from doInBackground.
                EventProvider.get().post(DeleteContentEvent.build(mLoaderId));
            }

            @Override
            protected void onCancelled(Void result) {
                sActiveDeleteTasks.remove(mLoaderId);
            }

            @Override
            protected Void doInBackground(DeleteTaskParameters<T>... params) {
                Log.v(TAG, "DeleteContentTask:doInBackground()");

                mParameters = params[0];

                try {
                    int deletedEntries = mContent.<T, BaseDao<T>>getSyncableDao(mParameters.mModelClazz, true).delete(mParameters.mQuery);
                    // Deleting rows that are already gone gives deletedEntries 0, which is turned
                    // into an exception so that listeners receive DeleteContentEvent.failed
                    // instead of silence.
                    if (deletedEntries == 0) {
                        throw new Exception("Failed to delete content");
                    }
                } catch (Exception ex) {
                    CareDroidBugReport.report(TAG, "Failed to delete the entity.", ex);
                    EventProvider.get().post(DeleteContentEvent.failed(mLoaderId, new CareDroidException(ex)));
                }
                return null;
            }
        }
        
        public class DeleteTaskParameters<T extends BaseCachedModel> {
            Class<T> mModelClazz;
            PreparedDelete<T> mQuery;
            
            public DeleteTaskParameters(Class<T> modelClazz, PreparedDelete<T> query) {
                mModelClazz = modelClazz;
                mQuery = query;
            }
        }
        
        /**
         * Runs an arbitrary RunnableExt off the calling thread and returns any failure as a
         * CareDroidException, where null means the runnable finished.
         */
        private final class CustomOperationTask extends EnhancedAsyncTask<CustomOperationTaskParameters, Void, CareDroidException> {

            private final long mLoaderId;
            
            private CustomOperationTaskParameters mParameters;

            public CustomOperationTask(long loaderId) {
                super(null);
                mLoaderId = loaderId;
                sActiveCustomContentOperationTasks.put(mLoaderId, this);
            }

            @Override
            protected void onSuccess(CareDroidException result) {
                Log.v(TAG, "CustomOperationTask:onSuccess()");
                sActiveCustomContentOperationTasks.remove(mLoaderId);
                // A null result means the runnable completed, or was null and nothing ran; a
                // non-null result wraps the exception it threw.
                EventProvider.get().post(ContentOperationEvent.build(mLoaderId, result, mParameters.mArgs));
            }

            @Override
            protected void onCancelled(CareDroidException result) {
                sActiveCustomContentOperationTasks.remove(mLoaderId);
            }

            @Override
            protected CareDroidException doInBackground(CustomOperationTaskParameters... param) {
                Log.v(TAG, "CustomOperationTask:doInBackground()");
                
                mParameters = param[0];
                CareDroidException result = null;

                try {
                    // A strong reference is held by the parameters, so the runnable stays
                    // available until the task runs it.
                    RunnableExt runnable = mParameters.mRunnable;
                    if (runnable != null) {
                        runnable.run();
                    }
                } catch (Exception ex) {
                    CareDroidBugReport.report(TAG, "Failed to perform the custom content operation.", ex);
                    // The exception is returned rather than posted here, so the single
                    // ContentOperationEvent from onSuccess carries both outcomes.
                    result = new CareDroidException(ex);
                }
                return result;
            }
        }
        
        private class CustomOperationTaskParameters {
            Bundle mArgs;
            RunnableExt mRunnable;
            
            public CustomOperationTaskParameters(RunnableExt runnable, Bundle args) {
                mArgs = args;
                mRunnable = runnable;
            }
        }
        
        
        /**
         * Like the other entry points below, this builds a fresh task, starts it with
         * executeParallel and returns at once; the outcome arrives only as an event for loaderId.
         */
        public <T extends BaseCachedModel> void store(long loaderId, Class<T> modelClazz, T content) {
            // Passes null user args, so the resulting StoreContentEvent carries no bundle.
            new SaveContentTask<T>(loaderId).executeParallel(new SaveTaskParameters<T>(modelClazz, content, null));
        }
        
        public <T extends BaseCachedModel> void store(long loaderId, Class<T> modelClazz, T content, Bundle userArgs) {
            new SaveContentTask<T>(loaderId).executeParallel(new SaveTaskParameters<T>(modelClazz, content, userArgs));
        }
        
        public <T extends BaseCachedModel> void restore(long loaderId, Class<T> modelClazz, QueryBuilder<T, Long> query, Bundle userArgs) {
            // The query builder is handed over unprepared; it is prepared later on the task's
            // thread, so callers should not keep changing it after this call.
            new LoadContentTask<T>(loaderId).executeParallel(new LoadTaskParameters<T>(modelClazz, query, userArgs));
        }

        /**
         * Turns column/value pairs into an update, so a pair ("status", 2) becomes
         * updateColumnValue("status", 2). A null array starts no task and posts no event, and an
         * SQLException raised while building is thrown to the caller instead of being posted.
         */
        public <T extends BaseCachedModel> void update(long loaderId, Class<T> modelClazz, PairCompat<String, ?>... columns) throws SQLException {
            if (columns != null) {
                // The statement is built with the plain DAO on the calling thread; the syncable
                // DAO only executes it later inside the task.
                UpdateBuilder<T, Long> builder = mContent.<T, BaseDao<T>>getBaseDao(modelClazz).updateBuilder();

                for (PairCompat<String, ?> column : columns) {
                    builder.updateColumnValue(column.first, column.second);
                }

                update(loaderId, modelClazz, builder.prepare());
            }
        }
        
        public <T extends BaseCachedModel> void update(long loaderId, Class<T> modelClazz, PreparedUpdate<T> query) {
            new UpdateContentTask<T>(loaderId).executeParallel(new UpdateTaskParameters<T>(modelClazz, query));
        }
        
        public <T extends BaseCachedModel> void delete(long loaderId, Class<T> modelClazz, PreparedDelete<T> query) {
            new DeleteContentTask<T>(loaderId).executeParallel(new DeleteTaskParameters<T>(modelClazz, query));
        }
        
        public void perform(long loaderId, RunnableExt runnable) {
            // Defaults args to null, so the ContentOperationEvent carries no bundle.
            perform(loaderId, runnable, null);
        }
        
        public void perform(long loaderId, RunnableExt runnable, Bundle args) {
            new CustomOperationTask(loaderId).executeParallel(new CustomOperationTaskParameters(runnable, args));
        }
        
        /**
         * These checks read the static registries, so they see tasks started by any caller with
         * the same id; update tasks are visible only through isRunning.
         */
        public boolean isSaving(long loaderId) {
            return sActiveSaveTasks.containsKey(loaderId);
        }

        public boolean isLoading(long loaderId) {
            return sActiveLoadTasks.containsKey(loaderId);
        }
        
        public boolean isDeleting(long loaderId) {
            return sActiveDeleteTasks.containsKey(loaderId);
        }
        
        public boolean isPerforming(long loaderId) {
            return sActiveCustomContentOperationTasks.containsKey(loaderId);
        }

        /**
         * True while any save, load, update, delete or custom task registered under this id runs.
         */
        public static boolean isRunning(long loaderId) {
            return sActiveSaveTasks.containsKey(loaderId) || sActiveLoadTasks.containsKey(loaderId)
                    || sActiveUpdateTasks.containsKey(loaderId) || sActiveDeleteTasks.containsKey(loaderId)
                    || sActiveCustomContentOperationTasks.containsKey(loaderId);
        }
    }
    
}
