/*
 * Runs a list of analysis steps over one frame, in order, on a background thread, posting each
 * result back through a Handler and then a final done signal. Steps are driven through process and
 * finished directly, so their own worker threads and Callback messages are not used here. A step
 * whose chain flag is false ends the run after its own result is posted.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common;

import android.os.Handler;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;

import java.util.LinkedList;

public class AnalyzisPipeline {

    /**
     * Static, so chain and processPipeline on every pipeline share one lock; in processPipeline it
     * covers only starting the thread, not the loop that thread runs.
     */
    private static final Object sLock = new Object();

    /* package */ AnalyzisPipeline.Callback mCallback;

    /* package */ Handler mProcessHandler = new Handler();

    public LinkedList<AnalyzisFilterStep> mAnalyzisFilterSteps = new LinkedList<AnalyzisFilterStep>();

    private AnalyzisPipeline(AnalyzisPipeline.Callback callback) {
        super();

        mCallback = (callback == null) ? AnalyzisPipeline.Callback.Fallback.INSTANCE : callback;
    }

    public static AnalyzisPipeline builder() {
        return AnalyzisPipeline.builder(null);
    }

    public static AnalyzisPipeline builder(AnalyzisPipeline.Callback callback) {
        return new AnalyzisPipeline(callback);
    }

    public AnalyzisPipeline chain(AnalyzisFilterStep analyzisFilterStep) {
        synchronized (sLock) {
            if (analyzisFilterStep != null) {
                mAnalyzisFilterSteps.add(analyzisFilterStep);
            }

            return this;
        }
    }

    public void processPipeline(final byte[] bytes) {
        synchronized (sLock) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    for (final AnalyzisFilterStep step : mAnalyzisFilterSteps) {
                        final Object o = step.process(bytes);

                        mProcessHandler.post(new Runnable() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void run() {
                                step.finished(o);
                            }
                        });

                        if (!step.isChainNextAnalyzisIfNeeded()) {
                            ScanLog.d("Chain analyzis rejected by " + step.getClass().getSimpleName());
                            break;
                        }
                    }

                    // Posted after all finished runnables on the same handler, so done arrives
                    // last, and it is still posted when there are no steps. Example: steps A, B, C
                    // with B's flag false: A and B are processed, C is skipped, then done is
                    // posted.
                    mProcessHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onChainAnalyzisDone();
                        }
                    });
                }
            };

            thread.start();
        }
    }

    public static interface Callback {

        public static final class Fallback implements AnalyzisPipeline.Callback {

            public static final AnalyzisPipeline.Callback INSTANCE = new AnalyzisPipeline.Callback.Fallback();

            @Override
            public void onChainAnalyzisDone() {
            }

        }

        public void onChainAnalyzisDone();

    }

}
