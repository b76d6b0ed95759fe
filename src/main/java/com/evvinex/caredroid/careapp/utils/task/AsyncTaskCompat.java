package com.evvinex.caredroid.careapp.utils.task;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The platform {@link AsyncTask} with one more pool, {@link #THREAD_POOL_EXECUTOR_2}, kept apart
 * from the shared one so camera work does not wait behind downloads.
 */
public abstract class AsyncTaskCompat<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    public static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    public static final Executor THREAD_POOL_EXECUTOR_2 = new ThreadPoolExecutor(1, 4, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger mCount = new AtomicInteger(1);

                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, "AsyncTaskCompat #" + mCount.getAndIncrement());
                }
            });

    /**
     * Called from the main thread at start, so the class (and the platform's result handler) is
     * set up there before any task is created on another thread.
     */
    public static void init() {
        // Loading the class is the whole job
    }
}
