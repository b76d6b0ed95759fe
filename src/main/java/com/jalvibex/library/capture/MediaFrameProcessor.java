/*
 * Scales submitted frames to the landscape screen size on a Handler thread and passes them to the
 * FrameWriter. A caller first checks isReadyToProcess, then hands a frame to submitFrame, which
 * stores the frame data in volatile fields, sets the earliest time for the next frame and posts
 * the runnable. The runnable holds the Jalvibex2 lock and only works while the ScreenCapture sink
 * is capturing. It refreshes the RecordingState and lets updateLayout allocate the output buffer
 * and redo stride and vertical offset on a rotation change. It scales only when the state is ready
 * and always writes the buffer out.
 */
package com.jalvibex.library.capture;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;
import com.jalvibex.library.encode.mediacodec.VideoUtilities;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.ScreenSize;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

@SuppressWarnings("WeakerAccess")
public class MediaFrameProcessor extends BaseFrameProcessor {
    private final static String TAG = "f";

    private final ScreenCapture sink;
    private final Handler handler;
    /**
     * Refreshed on each run; scaling happens only when it reports ready, but it is passed to
     * writeFrame either way.
     */
    private final RecordingState frameQueue = new RecordingState();
    /**
     * Reused as the output array of getLocationOnScreen, so no array is allocated on each rotation
     * change.
     */
    private final int[] locationOnScreen = new int[2];
    private PlaneStride layout;
    /**
     * Starts at -1 so the first updateLayout call sees a change against any non-negative rotation
     * and computes the layout.
     */
    private int displayRotation = -1;

    /**
     * The volatile fields are written by submitFrame on the caller's thread and read by the
     * runnable on the Handler thread.
     */
    private volatile ByteBuffer inputBuffer;
    private volatile int frameWidth;
    private volatile int frameHeight;
    private volatile long nextProcessTime;
    private volatile int bytesPerPixel;
    private volatile boolean processing;
    private volatile ByteBuffer frameBuffer;

    private int screenWidth;
    private int screenHeight;
    private int statusBarOffset;

    private WeakReference<View> trackedView;

    public MediaFrameProcessor(FrameWriter frameSource, Handler handler, ScreenCapture sink) {
        super(frameSource);
        this.handler = handler;
        this.sink = sink;
    }

    /**
     * Turns false while the runnable is scaling, and until the time set by the previous
     * submitFrame has passed.
     */
    public boolean isReadyToProcess() {
        return !processing && System.currentTimeMillis() > nextProcessTime;
    }

    public void submitFrame(ByteBuffer inputBuffer, int frameWidth, int frameHeight, int bytesPerPixel, long captureTime) {
        this.inputBuffer = inputBuffer;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.bytesPerPixel = bytesPerPixel;

        // The capture time is the base of the elapsed time, so the wait grows with lag: captured
        // at 1000 and submitted at 1020 gives 20 ms elapsed, a 60 ms duration, and no new frame
        // before 1060.
        long frameDuration = computeFrameDuration(captureTime);

        nextProcessTime = captureTime + frameDuration;

        handler.post(processFrameRunnable);
    }

    private final Runnable processFrameRunnable = new Runnable() {
        @Override
        public void run() {
            // The global lock is held for the capture check, the scaling and the write, and is
            // released in finally even when an exception is thrown.
            Jalvibex2.getInstance().getLock().lock();
            try {
                if (sink.isCapturing()) {
                    // Set for the scaling so that isReadyToProcess turns new frames away
                    // meanwhile.
                    processing = true;

                    long currentTime = System.currentTimeMillis();

                    ScreenSize landscapeScreenSize = Jalvibex2.getInstance().getDeviceInfoProvider().getLandscapeScreenSize(Jalvibex2.getInstance().getContext());

                    frameQueue.update(Jalvibex2.getInstance());

                    updateLayout(landscapeScreenSize);

                    // When the state isn't ready, the buffer keeps its previous contents and is
                    // still written below.
                    if (frameQueue.isReady()) {
                        VideoUtilities.scaleFrame(frameWidth, frameHeight, inputBuffer, screenWidth, screenHeight, statusBarOffset, frameBuffer, landscapeScreenSize.getWidth(), landscapeScreenSize.getHeight(), true, bytesPerPixel);
                    }

                    // Cleared before writeFrame, so a new frame can be accepted while the write is
                    // under way.
                    processing = false;

                    frameSource.writeFrame(frameBuffer, layout, frameQueue, currentTime, false);
                }
            }
            catch (Exception ex) {
                Logger2.error(TAG, "mProcessFrameRunnable failed", ex);
                // Reset here so that a failure in scaling or writing does not leave
                // isReadyToProcess false for good.
                processing = false;
            }
            finally {
                Jalvibex2.getInstance().getLock().unlock();
            }
        }
    };

    private void updateLayout(ScreenSize landscapeSize) {
        final DeviceInfoProvider deviceInfoProvider = Jalvibex2.getInstance().getDeviceInfoProvider();

        // Allocated only on the first call, from the landscape size and bytesPerPixel at that
        // time, e.g. 1920 x 1080 x 4 = 8,294,400 bytes; later size changes don't reallocate it.
        if (frameBuffer == null) {
            int capacityWidth = landscapeSize.getWidth();
            int capacityHeight = landscapeSize.getHeight();

            frameBuffer = ByteBuffer.allocateDirect(capacityWidth * capacityHeight * bytesPerPixel);
        }

        int currentRotation = deviceInfoProvider.getDisplayRotation(Jalvibex2.getInstance().getContext());

        // Screen size, stride and offset are recomputed only when the rotation differs from the
        // last one seen.
        if (currentRotation != displayRotation) {
            DisplayMetrics metrics = deviceInfoProvider.getDisplayMetrics(Jalvibex2.getInstance().getContext());

            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            displayRotation = currentRotation;

            // The row stride is the landscape width times bytes per pixel, e.g. 1920 x 4 = 7680.
            layout = new PlaneStride(landscapeSize.getWidth() * bytesPerPixel, bytesPerPixel);

            int viewPosition[] = locationOnScreen;

            // The vertical offset is taken from the first SurfaceView found, or from the decor view if there is none.
            // Without an activity no offset is applied.

            Activity activity = Jalvibex2.getInstance().getActivityTracker().getCurrentActivity();

            if (activity != null && activity.getWindow() != null) {
                View rootView = activity.getWindow().getDecorView();

                // A view kept from an earlier rotation is preferred over a new search; the weak
                // reference does not keep that view alive.
                View view = getTrackedView();

                if (view == null) {
                    view = findSurfaceView(rootView);
                }

                if (view == null) {
                    rootView.getLocationOnScreen(viewPosition);
                }
                else {
                    view.getLocationOnScreen(viewPosition);

                    trackedView = new WeakReference<>(view);
                }

                // The y coordinate of the chosen view becomes the offset passed to scaleFrame.
                statusBarOffset = viewPosition[1];
            }
            else {
                statusBarOffset = 0;
            }
        }
    }

    private View getTrackedView() {
        View result = null;

        if (trackedView != null) {
            result = trackedView.get();
        }

        return result;
    }

    /**
     * Searches depth first in child order and returns the first SurfaceView, or null when none is
     * found or the view is null.
     */
    public static View findSurfaceView(final View view) {
        if (view instanceof SurfaceView) {
            return view;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;

            for (int i = 0, count = viewGroup.getChildCount(); i < count; ++i) {
                View childView = findSurfaceView(viewGroup.getChildAt(i));

                if (childView != null) {
                    return childView;
                }
            }
        }

        return null;
    }
}
