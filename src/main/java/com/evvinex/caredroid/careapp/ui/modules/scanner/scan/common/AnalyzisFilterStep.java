/*
 * Base for one analysis stage over a camera frame: subclasses implement process, which runs off
 * the main thread, and finished and cancelled, which run on the main thread. step starts a worker
 * thread that posts started, runs process, then posts finished with the result. The main-looper
 * handler passes each message first to the Callback and then to the subclass hook. The region of
 * interest and preview size are copied from the camera host once, at construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.common;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;

public abstract class AnalyzisFilterStep<RESULT> {

    /* package */ final Handler mAnalyzisHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case R.id.analyzis_started:
                    mCallback.onStarted();
                    break;
                
                case R.id.analyzis_finished:
                    mCallback.onFinished();
                    // msg.obj is cast unchecked to RESULT; it is whatever process returned,
                    // possibly null.
                    finished((RESULT) msg.obj);
                    break;
                
                case R.id.analyzis_cancelled:
                    mCallback.onCancelled();
                    cancelled();
                    break;
            }
        }
    };

    protected BaseScanCameraHost mCameraHost;

    /**
     * Read by AnalyzisPipeline after this step's process returns: false stops the pipeline at this
     * step.
     */
    private boolean mChainNextAnalyzisIfNeeded;

    private ProcessThread mThread;

    /**
     * Never null: setCallback swaps null for the no-op Fallback, so the handler can call it
     * without checks.
     */
    Callback mCallback = Callback.Fallback.INSTANCE;

    public int mRoiX, mRoiY;
    public int mRoiWidth, mRoiHeight;
    public int mPreviewWidth, mPreviewHeight;

    protected AnalyzisFilterStep(BaseScanCameraHost cameraHost) {
        super();

        mCameraHost = cameraHost;

        // These values are snapshots; later changes to the host's frame or preview size are not
        // seen by this step.
        Rect frame = cameraHost.getPreviewFrameUiRect();
        mRoiX = frame.left;
        mRoiY = frame.top;
        mRoiWidth = frame.width();
        mRoiHeight = frame.height();

        mPreviewWidth = cameraHost.getPreviewSize().width();
        mPreviewHeight = cameraHost.getPreviewSize().height();
    }

    public boolean isChainNextAnalyzisIfNeeded() {
        return mChainNextAnalyzisIfNeeded;
    }

    public void setChainNextAnalyzisIfNeeded(boolean chainNextAnalyzisIfNeeded) {
        mChainNextAnalyzisIfNeeded = chainNextAnalyzisIfNeeded;
    }

    public void setCallback(Callback callback) {
        mCallback = (callback == null) ? Callback.Fallback.INSTANCE : callback;
    }

    /**
     * join() waits for run() to end; its queued finished message is then removed, so only the
     * cancelled one is delivered. If step() was never called, the exception is swallowed and
     * nothing is sent.
     */
    public synchronized void cancel() {
        try {
            mThread.interrupt();
            mThread.join();

            mAnalyzisHandler.removeMessages(R.id.analyzis_finished);
            mAnalyzisHandler.obtainMessage(R.id.analyzis_cancelled).sendToTarget();
        } catch (Exception ignored) {
        }
    }

    public synchronized void step(byte[] bytes) {
        // Each call starts a fresh thread and overwrites mThread, so cancel only interrupts and
        // waits for the latest one.
        mThread = new ProcessThread(bytes);
        mThread.start();
    }

    protected abstract RESULT process(byte[] bytes);

    protected abstract void finished(RESULT result);

    protected abstract void cancelled();

    private class ProcessThread extends Thread {

        private final byte[] bytes;

        private AnalyzisFilterStep step;

        private ProcessThread(byte[] bytes) {
            super();

            step = AnalyzisFilterStep.this;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            mAnalyzisHandler.sendMessage(mAnalyzisHandler.obtainMessage(R.id.analyzis_started));
            Object result = step.process(bytes);
            mAnalyzisHandler.sendMessage(mAnalyzisHandler.obtainMessage(R.id.analyzis_finished, result));
        }

    }

    public static interface Callback {

        /**
         * No-op default used whenever no callback is set.
         */
        public static final class Fallback implements Callback {

            public static final Callback INSTANCE = new Fallback();

            @Override
            public void onStarted() {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onCancelled() {
            }

        }

        public void onStarted();

        public void onFinished();

        public void onCancelled();

    }

}
