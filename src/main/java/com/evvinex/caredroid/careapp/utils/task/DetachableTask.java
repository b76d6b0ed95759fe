package com.evvinex.caredroid.careapp.utils.task;

import java.lang.ref.WeakReference;

/**
 * An {@link EnhancedAsyncTask} with a reference to an {@link Activity}. <br/>
 * Use {@link #attach(Activity)} and {@link #detach()} methods to set the associated activity.
 * 
 * @param <Activity> Represents a generic type parameter which should extend the {@link Activity} which has instantiated
 *            this {@link DetachableTask}.
 * @param <Params> See {@link EnhancedAsyncTask}
 * @param <Progress> See {@link EnhancedAsyncTask}
 * @param <Result> See {@link EnhancedAsyncTask}
 */
public abstract class DetachableTask<Activity, Params, Progress, Result> extends
    EnhancedAsyncTask<Params, Progress, Result>
{
    /**
     * Null after detach(); getActivity() handles both this and a collected activity by returning
     * null.
     */
    public WeakReference<Activity> mContext;

    /**
     * Set only through setIsDone, which onSuccess calls with true; it is never reset to false
     * after completion.
     */
    public boolean mIsDone;

    public Exception mException;

    /**
     * This constructor should be used if no activity is available in case of a very long ongoing task.
     * <em>BEWARE: </em> Make sure this task is detached asap.
     * 
     * @see #DetachableTask(Activity)
     */
    public DetachableTask()
    {
        this(null, null);
    }

    /**
     * This constructor should be used to instantiate the task from the UI Thread, giving an {@link Activity} context
     * ensure the task is well detached on configuration change. Always use the same instance of the activity which
     * instantiated the task, {@link Context} could be cached onto a parameter which breaks {@link DetachableTask}
     * 
     * @see #attach(Activity)
     * @param activity The activity which instantiates the task.
     */
    public DetachableTask(final Activity activity)
    {
        this(activity, null);
    }

    /**
     * This constructor should be used to instantiate the task from the UI Thread, giving an {@link Activity} context
     * ensure the task is well detached on configuration change. Always use the same instance of the activity which
     * instantiated the task, {@link Context} could be cached onto a parameter which breaks {@link DetachableTask}
     * 
     * @see #DetachableTask()
     * @see #attach(Activity)
     * @param activity The activity which instantiates the task.
     */
    public DetachableTask(final Activity activity, final Tracker tracker)
    {
        super(tracker);
        mIsDone = false;
        mException = null;
        // Wrapping even a null activity keeps mContext non-null until detach() is called.
        mContext = new WeakReference<Activity>(activity);
    }

    /**
     * This can be used whenever you need to attach an activity to this task. This is normally done in the UI Thread.
     * 
     * @param activity Activity to attach.
     */
    public void attach(Activity activity)
    {
        // Change WeakReference's value
        mContext = new WeakReference<Activity>(activity);
    }

    /**
     * This can be used whenever you need to detach an activity to this task. This is normally done from UI Thread.
     */
    public void detach()
    {
        // Clear WeakReference's value
        mContext = null;
    }

    /**
     * Returns <code>true</code> if this task has completed successfully.
     * 
     * @return Whether this task can be discarded.
     */
    public boolean isDone()
    {
        return mIsDone;
    }

    /**
     * Returns this task's exception response.
     * 
     * @return An {@link Exception}, if this task has failed <code>null</code> otherwise.
     */
    public Exception getException()
    {
        return mException;
    }

    /**
     * This gives access to whether the task was cancelled or not. Might be <code>true</code> if the task was cancelled
     * because it failed.
     * 
     * @return Whether this task was cancel or not.
     */
    @Override
    public boolean isCancelled()
    {
        return super.isCancelled();
    }

    /**
     * Set current status on done/not done.
     * 
     * @param isDone <code>true</code> If the task didn't need to be running in background anymore. Means success
     *            callback.
     */
    public void setIsDone(boolean isDone)
    {
        mIsDone = isDone;
    }

    /**
     * Set current exception associated to the task's result. This won't cancel the task, must be done later.
     * 
     * @param exception An exception associated to the task when has failed.
     * @see #onCancelled(Object)
     */
    public void setException(Exception exception)
    {
        // Only records the failure; callers must cancel separately for the onCancelled path to
        // run.
        mException = exception;
    }

    /**
     * Returns the activity instance which is currently attached to this task. Can be <code>null</code> if no activity is
     * attached or the activity was garbage collected.
     * 
     * @return An {@link Activity} or <code>null</code>.
     */
    public Activity getActivity()
    {
        return mContext != null ? mContext.get() : null;
    }

    /**
     * Override base implementation to set the exception to <code>null</code>.
     * 
     * @param result The result of the {@link EnhancedAsyncTask#doInBackground(Object...)}.
     */
    @Override
    public void onCancelled(Result result)
    {
        // Cancelling wipes any recorded exception, so getException() returns null after
        // cancellation even if one was set earlier.
        setException(null);
    }

    /**
     * Override base implementation to set the {@link #isDone()} result on <code>true</code>.
     * 
     * @param result The result of the {@link EnhancedAsyncTask#doInBackground(Object...)}.
     */
    @Override
    public void onSuccess(Result result)
    {
        // Body of operation finished.
        setIsDone(true);
    }
}
