package com.evvinex.caredroid.careapp.utils.task;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * This abstract class is a wrapper around {@link AsyncTaskCompat} to prevent memory leak when storing Context.<br />
 * It simply stored a weakReference to the Context inside the Task. <br />
 * You can fetch the Context from the task using {@link #getContext()}.
 * <em>BEWARE: </em> Context might be null at some moment, please check and cancel the task in that case.
 * 
 * @param <PARAM> See {@link AsyncTaskCompat}
 * @param <PROGRESS> See {@link AsyncTaskCompat}
 * @param <RESULT> See {@link AsyncTaskCompat}
 */
public abstract class AsyncContextTask<PARAM, PROGRESS, RESULT> extends AsyncTaskCompat<PARAM, PROGRESS, RESULT>
{
    /**
     * The task holds the Context only weakly, so a pending task never keeps a finished Activity or
     * its views reachable.
     */
    public final WeakReference<Context> mContextReference;

    /**
     * This constructor is intended to be used from the main thread. We could easily get the {@link Context} inside the
     * task but this generally causes memory leak as pending task might stay alive for more than the associated thread /
     * activity one.
     * 
     * @param context The context given by the host UI Thread.
     */
    public AsyncContextTask(final Context context)
    {
        super();
        // Only the reference is created here; the caller's Context is not copied, so clearing it
        // elsewhere clears it here too.
        mContextReference = new WeakReference<Context>(context);
    }

    /**
     * This will return the current context which was given at instantiation.
     * 
     * @return A context depending on the state. Might be <code>null</code> as {@link WeakReference} may be cleared at
     *         any time, always check the result value.
     */
    public Context getContext()
    {
        // Returns null once the Context has been collected; callers must check and cancel rather
        // than dereference.
        return mContextReference.get();
    }
}
