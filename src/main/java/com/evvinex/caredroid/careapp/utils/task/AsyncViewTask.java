package com.evvinex.caredroid.careapp.utils.task;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * This abstract class is a wrapper around {@link AsyncTaskCompat} to prevent memory leak when storing View. It simply
 * stores a weakReference to the View inside the Task. <br />
 * You can fetch the View from the task using {@link #getAttachedView()}. <em>BEWARE: </em> View might be null at some
 * moment, please check and cancel the task in that case.
 * 
 * @param <PARAM> See {@link AsyncTaskCompat}
 * @param <PROGRESS> See {@link AsyncTaskCompat}
 * @param <RESULT> See {@link AsyncTaskCompat}
 */
public abstract class AsyncViewTask<PARAM, PROGRESS, RESULT> extends AsyncTaskCompat<PARAM, PROGRESS, RESULT>
{
    /**
     * The View is held weakly so a task still queued or running cannot keep a detached view
     * hierarchy alive.
     */
    public final WeakReference<View> mViewReference;

    /**
     * This constructor is intended to be used from the main thread. We could easily get the {@link View} inside the
     * task but this generally causes memory leak as pending task might stay alive for more than the associated thread /
     * activity one.
     * 
     * @param view The view given by the host UI Thread.
     */
    public AsyncViewTask(final View view)
    {
        super();
        // Wraps the given View as is; a null view yields a reference whose get() is always null.
        mViewReference = new WeakReference<View>(view);
    }

    /**
     * This will return the current view which was given at instantiation.
     * 
     * @return A view depending on the state. Might be <code>null</code> as {@link WeakReference} may be cleared at any
     *         time, always check the result value.
     */
    public View getAttachedView()
    {
        // May return null at any time after the view becomes unreachable, even between two calls
        // in the same method.
        return mViewReference.get();
    }
}
