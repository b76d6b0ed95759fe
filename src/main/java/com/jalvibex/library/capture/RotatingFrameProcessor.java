/*
 * Turns each submitted frame into a square 4-bytes-per-pixel buffer and passes it to the
 * FrameWriter. submitFrame stores the frame values under the object's monitor, then runs the
 * processing runnable on the calling thread or posts it to the Handler. The runnable copies those
 * values under the same monitor, then holds the Jalvibex2 lock and works only while the
 * ScreenCapture sink is capturing. updateBuffers reallocates the buffer when its size changes and
 * redoes stride and offset on rotation. requestProcess reprocesses whatever values were stored
 * last.
 */
package com.jalvibex.library.capture;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.jalvibex.library.JalvibexUnityAdapter;
import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;
import com.jalvibex.library.encode.mediacodec.VideoUtilities;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.Logger2;

import java.nio.ByteBuffer;

// Rotates incoming frames into a 4-bytes-per-pixel buffer and hands them to the FrameWriter together with the PlaneStride.
public class RotatingFrameProcessor extends BaseFrameProcessor
{
    private final static String TAG = "k";

    private final ScreenCapture sink;
    private final Handler handler;
    /**
     * Refreshed on every run; rotation happens only when it reports ready, but it is passed to
     * writeFrame either way.
     */
    private final RecordingState frameQueue = new RecordingState();
    private final int[] locationOnScreen = new int[2];
    private PlaneStride layout;
    private int displayRotation = -1;

    private int frameWidth;
    private int frameHeight;
    private volatile ByteBuffer pixelBuffer;
    private long frameTimestamp;
    private long captureTime;

    private int statusBarOffset;

    public RotatingFrameProcessor(FrameWriter frameSource, Handler handler, ScreenCapture sink) {
        super(frameSource);
        this.handler = handler;
        this.sink = sink;
    }

    /**
     * Posts the runnable without new values, so the last submitted frame is processed again;
     * before any submitFrame all sizes are zero and the fallback size is used.
     */
    public void requestProcess() {
        handler.post(processFrameRunnable);
    }

    public void submitFrame(long frameTimestamp, int frameWidth, int frameHeight, long captureTime, boolean processImmediately) {
        // The four values are written as one set so that the runnable never copies a mix of two
        // submissions.
        synchronized (this) {
            this.frameTimestamp = frameTimestamp;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.captureTime = captureTime;
        }

        if (processImmediately) {
            // Runs on the caller's thread and takes the global lock there, so the caller waits if
            // another thread holds it.
            processFrameRunnable.run();
        }
        else {
            handler.post(processFrameRunnable);
        }
    }

    private final Runnable processFrameRunnable = new Runnable() {
        @Override
        public void run() {
            int frameWidth;
            int frameHeight;
            long captureTime;
            long frameTimestamp;

            // The values are copied first and the monitor released before the global lock is
            // taken, so submitFrame is only blocked for the copy.
            synchronized (RotatingFrameProcessor.this) {
                frameWidth = RotatingFrameProcessor.this.frameWidth;
                frameHeight = RotatingFrameProcessor.this.frameHeight;
                captureTime = RotatingFrameProcessor.this.captureTime;
                frameTimestamp = RotatingFrameProcessor.this.frameTimestamp;
            }

            Jalvibex2.getInstance().getLock().lock();

            try {
                if (sink.isCapturing()) {
                    frameQueue.update(Jalvibex2.getInstance());

                    // The buffer is a square whose side is the larger dimension, so it fits the
                    // frame in either orientation: 1280 x 720 gives 1280, and 1280 x 1280 x 4 =
                    // 6,553,600 bytes.
                    int capturedFrameSize = Math.max(frameWidth, frameHeight);

                    // A zero size falls back to the size from JalvibexUnityAdapter and stamps the
                    // current time.
                    if (capturedFrameSize == 0) {
                        capturedFrameSize = Math.max(JalvibexUnityAdapter.getFrameWidth(), JalvibexUnityAdapter.getFrameHeight());
                        captureTime = System.currentTimeMillis();
                    }

                    updateBuffers(capturedFrameSize, capturedFrameSize);

                    // When the state isn't ready, the buffer keeps its previous contents, which
                    // are still written below.
                    if (frameQueue.isReady()) {
                        VideoUtilities.rotateFrame3To4BytesPixel(frameTimestamp, frameWidth, frameHeight, pixelBuffer);
                    }

                    frameSource.writeFrame(pixelBuffer, layout, frameQueue, captureTime, false);
                }
            }
            catch (Exception ex) {
                // The error is logged and the frame dropped; the finally block still releases the
                // lock.
                Logger2.error(TAG, "mProcessFrameRunnable failed", ex);
            }
            finally {
                Jalvibex2.getInstance().getLock().unlock();
            }
        }
    };

    /**
     * Always uses 4 bytes per pixel, whatever the input format.
     */
    private void updateBuffers(int capturedWidth, int capturedHeight) {
        final DeviceInfoProvider deviceInfoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();

        final int bytesPerPixel = 4;
        final int bufferCapacity = capturedWidth * capturedHeight * bytesPerPixel;

        // A new capacity also rebuilds the layout, so the row stride matches the new width before
        // any rotation check.
        if (pixelBuffer == null || bufferCapacity != pixelBuffer.capacity()) {
            pixelBuffer = ByteBuffer.allocateDirect(bufferCapacity);
            layout = new PlaneStride(capturedWidth * bytesPerPixel, bytesPerPixel);
        }

        int currentRotation = deviceInfoProvider.getDisplayRotation(Jalvibex2.getInstance().getContext());

        // Stride and offset are recomputed on rotation; the row stride also follows a change in
        // buffer size above.
        if (currentRotation != displayRotation) {
            displayRotation = currentRotation;

            // Pixel stride is always bytesPerPixel
            layout = new PlaneStride(capturedWidth * bytesPerPixel, bytesPerPixel);

            Activity activity = Jalvibex2.getInstance().getActivityTracker().getCurrentActivity();
            if (activity != null && activity.getWindow() != null) {
                View rootView = activity.getWindow().getDecorView();

                // The offset is always read from the decor view, without looking for a
                // SurfaceView.
                rootView.getLocationOnScreen(locationOnScreen);

                statusBarOffset = locationOnScreen[1];
            }
            else
            {
                statusBarOffset = 0;
            }
        }
    }
}
