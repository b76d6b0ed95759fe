/*
 * Runs an ordered chain of FilterSteps over one frame on a new background thread. Each step's
 * process() runs off the handler's thread, and its finished() is posted to mProcessHandler. The
 * loop stops after the first step whose chain flag is false. Once the loop ends,
 * onChainAnalysisDone is posted to the same handler, so it is queued after all finished() calls
 * already posted. chain() and processPipeline() synchronize on one static lock shared by all
 * instances, and processPipeline holds it only while it starts the thread.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;

public class FilterPipeline {

    /*
     * @def Callbacks
     */
    public static interface Callback {
        public static final Callback FALLBACK = new Callback() {
            @Override public void onChainAnalysisDone() {}
        };

        public void onChainAnalysisDone();
    }

    // Thread safety
    public static final Object sLock = new Object();

    public Callback mCallback = Callback.FALLBACK;
    /**
     * Handler() binds to the Looper of the thread that builds the pipeline, so finished() and the
     * final callback run on that thread.
     */
    public Handler mProcessHandler = new Handler();

    public LinkedList<FilterStep> mFilterSteps = new LinkedList<FilterStep>();

    public FilterPipeline chain(FilterStep filterStep) {

        // Step by Step chaining
        synchronized (sLock) {
            // Only accept existing FilterStep
            if (null != filterStep) {
                // Null steps are ignored, but duplicates are kept, so a step added twice runs
                // twice per frame.
                mFilterSteps.add(filterStep);
            }

            // Allow Piping with chained chain() calls
            return this;
        }
    }

    /**
     * Each call starts its own thread, so runs for frames that arrive close together can overlap.
     */
    public void processPipeline(final byte[] data) {

        // Step by Step processing
        synchronized (sLock) {
            new Thread() {
                @Override
                public void run() {

                    for (FilterStep filterStep : mFilterSteps) {

                        // Feed filterStep with current frame
                         final Object result = filterStep.process(data);
                        // Post the result to UI
                        mProcessHandler.post(new Runnable() {
                            @Override public void run() {
                                // The result is captured per iteration, so each step gets its own
                                // result even though later steps may already be running.
                                filterStep.finished(result);
                            }
                        });

                        // Break the chain if needed
                        if (!filterStep.isChainNextAnalyzisIfNeeded()) {

                            Log.d("!!!!!", "Rejected by " + filterStep.getClass().getSimpleName());

                            // Steps after the rejecting one are skipped for this frame, but the
                            // final done callback is still posted.
                            break;
                        } else {

                            // For next iteration
                            Log.d("!!!!!", "Continue from " + filterStep.getClass().getSimpleName());
                        }
                    }

                    // Final callback to preview host
                    mProcessHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onChainAnalysisDone();
                        }
                    });
                }
            }.start();
        }
    }

    //<editor-fold desc="Builders">
    public static FilterPipeline builder() {
        // Same as passing null: the pipeline uses the no-op fallback callback.
        return builder(null);
    }

    public static FilterPipeline builder(Callback aCallback) {
        return new FilterPipeline(aCallback);
    }
    public FilterPipeline(Callback callback) {
        // Define callback (if necessary)
        mCallback = (callback != null ? callback : Callback.FALLBACK);
    }
    //</editor-fold>
}
