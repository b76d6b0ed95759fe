package com.evvinex.caredroid.careapp.utils.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A background task in the manner of {@link AsyncTask}: {@link #onPreExecute()} on the calling
 * thread, {@link #doInBackground(Object[])} on an executor, then on the main thread
 * {@link #onSuccess(Object)} or, once cancelled, {@link #onCancelled(Object)}. A task started with
 * a {@link Tracker} stays in it while it runs, so its owner can cancel everything it started.
 */
public abstract class EnhancedAsyncTask<Params, Progress, Result> {

    public static final Executor SERIAL_EXECUTOR = AsyncTask.SERIAL_EXECUTOR;

    public static final Executor PARALLEL_EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private final Tracker mTracker;

    private final AtomicBoolean mCancelled = new AtomicBoolean(false);

    private volatile AsyncTask.Status mStatus = AsyncTask.Status.PENDING;

    private FutureTask<Result> mFuture;

    public EnhancedAsyncTask(Tracker tracker) {
        mTracker = tracker;
    }

    public Tracker getTracker() {
        return mTracker;
    }

    public AsyncTask.Status getStatus() {
        return mStatus;
    }

    public boolean isCancelled() {
        return mCancelled.get();
    }

    /** Marks the task cancelled and, with mayInterruptIfRunning, interrupts its thread. */
    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled.set(true);
        return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SafeVarargs
    public final EnhancedAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeInternal(SERIAL_EXECUTOR, true, params);
    }

    @SafeVarargs
    public final EnhancedAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeInternal(PARALLEL_EXECUTOR, true, params);
    }

    /**
     * Cancels the tasks still running on this task's tracker, then runs this one in parallel.
     */
    @SafeVarargs
    public final EnhancedAsyncTask<Params, Progress, Result> cancelPreviousAndExecuteParallel(Params... params) {
        if (mTracker != null) {
            mTracker.cancelAll();
        }
        return executeParallel(params);
    }

    /**
     * Starts the task on the executor. With track the task is added to its tracker (when it has
     * one) until it finishes. A task runs once only.
     */
    public final EnhancedAsyncTask<Params, Progress, Result> executeInternal(Executor executor, boolean track,
                                                                            final Params[] params) {
        if (mStatus != AsyncTask.Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + mStatus);
        }
        mStatus = AsyncTask.Status.RUNNING;
        final boolean tracked = track && mTracker != null;
        if (tracked) {
            mTracker.add(this);
        }
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                Result result = null;
                try {
                    if (!isCancelled()) {
                        result = get();
                    }
                } catch (InterruptedException | CancellationException e) {
                    // Reported as cancelled below
                } catch (ExecutionException e) {
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                final Result finalResult = result;
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalResult, tracked);
                    }
                });
            }
        };
        if (mCancelled.get()) {
            mFuture.cancel(false);
        }
        executor.execute(mFuture);
        return this;
    }

    private void finish(Result result, boolean tracked) {
        mStatus = AsyncTask.Status.FINISHED;
        if (tracked) {
            mTracker.remove(this);
        }
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onSuccess(result);
        }
    }

    /** Runs the work on the parallel executor. */
    public static EnhancedAsyncTask<Void, Void, Void> runAsyncParallel(final Runnable work) {
        return new EnhancedAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                work.run();
                return null;
            }
        }.executeInternal(PARALLEL_EXECUTOR, false, null);
    }

    /**
     * The tasks an owner (a screen, a controller) has running.
     */
    public static class Tracker {

        private final List<EnhancedAsyncTask<?, ?, ?>> mTasks = new ArrayList<>();

        synchronized void add(EnhancedAsyncTask<?, ?, ?> task) {
            mTasks.add(task);
        }

        synchronized void remove(EnhancedAsyncTask<?, ?, ?> task) {
            mTasks.remove(task);
        }

        /** True while the task runs. */
        public synchronized boolean contains(EnhancedAsyncTask<?, ?, ?> task) {
            return task != null && mTasks.contains(task);
        }

        public boolean containsTask(EnhancedAsyncTask<?, ?, ?> task) {
            return contains(task);
        }

        public boolean isRunning(EnhancedAsyncTask<?, ?, ?> task) {
            return contains(task);
        }

        /** Cancels every running task, letting each finish its current step. */
        public void cancelAll() {
            cancelAll(false);
        }

        /** Cancels every running task and interrupts their threads. */
        public void cancellAllInterrupt() {
            cancelAll(true);
        }

        private void cancelAll(boolean interrupt) {
            final List<EnhancedAsyncTask<?, ?, ?>> tasks;
            synchronized (this) {
                tasks = new ArrayList<>(mTasks);
            }
            for (EnhancedAsyncTask<?, ?, ?> task : tasks) {
                task.cancel(interrupt);
            }
        }
    }
}
