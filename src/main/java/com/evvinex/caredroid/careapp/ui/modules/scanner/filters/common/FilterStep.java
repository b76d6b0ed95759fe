package com.evvinex.caredroid.careapp.ui.modules.scanner.filters.common;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.BaseScanCameraHost;

import java.lang.ref.WeakReference;

/**
 * Base of a single analysis stage: process() runs off the main thread and finished() or
 * cancelled() is delivered on the main looper.
 */
public abstract class FilterStep<RESULT> {


    /*
     * @def Callbacks
     */
    public static interface Callback {
        public void onStarted();
        public void onFinished();
        public void onCancelled();

        public static final FilterStep.Callback FALLBACK = new FilterStep.Callback() {
            @Override public void onStarted() {}
            @Override public void onFinished() {}
            @Override public void onCancelled() {}
        };
    }
    public Callback mCallback = Callback.FALLBACK;

    /*
     * @def Commands
     */
    public static final class CommandHandler extends Handler {

        // Weaked reference to circumvent the infamous leaking issues
        public WeakReference<FilterStep> mFilterStepRef;

        public CommandHandler(FilterStep aFilterStep) {
            // Ensure processing in UI (main looper) thread
            super(Looper.getMainLooper());

            // Weaked reference for handler to avoid leaking the FilterStep
            mFilterStepRef = new WeakReference<FilterStep>(aFilterStep);
        }

        @Override
        public void handleMessage(Message msg) {

            // Delegate message handling to FilterStep
            final FilterStep filterStep = mFilterStepRef.get();
            if (null != filterStep) {
                filterStep.handleMessage(msg);
            }
        }
    }

    /*
     * @def Properties
     */
    public ProcessThread mThread;
    public CommandHandler mAnalyzisHandler;
    /**
     * Defaults to false, so a pipeline stops after any step that never sets it.
     */
    public boolean mChainNextAnalyzisIfNeeded;

    /*
     * @def Members
     */
    public BaseScanCameraHost mCameraHost;
    public int mRoiX, mRoiY, mRoiWidth, mRoiHeight;
    public int mPreviewWidth, mPreviewHeight;

    /*
     * @def Getters
     */
    public boolean isChainNextAnalyzisIfNeeded() {
        return mChainNextAnalyzisIfNeeded;
    }

    /*
     * @def Setters
     */
    public void setChainNextAnalyzisIfNeeded(boolean aChainNextAnalyzisIfNeeded) {
        mChainNextAnalyzisIfNeeded = aChainNextAnalyzisIfNeeded;
    }

    public void setCallback(Callback callback) {
        mCallback = (null != callback) ? callback : Callback.FALLBACK;
    }

    /*
     * @def Control
     */
    public synchronized void step(byte[] aFrame) {
        mThread = new ProcessThread(aFrame);
        mThread.start();
    }

    /**
     * Blocks until the thread ends; before any step() mThread is null and the exception is
     * swallowed, so no cancel message is sent.
     */
    public synchronized void cancel() {
        try {
            mThread.interrupt();
            mThread.join();
            mAnalyzisHandler.removeMessages(R.id.analyzis_finished);
            mAnalyzisHandler.obtainMessage(R.id.analyzis_cancelled).sendToTarget();
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Dispatches analysis lifecycle messages to the callback and to the step's own handlers.
     */
    public void handleMessage(Message msg) {

        switch(msg.what){

            case R.id.analyzis_started:
                mCallback.onStarted();
                break;

            case R.id.analyzis_finished:
                mCallback.onFinished();
                // Unchecked cast; obj is the value from process() of this step.
                finished((RESULT) msg.obj);
                break;

            case R.id.analyzis_cancelled:
                mCallback.onCancelled();
                cancelled();
                break;

            default:
                break;
        }
    }

    /*
     * @def Processing Threads
     */
    public class ProcessThread extends Thread {

        public final byte[] mFrame;

        public ProcessThread(byte[] aFrame) {
            mFrame = aFrame;
        }

        @Override
        public void run() {

            // Signal that the thread will run
            mAnalyzisHandler.sendMessage(mAnalyzisHandler.obtainMessage(R.id.analyzis_started));

            // Real analysis absctracted (pricipal job)
            final RESULT result = process(mFrame);

            // Notify the UI thread of the new found result
            mAnalyzisHandler.sendMessage(mAnalyzisHandler.obtainMessage(R.id.analyzis_finished, result));
        }
    }

    /*
     * @def End of Thread workflow abstracted methods
     */
    public abstract RESULT process(byte[] aFrame);
    public abstract void finished(RESULT result);
    public abstract void cancelled();
    public abstract void terminate();

    /*
     * @def Constructors
     */
    public FilterStep(BaseScanCameraHost aCameraHost) {

        // Prepare the camera host
        mCameraHost = aCameraHost;
        // The ROI is the preview frame's UI rect captured once here; later host changes are not
        // seen.
        final Rect uiRectFrame = mCameraHost.getPreviewFrameUiRect();
        mRoiX = uiRectFrame.left;
        mRoiY = uiRectFrame.top;
        mRoiWidth = uiRectFrame.width();
        mRoiHeight = uiRectFrame.height();
        mPreviewWidth = mCameraHost.getPreviewSize().width();
        mPreviewHeight = mCameraHost.getPreviewSize().height();

        // Initialize the commands handler
        mAnalyzisHandler = new CommandHandler(this);
    }
}
