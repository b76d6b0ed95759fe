package com.evvinex.caredroid.careapp.utils.task;

import android.os.Handler;
import android.os.Message;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;

import java.util.concurrent.Executor;

/**
 * An authenticated asynchronous task Class which handle user session. <br/>
 * It will lock and unlock the {@link SessionController}, also canceling this task on any account event.
 * 
 * @param <Activity> Represents a generic type parameter which should extend the {@link Activity} which has instantiated
 *            this {@link DetachableTask}.
 * @param <Params> See {@link DetachableTask}
 * @param <Progress> See {@link DetachableTask}
 * @param <Result> See {@link DetachableTask}
 */
public abstract class AuthenticatedAsyncTask<Activity, Params, Progress, Result> extends
    DetachableTask<Activity, Params, Progress, Result> implements SessionController.Callback
{
    /**
     * Both message codes share the one static handler; the switch in handleMessage depends on
     * these values being distinct.
     */
    public static final int MESSAGE_POST_RESULT = 0x1;

    public static final int MESSAGE_POST_PROGRESS = 0x2;

    /**
     * Shared by every instance, so results and progress from all tasks are delivered on the thread
     * whose Looper this handler was bound to at class load.
     */
    public static final InternalHandler sHandler = new InternalHandler();

    /**
     * This constructor should be used if no activity is available in case of a very long ongoing task.
     * <em>BEWARE: </em> Make sure this task is detached asap.
     * 
     * @see DetachableTask#DetachableTask(Activity)
     */
    public AuthenticatedAsyncTask()
    {
        this(null, null);
    }

    /**
     * This constructor should be used if no activity is available in case of a very long ongoing task.
     * <em>BEWARE: </em> Make sure this task is detached asap.
     * 
     * @param tracker The tracker to use on this task.
     * @see DetachableTask#DetachableTask(Activity)
     */
    public AuthenticatedAsyncTask(final Tracker tracker)
    {
        this(null, tracker);
    }

    /**
     * This constructor should be used to instantiate the task from the UI Thread, giving an {@link Activity} context
     * ensure the task is well detached on configuration change. Always use the same instance of the activity which
     * instantiated the task, {@link Context} could be cached onto a parameter which breaks {@link DetachableTask}
     * 
     * @see DetachableTask#DetachableTask(Activity)
     * @param activity The activity which instantiates the task.
     */
    public AuthenticatedAsyncTask(final Activity activity, final Tracker tracker)
    {
        super(activity, tracker);
    }

    @Override
    public Result doInBackground(Params... params)
    {
        // The session lock is taken on the background thread and released in the finally block, so
        // run() always executes with the session held.
        final boolean locked = SessionController.getInstance().lockSession("AuthenticatedAsyncTask");
        if (locked)
        {
            try
            {
                // Registering before run() lets logout or a failed database upgrade cancel this
                // task while it is working; removing it in finally keeps the callback list from
                // holding finished tasks.
                SessionController.getInstance().mSessionCallbacks.add(this);
                // The result is posted to the handler before the finally block unlocks the
                // session, so the UI side may see it slightly before the lock is released.
                return postResult(run(params));
            }
            finally
            {
                SessionController.getInstance().mSessionCallbacks.remove(this);
                SessionController.getInstance().unlockSession();
            }
        }
        else
        {
            // When the lock cannot be taken the task cancels itself and returns null without
            // calling run().
            cancel(true);
            return null;
        }
    }

    @Override
    public void onSessionLoginStarted()
    {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFinished()
    {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFailed(CareDroidException e)
    {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutStarted()
    {
        // Logout cancels with interruption because the work would otherwise continue against a
        // session being torn down.
        cancel(true);
    }

    @Override
    public void onSessionLogoutFinished()
    {
        cancel(true);
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e)
    {
        // Nothing to do
    }

    @Override
    public void onSessionInvalidated(CareDroidException e)
    {
        // Nothing to do
    }

    @Override
    public void onDatabaseUpgradeFailed(CareDroidException e)
    {
        cancel(true);
    }

    /**
     * Runs on the UI thread after {@link #doInBackground}.
     * 
     * @param result The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onSuccess
     * @see #onCancelled(Object)
     */
    public void onPostExecute(Result result)
    {
        /* Nothing to do */
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     * 
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    public void onPreExecute()
    {
        /* Nothing to do */
    }

    /**
     * Runs on the UI thread after {@link #publishProgress} is invoked. The specified values are the values passed to
     * {@link #publishProgress}.
     * 
     * @param values The values indicating progress.
     * @see #publishProgress
     * @see #doInBackground
     */
    public void onProgressUpdate(Progress... values)
    {
        /* Nothing to do */
    }

    /**
     * Override this method to perform a computation on a background thread. The specified parameters are the parameters
     * passed to {@link #execute} by the caller of this task.
     * 
     * @param params The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    public abstract Result run(Params... params);

    /**
     * Publishes progress values from the background thread; {@link #onProgressUpdate} will be invoked with them on the
     * UI thread unless the task has been cancelled.
     * 
     * @param values The values indicating progress.
     * @see #onProgressUpdate
     * @see #doInBackground
     */
    public final void publishProgress(Progress... values)
    {
        // Progress is dropped once cancelled; values already queued are still delivered, since the
        // handler does not recheck.
        if (!isCancelled())
        {
            // Values travel as a varargs array inside AsyncTaskResult; onProgressUpdate receives
            // the same array.
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Convenient method to run a {@link Runnable} inside an {@link AuthenticatedAsyncTask}, this will ensure the
     * session is locked for the duration of this runnable while running the content in background.<br />
     * <em>BEWARE: </em> this is done using the serial executor from {@link EnhancedAsyncTask}.
     * 
     * @param work The runnable to perform off UI thread
     * @return A {@link EnhancedAsyncTask} associated to the actual execution.
     */
    public static EnhancedAsyncTask<Void, Void, Void> runAsyncSerial(final Runnable work)
    {
        // Serial: runnables submitted this way run one after another, so a long one delays all
        // later ones.
        return runAsyncInternal(EnhancedAsyncTask.SERIAL_EXECUTOR, work);
    }

    /**
     * Convenient method to run a {@link Runnable} inside an {@link AuthenticatedAsyncTask}, this will ensure the
     * session is locked for the duration of this runnable while running the content in background.<br />
     * <em>BEWARE: </em> this is done using the parallel executor.
     * 
     * @param work The runnable to perform off UI thread
     * @return A {@link EnhancedAsyncTask} associated to the actual execution.
     */
    public static EnhancedAsyncTask<Void, Void, Void> runAsyncParallel(final Runnable work)
    {
        return runAsyncInternal(EnhancedAsyncTask.PARALLEL_EXECUTOR, work);
    }

    private Result postResult(Result result)
    {
        /*
         * Post the result to be finished on UI-Main thread.
         */
        final Message message = sHandler.obtainMessage(MESSAGE_POST_RESULT, new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private void finish(Result result)
    {
        // Checked on the handler thread, so a cancel that arrives after postResult still routes to
        // onCancelled instead of onPostExecute.
        if (isCancelled())
        {
            onCancelled(result);
        }
        else
        {
            onPostExecute(result);
        }
    }

    public static EnhancedAsyncTask<Void, Void, Void> runAsyncInternal(final Executor executor,
        final Runnable work)
    {
        // A null tracker is passed; these anonymous tasks have no activity and report nothing
        // beyond their own execution.
        return new EnhancedAsyncTask<Void, Void, Void>(null)
        {
            @Override
            public Void doInBackground(Void... params)
            {
                // Same lock, register, run, unregister, unlock order as doInBackground above, with
                // a callback object instead of this.
                final boolean locked = SessionController.getInstance().lockSession("EnhancedAsyncTask");
                if (locked)
                {
                    final SessionController.Callback sessionCallback = new SessionController.Callback()
                    {
                        @Override
                        public void onSessionLoginStarted()
                        {
                        }

                        @Override
                        public void onSessionLoginFinished()
                        {
                        }

                        @Override
                        public void onSessionLoginFailed(CareDroidException e)
                        {
                        }

                        @Override
                        public void onSessionLogoutStarted()
                        {
                            cancel(true);
                        }

                        @Override
                        public void onSessionLogoutFinished()
                        {
                            cancel(true);
                        }

                        @Override
                        public void onSessionLogoutFailed(CareDroidException e)
                        {
                        }

                        @Override
                        public void onSessionInvalidated(CareDroidException e)
                        {
                        }

                        @Override
                        public void onDatabaseUpgradeFailed(CareDroidException e)
                        {
                            cancel(true);
                        }
                    };

                    try
                    {
                        SessionController.getInstance().mSessionCallbacks.add(sessionCallback);
                        work.run();
                    }
                    finally
                    {
                        SessionController.getInstance().mSessionCallbacks.remove(sessionCallback);
                        SessionController.getInstance().unlockSession();
                    }
                }
                else
                {
                    // Without the lock, work is never run and the returned task is only cancelled.
                    cancel(true);
                }
                return null;
            }
        }.executeInternal(executor, false, null);
    }

    public static class AsyncTaskResult<Data>
    {
        public final AuthenticatedAsyncTask mTask;

        public final Data[] mData;

        public AsyncTaskResult(AuthenticatedAsyncTask task, Data... data)
        {
            mTask = task;
            mData = data;
        }
    }

    public static class InternalHandler extends Handler
    {
        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg)
        {
            final AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what)
            {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.mTask.finish(result.mData[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.mTask.onProgressUpdate(result.mData);
                    break;
                // Unknown codes are ignored rather than treated as errors.
                default:
                    break;
            }
        }
    }
}
