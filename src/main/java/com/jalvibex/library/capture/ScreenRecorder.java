package com.jalvibex.library.capture;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.util.IoUtils;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.ScreenSize;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends BaseFrameProcessor {
    public static final String TAG = "e";

    public final RecordingState videoSink;

    public MediaProjectionManager projectionManager;
    public MediaProjection mediaProjection;
    public VirtualDisplay virtualDisplay;
    public ImageReader imageReader;

    public volatile boolean recording;
    public volatile boolean active;
    public volatile boolean projectionGranted;

    public ScreenRecorder(FrameWriter frameWriter) {
        super(frameWriter);
        this.videoSink = new RecordingState();
    }

    public final ImageReader.OnImageAvailableListener imageListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // When inactive, the newest image is still acquired and closed so the reader's 3-image
            // queue does not fill up and stall the producer.
            if (!active || !recording || !projectionGranted) {
                closeLatestImage(reader);
                return;
            }

            Image image = null;

            try {
                InternalVideoMode mode = Jalvibex2.getInstance().getInternalSettings().getVideoRecordingType();
                // In modes other than V2, no pixels are passed on. The writer is only told a frame
                // happened at this time.
                if (mode != InternalVideoMode.V2) {
                    closeLatestImage(reader);
                    frameSource.writeFrame(null, null, videoSink,
                            System.currentTimeMillis(), false);
                } else {
                    image = reader.acquireLatestImage();
                    if (image != null) {
                        Image.Plane[] planes = image.getPlanes();
                        videoSink.update(Jalvibex2.getInstance());
                        frameSource.writeFrame(planes[0].getBuffer(), new PlaneStride(planes[0]), videoSink,
                                System.currentTimeMillis(), false);
                    }
                }
            } catch (Exception | NoSuchMethodError | OutOfMemoryError error) {
                Logger2.error(getTag(), "onImageAvailable() failed", error);
                // On a format mismatch or a missing method, the reason is recorded and the image
                // is retried once. This assumes the writer stops asking for pixels after the
                // reason is set; otherwise the retry could repeat.
                if (isProjectionUnsupported(error)) {
                    Jalvibex2.getInstance().setNoVideoReason(NoVideoReason.MediaProjectionUnsupported);
                    onImageAvailable(reader);
                }
            } finally {
                if (image != null) {
                    try {
                        image.close();
                    } catch (Exception e) {
                        Logger2.error(getTag(), "Failed to close image", e);
                    }
                }
            }
        }
    };

    public static boolean isProjectionUnsupported(Throwable cause) {
        return isProjectionFormatError(cause);
    }

    public static boolean isProjectionFormatError(Throwable cause) {
        return (cause.getMessage() != null && cause.getMessage().contains("doesn't match the ImageReader's configured buffer format"))
                || cause instanceof NoSuchMethodError;
    }

    public static void closeLatestImage(ImageReader reader) {
        Image image = null;
        try {
            image = reader.acquireLatestImage();
        } catch (Exception | NoSuchMethodError | OutOfMemoryError ignored) {
        } finally {
            IoUtils.closeSilently(image);
        }
    }

    public boolean isGranted() {
        return projectionGranted;
    }

    public void deactivate() {
        active = false;
    }

    public void stop() {
        deactivate();
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaProjection != null) {
            mediaProjection.stop();
        }

        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }

        recording = false;
        projectionGranted = false;
    }

    public boolean grantProjection(int resultCode, Intent data) {
        // Granting again while a projection is held keeps the existing projection.
        if (projectionGranted) {
            return true;
        }

        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) Jalvibex2.getInstance().getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }

        // A null intent, as when the user refuses, leaves the projection absent and not granted.
        mediaProjection = data == null ? null : projectionManager.getMediaProjection(resultCode, data);
        projectionGranted = mediaProjection != null;
        return projectionGranted;
    }

    public void startVirtualDisplay(Handler handler) {
        // The display and reader are created only once per recording. Later calls just reactivate
        // the recorder.
        if (!recording) {
            int density = Jalvibex2.getInstance().getApplication().getResources().getDisplayMetrics().densityDpi;
            ScreenSize screenSize = Jalvibex2.getInstance().getDeviceInfoProvider().getDisplaySize(Jalvibex2.getInstance().getApplication());
            imageReader = ImageReader.newInstance(screenSize.getWidth(), screenSize.getHeight(), PixelFormat.RGBA_8888, 3);
            virtualDisplay = mediaProjection.createVirtualDisplay("screencap",
                    screenSize.getWidth(), screenSize.getHeight(),
                    density,
                    9,
                    imageReader.getSurface(),
                    null,
                    handler);

            imageReader.setOnImageAvailableListener(imageListener, handler);
            recording = true;
        }

        active = true;
    }

    public static String getTag() {
        return TAG;
    }
}
