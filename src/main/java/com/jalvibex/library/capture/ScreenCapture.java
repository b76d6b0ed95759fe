/*
 * Coordinates screen capture for session recording. The start paths pick a capture engine from the
 * video mode, or send V2 and single-frame requests through a permission activity whose result
 * comes back in handleActivityResult. Frames from every engine go to mEncoderCallback. That
 * callback cuts them into time-based fragments, each registered in mVideoInfo and encoded by a
 * MediaCodecEncoder, and it uses PrivacyFrameSkipper to hold back or blank frames while privacy
 * conditions hold or frames come too fast. mLock is shared with LibraryCore and guards encoder and
 * fragment state, mStateLock guards the paused flag, and mLastFrameInfoLock guards the last frame
 * that getLastFrame turns into a bitmap. The expected order is start, then frames, then stop,
 * which finishes the encoder and resets all fragment and skip state.
 */
package com.jalvibex.library.capture;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.jalvibex.library.CaptureConfig;
import com.jalvibex.library.LibraryCore;
import com.jalvibex.library.Orientation;
import com.jalvibex.library.RequestPermissionsActivity;
import com.jalvibex.library.conditions.CloseDialogCondition;
import com.jalvibex.library.conditions.CloseNotOnlyDialogCondition;
import com.jalvibex.library.conditions.Condition;
import com.jalvibex.library.conditions.FirstLaunchCondition;
import com.jalvibex.library.conditions.FocusCondition;
import com.jalvibex.library.conditions.ForegroundRecentCondition;
import com.jalvibex.library.conditions.GestureCondition;
import com.jalvibex.library.conditions.RecentInteractionCondition;
import com.jalvibex.library.conditions.RecentTapCondition;
import com.jalvibex.library.conditions.TimedTouchCondition;
import com.jalvibex.library.state.PlaneBuffer;
import com.jalvibex.library.state.PlaneStride;
import com.jalvibex.library.state.RecordingState;
import com.jalvibex.library.data.DiskMemoryLevel;
import com.jalvibex.library.data.FrameRate;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.encode.mediacodec.MediaCodecEncoder;
import com.jalvibex.library.encode.mediacodec.VideoUtilities;
import com.jalvibex.library.events.AbstractEventSource;
import com.jalvibex.library.events.recorder.EventRecorder;
import com.jalvibex.library.resourcestore.ConfigCapture;
import com.jalvibex.library.resourcestore.VideoStore;
import com.jalvibex.library.util.CollectionUtils;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.FileHelper;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.RectUtils;
import com.jalvibex.library.util.ScreenSize;
import com.jalvibex.library.view.CoverageType;
import com.jalvibex.library.view.PrivacySpec;
import com.jalvibex.library.view.PrivacyStateStore;
import com.jalvibex.library.view.RectEntry;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class ScreenCapture {
    public final static String TAG = "h";
    /**
     * The device model is lowercased and looked up here by the constructor; a match sets
     * isListedDevice, which makes onFrame encode nothing during the first fragment.
     */
    public final static ArrayList<String> unsupportedDevices = new ArrayList<String>(Arrays.asList("moto g play"));

    /**
     * Each merged privacy rectangle is packed as four ints in the order left, right, top, bottom,
     * so n rectangles need n * 4 slots.
     */
    public final static int VALUES_PER_RECT = 4;

    /**
     * The flag is true only when handleActivityResult got a projection grant; start's direct path,
     * a resume and a refusal all report false.
     */
    public interface CaptureListener {
        public void onStateChanged(boolean gotPermission);
    }
    public static ScreenCapture instance = null;

    public final VideoSegmenter screenshotEngine;

    public boolean isRunning() {
        return mIsRunning;
    }

    /**
     * Creates the singleton lazily on the first call; the second null check inside the class lock
     * stops two racing callers from both constructing it.
     */
    public static ScreenCapture getInstance() {
        if (ScreenCapture.instance == null) {
            synchronized (ScreenCapture.class) {
                if (ScreenCapture.instance == null) {
                    ScreenCapture.instance = new ScreenCapture();
                }
            }
        }
        return ScreenCapture.instance;
    }

    /**
     * Start of the current fragment in milliseconds. The value -1 (NO_TIMESTAMP) means no fragment
     * has started; isFirstFragment tests for it and stop restores it.
     */
    public volatile long mFragmentStartTime = -1;

    /**
     * Obtained from LibraryCore and shared with it. stop, start's direct path, the permission
     * result, onFrame and both encoding runnables hold it while they touch the encoder and
     * fragment fields.
     */
    public final ReentrantLock mLock;

    /**
     * Bound to the dedicated thread started in the constructor; fragment rollover, condition
     * re-checks and deferred frames are posted here, and the engines receive it too.
     */
    public final Handler mBackgroundHandler;
    public final boolean isListedDevice;

    public CaptureListener mCaptureListener;
    private final static int NO_TIMESTAMP = -1;
    /**
     * Capacity of the first non-null frame buffer seen by onFrame, passed to the encoder's
     * prepare; stop does not clear it.
     */
    public int mBufferCapacity;
    /**
     * Layout of the latest frame seen by onFrame. startFragment, finishFragment and the
     * skipped-frame runnable all read its strides, so a frame must have arrived before any of them
     * runs.
     */
    public PlaneStride mFrameInfo;
    public volatile PersistentCompositeVideoInfo mVideoInfo;
    /**
     * Encoder for the current recording, null before the first fragment and after stop;
     * startFragment reads that null as "first fragment".
     */
    public MediaCodecEncoder mMuxer;
    /**
     * Fragment path kept only in pixel-only mode, where no encoder holds one; otherwise
     * setOutputPath leaves it null.
     */
    public volatile String mOutputPath;
    /**
     * True once projection was granted. It switches the rule used by isPixelOnlyMode and is
     * passed, negated, to the privacy store lookup.
     */
    public boolean mPermissionGranted;
    public final ScreenRecorder mediaProjectionHelper;
    /**
     * Zero-filled placeholder frame. getFrameBuffer allocates it on first use and stop drops it.
     */
    public ByteBuffer mFrameBuffer;
    public boolean mIsRunning;
    /**
     * Scratch list reused by findChangedRegion for the non-empty rectangles of one frame.
     */
    public final List<Rect> mRects = new ArrayList<>();
    public IntBuffer mRectsBuffer;
    public int[] mRectsBufferArray;
    public final PrivacyFrameSkipper mPrivacyFrameSkipper = new PrivacyFrameSkipper();
    /**
     * Wall-clock time at which the screenshot engine was started, or 0 for none;
     * setRemoveExistingFragments uses it as its removal cut-off.
     */
    public volatile long mTimestampOfPotentialAppRestart;
    /**
     * Request to drop stored fragments. setRemoveExistingFragments consumes it at once, or
     * removeStaleFragments consumes it later and clears it in every case.
     */
    public volatile boolean mRemoveExistingFragments;

    /**
     * Last orientation value passed to recordVideoMode; -1 until the first video frame.
     */
    public int mLastVideoMode = -1;

    public boolean mIsPaused;
    /**
     * Guards only mIsPaused.
     */
    public final Object mStateLock = new Object();

    /**
     * Guards mLastFrameBuffer and the mLastFrame cache; getLastFrame takes only this lock, not
     * mLock.
     */
    public final Object mLastFrameInfoLock = new Object();
    /**
     * The engines are created lazily by their start methods. stop nulls mEngine and mEngineV4, but
     * keeps the pixel-copy and legacy engines for reuse.
     */
    public volatile MediaFrameProcessor mEngine;
    public volatile RotatingFrameProcessor mEngineV4;
    public volatile FrameCapturer mPixelCopyEngine;
    public ViewFrameCapturer mLegacyEngine;
    public ViewFrameCapturer mSingleFrameEngine;

    /**
     * Bitmap built by getLastFrame. It is returned again while its size matches and is recycled by
     * start.
     */
    public Bitmap mLastFrame;
    /**
     * Raw pixels and strides of the last kept frame. recordFrameInfo or captureSingleFrame sets
     * it, and resetFrameState clears it.
     */
    public PlaneBuffer mLastFrameBuffer;
    /**
     * Updated only when a limited or manually paused frame comes with a rotation change; onFrame
     * treats frames within 700 ms of it as manually paused.
     */
    public long mLastEncodedTime;

    public ScreenCapture() {
        // A dedicated looper thread backs mBackgroundHandler, so posted fragment and skip work
        // runs off the caller's thread.
        HandlerThread backgroundThread = new HandlerThread("background thread");
        backgroundThread.start();

        mBackgroundHandler = new Handler(backgroundThread.getLooper());
        screenshotEngine = new VideoSegmenter(this);
        mLock = LibraryCore.getInstance().getLock();
        // The null check keeps toLowerCase from failing on a missing model string.
        isListedDevice = android.os.Build.MODEL != null && unsupportedDevices.contains(android.os.Build.MODEL.toLowerCase());

        // Instance field initializers run before the constructor body, so mEncoderCallback is
        // already set when it is handed to the ScreenRecorder.
        mediaProjectionHelper = new ScreenRecorder(mEncoderCallback);
    }

    public void resetDeviceInfo() {
        LibraryCore.getInstance().getDeviceInfoProvider().reset();
    }

    /**
     * Reports false while mEngine has not been created; otherwise the answer comes from the
     * engine.
     */
    public boolean isEngineReady() {
        return mEngine == null ? false : mEngine.isReadyToProcess();
    }

    /**
     * Creates mEngine once and reuses it. Only the running flag is set here; frames arrive later
     * through sendFrame.
     */
    private void startUnityEngine() {
        if (mEngine == null) {
            mEngine = new MediaFrameProcessor(mEncoderCallback, mBackgroundHandler, ScreenCapture.this);
        }

        mIsRunning = true;
    }


    @SuppressLint("NewApi")
    private void startPixelCopyEngine() {
        // Below the pixel-copy API level only a warning is logged and mIsRunning is not set, so
        // onFrame keeps dropping frames.
        if (Build.VERSION.SDK_INT >= LibraryCore.PIXEL_COPY_MIN_API) {
            if (mPixelCopyEngine == null) {
                mPixelCopyEngine = new FrameCapturer(mEncoderCallback, mBackgroundHandler, ScreenCapture.this);
            }

            mIsRunning = true;
            mPixelCopyEngine.startCapture();
        } else {
            Logger2.warn(TAG, "startPixelCopyEngine() method called on the device with Android API " + Build.VERSION.SDK_INT);
        }
    }

    /**
     * The V4 engine is reused until stop nulls it. mIsRunning is set before requestProcess, so
     * frames it produces pass onFrame's running check.
     */
    private void startEngineV4() {
        if (mEngineV4 == null) {
            mEngineV4 = new RotatingFrameProcessor(mEncoderCallback, mBackgroundHandler, ScreenCapture.this);
        }
        mIsRunning = true;
        mEngineV4.requestProcess();
    }

    /**
     * stop only releases the legacy engine and keeps the object, so a later start reuses and
     * restarts it.
     */
    private void startLegacyEngine() {
        if (mLegacyEngine == null) {
            mLegacyEngine = new ViewFrameCapturer(mEncoderCallback, mBackgroundHandler, ScreenCapture.this);
        }

        mIsRunning = true;
        mLegacyEngine.start();
    }

    /**
     * Takes one still frame outside the video pipeline, for getLastFrame. stop calls it under
     * mLock, and a fresh capturer is built on every call.
     */
    private void captureSingleFrame() {
        mSingleFrameEngine = new ViewFrameCapturer(mEncoderCallback, mBackgroundHandler, ScreenCapture.this);
        // A failed capture or a disk level other than Normal returns early, leaving any previously
        // recorded last frame in place.
        if (!mSingleFrameEngine.captureSingleFrame() || mSingleFrameEngine.getFrameInfo().diskLevel != DiskMemoryLevel.Normal) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        LibraryCore core = LibraryCore.getInstance();
        int rotationDegrees = core.getDeviceInfoProvider().getRotation(core.getApplication());

        PlaneStride frameInfo = mSingleFrameEngine.getFrameHeader();
        ByteBuffer pixels = mSingleFrameEngine.getFrameBuffer();
        // In SingleFrame mode processFrame only evaluates the conditions, without copying or
        // scheduling, and returns true if any of them holds (FocusCondition is excluded); such a
        // frame is dropped.
        if (mPrivacyFrameSkipper.processFrame(frameInfo, pixels, false, timestamp, rotationDegrees, false, CaptureMode.SingleFrame)) {
            return;
        }

        // The privacy regions are applied to the captured pixels before they are kept;
        // whole-screen coverage drops the frame instead.
        CoverageType coverage = findChangedRegion(pixels, frameInfo.getRowStride(), frameInfo.getPixelStride(), timestamp, rotationDegrees, CaptureMode.SingleFrame);
        if (coverage == CoverageType.WholeScreen) {
            return;
        }

        // The rotation is read a second time, and this second value is the one stored with the
        // frame.
        rotationDegrees = LibraryCore.getInstance().getDeviceInfoProvider().getRotation(LibraryCore.getInstance().getApplication());
        // The stored PlaneBuffer is built from the capturer's buffer and strides, so getLastFrame
        // later reads those bytes.
        setLastFrameInfo(new PlaneBuffer(mSingleFrameEngine.getFrameBuffer(), frameInfo.getRowStride(), frameInfo.getPixelStride()));
        ConfigCapture info = LibraryCore.getInstance().getCaptureConfig();
        info.setHasLastFrame(true);
        info.setLastFrameRotation(rotationDegrees);
        // singleFrame makes getLastFrame size its bitmap with CaptureMode.SingleFrame.
        info.setSingleFrame(true);
    }

    /**
     * Ends recording. It finishes the current fragment and records its duration, may keep a still
     * frame, then clears fragment, skip and running state. restart chooses the ScreenRecorder's
     * stop over deactivate, and all of the work runs under mLock.
     */
    public void stop(boolean restart) {
        // Cleared first, so a later setRemoveExistingFragments call finds no restart timestamp to
        // remove by.
        mTimestampOfPotentialAppRestart = 0;
        Logger2.info(TAG, "ScreenCapture.stop() method called", true);
        mLock.lock();
        try {
            if (restart) {
                mediaProjectionHelper.stop();
            } else {
                mediaProjectionHelper.deactivate();
            }

            if (mLegacyEngine != null) {
                mLegacyEngine.release();
            }

            if (mPixelCopyEngine != null) {
                mPixelCopyEngine.reset();
            }

            if (mMuxer != null) {
                // The configured offset in milliseconds is subtracted before the encoder sees the
                // stop time; encoder times are in microseconds, hence the * 1000.
                long skewAdjustment = LibraryCore.getInstance().getConfig().getTimeOffset(TimeUnit.MILLISECONDS);
                long stopTimestamp = System.currentTimeMillis();

                // In pixel-only mode the encoder is not finished and the stop time itself is used.
                // Example: stop at 50 000 ms with offset 200 calls finish(49 800 000); if that
                // returns 49 800 000 and the fragment began at 40 000, the stored duration is 9
                // 800 ms.
                long lastEncodedTime = isPixelOnlyMode() ? stopTimestamp * 1000 : mMuxer.finish((stopTimestamp - skewAdjustment) * 1000);
                updateVideoInfoItem(lastEncodedTime / 1000 - mFragmentStartTime);

                // A synthetic End skip event closes any open skip interval at the stop time.
                LibraryCore.getInstance().getEventRecorder().addEvent(new SkipFrameEvent(stopTimestamp, SkipFrameEvent.Type.End).withIsSynthetic(true));
                LibraryCore.getInstance().getEventRecorder().onRecordingStopped(stopTimestamp);

                // Nulling the encoder makes the next startFragment treat its fragment as the
                // first. isPixelOnlyMode below still sees mPermissionGranted, which is cleared
                // only later.
                mMuxer = null;
                if (isPixelOnlyMode()) {
                    captureSingleFrame();
                }
            } else if (LibraryCore.getInstance().isVideoEnabled() && LibraryCore.getInstance().getNoVideoReason() != NoVideoReason.LaunchedFromService) {
                captureSingleFrame();
            }

            mOutputPath = null;
            // Dropping the placeholder buffer lets the next recording size it from its own row
            // stride.
            mFrameBuffer = null;
            screenshotEngine.stop();
            mPrivacyFrameSkipper.reset();
            // Cancels the pending fragment rollover so it cannot fire after the encoder is gone.
            mBackgroundHandler.removeCallbacks(mStartNewFragmentRunnable);

            mIsRunning = false;
            mPermissionGranted = false;
            synchronized (mStateLock) {
                mIsPaused = false;
            }
            mFragmentStartTime = -1;

            mEngine = null;
            mEngineV4 = null;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Builds a bitmap from mLastFrameBuffer with row padding and border bars cut off, and caches
     * it in mLastFrame. Returns null when no frame is stored or when any step throws.
     */
    public Bitmap getLastFrame() {
        LibraryCore core = LibraryCore.getInstance();

        CaptureMode captureMode = core.getCaptureConfig().isSingleFrame() ? CaptureMode.SingleFrame : CaptureMode.Video;

        DeviceInfoProvider deviceInfo = core.getDeviceInfoProvider();
        // The frame size comes from the capture mode stored with the last frame, so a single frame
        // and a video frame can differ.
        ScreenSize frameSize = deviceInfo.getFrameSize(core.getApplication(), captureMode);
        try {
            int rotation = core.getCaptureConfig().getLastFrameRotation();
            int topBarHeight = deviceInfo.getBorderSize(core.getApplication(), captureMode);

            // Buffer is wider than screen size by rowStride. We don't need extra bytes
            int extraBytes;
            int extraColumns;
            int effectiveWidth;
            int effectiveHeight;
            ScreenSize newFrameSize;

            synchronized (mLastFrameInfoLock) {
                if (mLastFrameBuffer == null) {
                    return null;
                }

                // Handles row padding. Example: width 1080, pixel stride 4 and row stride 4352
                // give extraBytes 32 and extraColumns 8, so the bitmap is first built 1088 pixels
                // wide and each padded row maps onto one bitmap row.
                extraBytes = mLastFrameBuffer.rowStride - mLastFrameBuffer.pixelStride * frameSize.getWidth();
                extraColumns = extraBytes / mLastFrameBuffer.pixelStride;
                effectiveWidth = frameSize.getWidth() + extraColumns;
                effectiveHeight = frameSize.getHeight();
                // The final size is worked out first, so a cached bitmap of that size is returned
                // without copying any pixels.
                newFrameSize = computeFrameSize(frameSize, effectiveWidth, effectiveHeight, topBarHeight, rotation, extraColumns, extraBytes);

                // First let's check if cache is still valid
                if (mLastFrame != null
                        && (mLastFrame.getWidth() == newFrameSize.getWidth())
                        && (mLastFrame.getHeight() == newFrameSize.getHeight())) {
                    return mLastFrame;
                }
            } // Release lock

            // Copy the buffer into a bitmap
            Bitmap fullFrame;
            // mLastFrameBuffer is read again under a second lock; if it is null by then, the
            // exception ends in the catch block and null is returned.
            synchronized (mLastFrameInfoLock) {
                // Rewinding makes copyPixelsFromBuffer start at the first byte, whatever position
                // earlier use left.
                mLastFrameBuffer.buffer.rewind();
                fullFrame = Bitmap.createBitmap(
                        effectiveWidth,
                        effectiveHeight,
                        mLastFrameBuffer.pixelStride == 4 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                fullFrame.copyPixelsFromBuffer(mLastFrameBuffer.buffer);
            } // Release lock

            // Remove borders
            if (topBarHeight > 0) {
                // When rotation equals 2, the bars are cut from top and bottom and the width is
                // set to the frame width, which also drops the padding columns. Otherwise the bars
                // are cut from left and right, and the padding columns are removed from the right
                // as well.
                if (rotation == 2) {
                    mLastFrame = Bitmap.createBitmap(fullFrame, 0, topBarHeight, frameSize.getWidth(),
                            fullFrame.getHeight() - topBarHeight * 2);
                } else {
                    // Example: effective width 1088, a bar of 60 and 8 padding columns give a crop
                    // 960 pixels wide starting at x 60.
                    mLastFrame = Bitmap.createBitmap(fullFrame, topBarHeight, 0,
                            fullFrame.getWidth() - topBarHeight * 2 - extraColumns, fullFrame.getHeight());
                }
                // Only the cropped bitmap is kept.
                fullFrame.recycle();
            } else {
                mLastFrame = fullFrame;
                // Without bars, the bitmap is cropped only when rows carry padding; with no
                // padding the full bitmap is returned as built.
                if (extraBytes > 0){
                    mLastFrame = Bitmap.createBitmap(mLastFrame, 0, 0, frameSize.getWidth(), frameSize.getHeight());
                    fullFrame.recycle();
                }
            }
            return mLastFrame;
        } catch (Exception e) {
            // The field is copied once into a local, so the log message reads a single value.
            PlaneBuffer lastFrameBuffer = mLastFrameBuffer;
            int rowStride = lastFrameBuffer == null ? -1 : lastFrameBuffer.rowStride;
            Logger2.error(TAG, MessageFormat.format("getLastFrame() failed for frame side {0}; mLastFrameBufferInfo.RowStride {1}", frameSize.getWidth(), rowStride), e);
            return null;
        }
    }

    /**
     * Repeats the cropping arithmetic of getLastFrame so the cache check compares against the size
     * the crop would produce; the two must change together. With no bars but with padding, the
     * result is the plain frame size, for example 1080 wide rather than 1088.
     */
    private ScreenSize computeFrameSize(ScreenSize frameSize, int effectiveWidth, int effectiveHeight, int topBarHeight, int rotation, int extraColumns, int extraBytes) {
        if (topBarHeight > 0) {
            if (rotation == 2) {
                return new ScreenSize(frameSize.getWidth(), effectiveHeight - topBarHeight * 2);
            }
            return new ScreenSize(effectiveWidth - topBarHeight * 2 - extraColumns, effectiveHeight);
        }
        if (extraBytes > 0) {
            return new ScreenSize(frameSize.getWidth(), frameSize.getHeight());
        }
        return new ScreenSize(effectiveWidth, effectiveHeight);
    }

    public boolean isPaused() {
        synchronized (mStateLock) {
            return mIsPaused;
        }
    }

    public long getLastFragmentTime() {
        return mFragmentStartTime;
    }

    public PersistentCompositeVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    public Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        return mPrivacyFrameSkipper.lifecycleListener;
    }

    public void setCaptureListener(CaptureListener captureListener) {
        mCaptureListener = captureListener;
    }

    public void setFragmentStartTime(long timestamp) {
        mFragmentStartTime = timestamp;
    }

    public boolean isFirstFragment() {
        return mFragmentStartTime == NO_TIMESTAMP;
    }

    /**
     * Starts capture for videoMode. V2 and single-frame requests go through
     * RequestPermissionsActivity, whose result arrives in handleActivityResult. Every other mode
     * starts its engine at once under mLock and notifies the listener with false.
     */
    public void start(Activity activity, PersistentCompositeVideoInfo videoInfo, boolean single, InternalVideoMode videoMode) {
        Logger2.info(TAG, "ScreenCapture.start() method called", true);

        // Cleared here, so only the screenshot-engine branch below leaves a restart timestamp set.
        mTimestampOfPotentialAppRestart = 0;
        mVideoInfo = videoInfo;
        // Forgets the previous last frame, so getLastFrame returns null until a new frame is kept.
        resetFrameState();

        // Clear a previously cached frame
        synchronized (mLastFrameInfoLock) {
            if (mLastFrame != null) {
                mLastFrame.recycle();
                mLastFrame = null;
            }
        }

        final boolean capturePermissionRequired = videoMode == InternalVideoMode.V2;
        if (capturePermissionRequired || single) {
            if (!single && mediaProjectionHelper != null && mediaProjectionHelper.isGranted()) {
                // Projection is already granted, reuse it
                handleActivityResult(0, null, false);
                return;
            }
            // overridePendingTransition(0, 0) starts the permission activity without a transition
            // animation.
            Intent intent = RequestPermissionsActivity.getIntent(activity, single, capturePermissionRequired);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        } else {
            mLock.lock();
            try {
                // Stored fragments whose video flag or orientation differ from this recording are
                // removed before the engine writes new ones.
                removeStaleFragments(videoMode.hasVideo());

                if (videoMode == InternalVideoMode.V1) {
                    startLegacyEngine();
                } else if (videoMode == InternalVideoMode.UnityOpenGl) {
                    startUnityEngine();
                } else if (videoMode == InternalVideoMode.V3) {
                    startPixelCopyEngine();
                } else if (videoMode == InternalVideoMode.V4) {
                    startEngineV4();
                } else {
                    // Only this branch records a restart time, which lets
                    // setRemoveExistingFragments act on it later.
                    mTimestampOfPotentialAppRestart = System.currentTimeMillis();
                    screenshotEngine.start();
                }
            } finally {
                mLock.unlock();
            }

            if (mCaptureListener != null) {
                mCaptureListener.onStateChanged(false);
            }
        }
    }

    /**
     * Opens a fragment at the given millisecond time and returns its actual start. With no encoder
     * yet, it creates and prepares one. On later calls it stores the previous fragment's duration
     * and asks the encoder to roll over, and the encoder's microsecond reply becomes the start.
     * Callers hold mLock.
     */
    private long startFragment(long uptimeMillis) throws IOException {
        final CaptureConfig config = LibraryCore.getInstance().getConfig();
        final EventRecorder events = LibraryCore.getInstance().getEventRecorder();

        boolean firstFragment = mMuxer == null;
        if (!firstFragment){
            // The previous fragment's duration runs from its start to this call; for example, a
            // start of 1 000 and a call at 11 000 store 10 000 ms.
            updateVideoInfoItem(uptimeMillis - mFragmentStartTime);
            LibraryCore.getInstance().updateFragmentState(false);
        }

        if (mMuxer == null) {
            mMuxer = new MediaCodecEncoder();
            // A failed prepare does not throw. It sets NoVideoReason.UnsupportedDevice, which
            // makes isPixelOnlyMode true while projection is not granted.
            if (!isPixelOnlyMode() && !mMuxer.prepare(config, mFrameInfo.getRowStride(), mBufferCapacity, mFrameInfo.getPixelStride())) {
                LibraryCore.getInstance().setNoVideoReason(NoVideoReason.UnsupportedDevice);
            }
        } else if (!isPixelOnlyMode()) {
            // The offset-corrected milliseconds are converted to microseconds for the encoder; the
            // reply is scaled back to milliseconds just below.
            long startTimeMs = (uptimeMillis - config.getTimeOffset(TimeUnit.MILLISECONDS)) * 1000;
            uptimeMillis = mMuxer.startNextFragment(startTimeMs);
            uptimeMillis /= 1000; // In milliseconds
        }

        String path = LibraryCore.getInstance().getVideoStore().createFragmentPath(uptimeMillis, config.getSessionId(), true);

        VideoInfoItem videoInfoItem = new VideoInfoItem(uptimeMillis, true, config.getOrientation(), LibraryCore.getInstance().getDiskMemoryLevel());
        // The item is registered under its path before setOutputPath, so updateVideoInfoItem can
        // find it when the fragment ends.
        mVideoInfo.put(path, videoInfoItem);

        // The stored pixel stride follows the current frames, so it reflects the format the
        // fragments are encoded in.
        if (mVideoInfo.getPixelStride() != mFrameInfo.getPixelStride()) {
            mVideoInfo.setPixelStride(mFrameInfo.getPixelStride());
        }

        setOutputPath(path);
        events.onFragmentStarted(path, uptimeMillis, firstFragment);

        mFragmentStartTime = uptimeMillis;

        mBackgroundHandler.removeCallbacks(mStartNewFragmentRunnable);
        // Runnable is executed 10% later than fragment length
        long executeAfterLength = Math.round((config.getFragmentDuration() * 1000L) * 1.1);
        mBackgroundHandler.postDelayed(mStartNewFragmentRunnable, executeAfterLength);


        return uptimeMillis;
    }

    /**
     * Removes fragments at once only while a restart timestamp is pending; otherwise the flag
     * waits for removeStaleFragments.
     */
    public void setRemoveExistingFragments(boolean removeExistingFragments) {
        mRemoveExistingFragments = removeExistingFragments;

        if (mRemoveExistingFragments && mTimestampOfPotentialAppRestart != 0) {
            final VideoStore videoRepo = LibraryCore.getInstance().getVideoStore();
            Logger2.debug(TAG, "Start to remove existing fragments in current generation " + videoRepo.getGeneration()
                    + "; mTimestampOfPotentialAppRestart: " + mTimestampOfPotentialAppRestart);
            final CaptureConfig config = LibraryCore.getInstance().getConfig();
            // The cut-off passed is one millisecond before the screenshot engine started.
            videoRepo.removeFragments(config.getSessionId(), mTimestampOfPotentialAppRestart - 1, true);
            mTimestampOfPotentialAppRestart = 0;
            mRemoveExistingFragments = false;
        }
    }

    /**
     * Forwards externally supplied pixel frames to mEngine. The device info cache is reset on
     * every call, even when no engine exists or the buffer is null.
     */
    public void sendFrame(ByteBuffer buffer, int rowStride, int pixelStride, int angle, long timestamp) {
        LibraryCore.getInstance().getDeviceInfoProvider().reset();
        if (mEngine != null && buffer != null) {
            mEngine.submitFrame(buffer, rowStride, pixelStride, angle, timestamp);
        }
    }

    /**
     * Texture id 0 is ignored, as is any call made before startEngineV4 created the engine.
     */
    public void sendSurfaceFrame(long textureId, int width, int height, long timestamp, boolean force) {
        if (mEngineV4 != null && textureId != 0) {
            mEngineV4.submitFrame(textureId, width, height, timestamp, force);
        }
    }

    /**
     * Finishes start after the permission activity, or when a granted projection is reused. With
     * justResume true nothing is started and the listener hears false. Returns early when start
     * has not set mVideoInfo.
     */
    @TargetApi(21)
    public void handleActivityResult(int resultCode, Intent data, boolean justResume) {
        if (mVideoInfo == null) {
            Logger2.info(TAG, "handleActivityResult: (mVideoInfo == null)", true);
            return;
        }

        boolean permissionGranted = false;

        if (!justResume) {
            permissionGranted = mediaProjectionHelper.grantProjection(resultCode, data);
            // A refusal is recorded as UserDisabled only when no other no-video reason has been
            // set.
            if (!permissionGranted && LibraryCore.getInstance().getNoVideoReason().isInitial()) {
                LibraryCore.getInstance().setNoVideoReason(NoVideoReason.UserDisabled);
            }

            final InternalVideoMode videoMode = LibraryCore.getInstance().getVideoMode();

            // Unlike start's direct path, this runs before mLock is taken.
            removeStaleFragments(videoMode.hasVideo());

            mLock.lock();
            try {
                if (permissionGranted) {
                    mIsRunning = true;
                    mPermissionGranted = true;
                    // mIsRunning is set before the virtual display starts, so frames reaching
                    // onFrame through the ScreenRecorder built with mEncoderCallback are accepted.
                    mediaProjectionHelper.startVirtualDisplay(mBackgroundHandler);
                } else {
                    // Start whatever is allowed by the video mode.
                    if (videoMode == InternalVideoMode.V1) {
                        startLegacyEngine();
                    } else if (videoMode == InternalVideoMode.UnityOpenGl) {
                        startUnityEngine();
                    } else if (videoMode == InternalVideoMode.V3) {
                        startPixelCopyEngine();
                    } else if (videoMode == InternalVideoMode.V4) {
                        startEngineV4();
                    } else {
                        screenshotEngine.start();
                    }
                }
            } finally {
                mLock.unlock();
            }
        }

        if (mCaptureListener != null) {
            mCaptureListener.onStateChanged(permissionGranted);
        }
    }

    /**
     * Compares the first stored fragment with the coming recording and removes stored fragments
     * when its video flag or orientation differs, or when removal was requested. Only the first
     * entry is checked, an empty store removes nothing, and the request flag is cleared in every
     * case.
     */
    private void removeStaleFragments(boolean capturePermissionRequired) {
        final CaptureConfig config = LibraryCore.getInstance().getConfig();
        final Orientation currentOrientation = config.getOrientation();
        Set<Map.Entry<String, VideoInfoItem>> entrySet = mVideoInfo.getEntries();

        if (entrySet.size() > 0) {
            // The entry set is copied into an array just to take its first element.
            VideoInfoItem firstItem = (VideoInfoItem) entrySet.toArray(new Map.Entry[entrySet.size()])[0].getValue();
            if (firstItem.HasVideo != capturePermissionRequired
                    || !isSameMode(firstItem.Orientation, currentOrientation)
                    || mRemoveExistingFragments) {

                final VideoStore videoRepo = LibraryCore.getInstance().getVideoStore();
                Logger2.debug(TAG, "Start to remove existing fragments in current generation " + videoRepo.getGeneration()
                        + "; mRemoveExistingFragments: " + mRemoveExistingFragments
                        + "; HasVideo differs: " + (firstItem.HasVideo != capturePermissionRequired)
                );
                // The cut-off is one millisecond before now.
                videoRepo.removeFragments(config.getSessionId(), System.currentTimeMillis() - 1, true);
            }
        }

        mRemoveExistingFragments = false;
    }

    /**
     * null and Mixed count as the same in either order; otherwise the values must be identical, so
     * null matches null.
     */
    public static boolean isSameMode(Orientation left, Orientation right) {
        if ((left == null && right == Orientation.Mixed) || (left == Orientation.Mixed && right == null)) {
            return true;
        }

        return left == right;
    }

    /**
     * In pixel-only mode the path is kept here and its folders are created. Otherwise the encoder
     * owns the path and mOutputPath is cleared, so updateVideoInfoItem finds the path through the
     * encoder.
     */
    private void setOutputPath(String path) throws IOException {
        if (isPixelOnlyMode()) {
            mOutputPath = path;
            // A failure to create folders is only logged; the path is kept anyway.
            if (!FileHelper.createFolders(new File(path), true)) {
                Logger2.error(TAG, "Failed to create folders for Media muxer: [" + path + "]", null);
            }
            return;
        }

        mOutputPath = null;
        mMuxer.setOutputPath(path);
    }

    /**
     * Allocates the zero-filled placeholder frame once and returns the same buffer on later calls.
     */
    private ByteBuffer getFrameBuffer(int rowStride) {
        if (mFrameBuffer == null) {
            final CaptureConfig config = LibraryCore.getInstance().getConfig();

            // Example: row stride 4352 and screen height 2400 give 10 444 800 bytes. The size is
            // fixed at the first allocation, and a later stride change does not resize it until
            // stop drops the buffer.
            int frameSize = rowStride * config.getScreenSize().getHeight();
            mFrameBuffer = ByteBuffer.allocateDirect(frameSize);
            // put leaves the position at the end; finishFragment rewinds before encoding.
            mFrameBuffer.put(new byte[frameSize]);
        }

        return mFrameBuffer;
    }

    /**
     * Looks up the privacy regions around timestamp, maps them to frame pixels, merges them and
     * passes them with the frame buffer to VideoUtilities. Returns the spec's coverage, or
     * WholeScreen when that call returns null.
     */
    private CoverageType findChangedRegion(ByteBuffer buffer, int rowStrideInPixels, int bytesPerPixel, long timestamp, int rotationDegrees, CaptureMode screenMode) {
        PrivacyStateStore privacyStore = LibraryCore.getInstance().getPrivacyStateStore();
        // The lookup window runs from 150 ms before the frame to the frame itself; the last
        // argument is true when projection was not granted.
        PrivacySpec privacySpec = privacyStore.getPrivacySpec(timestamp - 150, timestamp, rotationDegrees, !mPermissionGranted);
        // Whole-screen coverage, or a spec with no regions, skips the rectangle work entirely.
        if (privacySpec.coverage == CoverageType.WholeScreen || CollectionUtils.isEmpty(privacySpec.regions)) {
            return privacySpec.coverage;
        }

        mRects.clear();

        for (RectEntry entry : privacySpec.regions) {
            Rect rect = new Rect();
            computeRegionRect(entry, rect, rotationDegrees, screenMode);
            // Regions that start off-screen come back empty from computeRegionRect and are
            // dropped.
            if (!RectUtils.isEmpty(rect)) {
                mRects.add(rect);
            }
        }

        if (mRects.size() > 0) {
            List<Rect> mergedRects = RectUtils.merge(mRects);

            // Example: 3 merged rectangles need 12 ints.
            int rectVertices = mergedRects.size() * VALUES_PER_RECT;
            ensureRectBuffers(rectVertices);

            int idx=0;
            for (Rect rect : mergedRects) {
                mRectsBufferArray[idx++] = rect.left;
                mRectsBufferArray[idx++] = rect.right;
                mRectsBufferArray[idx++] = rect.top;
                mRectsBufferArray[idx++] = rect.bottom;
            }

            // put copies the whole array from index 0. Only the first mergedRects.size() * 4
            // values belong to this frame, and that count is what gets passed along.
            mRectsBuffer.rewind();
            mRectsBuffer.put(mRectsBufferArray);

            // A null result means the whole screen has to be hidden
            if (VideoUtilities.a(buffer, buffer.capacity(), mRectsBuffer, mergedRects.size(), rowStrideInPixels, bytesPerPixel) == null) {
                return CoverageType.WholeScreen;
            }
        }

        return privacySpec.coverage;
    }

    /**
     * Maps a region in display pixels to frame pixels. It clamps the region to the display and to
     * the entry's optional limits, divides by the capture scale ratio, then shifts it by the
     * border size along one axis.
     */
    private void computeRegionRect(RectEntry rectEntry, Rect out, int rotationDegrees, CaptureMode captureMode) {
        Application app = LibraryCore.getInstance().getApplication();
        DeviceInfoProvider deviceInfo = LibraryCore.getInstance().getDeviceInfoProvider();
        DisplayMetrics displayMetrics = deviceInfo.getDisplayMetrics(app);

        // Regions that start outside the screen are left empty
        if (rectEntry.bounds.left > displayMetrics.widthPixels || rectEntry.bounds.top > displayMetrics.heightPixels) {
            out.set(0, 0, 0, 0);
            return;
        }
        float scaleRatio = deviceInfo.getScaleRatio(app, captureMode);
        // regionHeight and regionWidth hold the bottom and right edges. Each is clamped to the
        // display size, and to maxBottom or maxRight when present.
        int regionHeight = Math.min(displayMetrics.heightPixels, rectEntry.bounds.bottom);
        regionHeight = rectEntry.maxBottom == null ? regionHeight : Math.min(regionHeight, rectEntry.maxBottom);

        int regionWidth = Math.min(displayMetrics.widthPixels, rectEntry.bounds.right);
        regionWidth = rectEntry.maxRight == null ? regionWidth : Math.min(regionWidth, rectEntry.maxRight);

        // topOffset, when present, is subtracted from both candidates for the top edge.
        int excludeVerticalNavigationBar = rectEntry.topOffset == null ? 0 : rectEntry.topOffset;

        // minTop can only move the top edge down; minLeft does the same for the left edge unless
        // ignoreMinLeft is set.
        int regionTop = rectEntry.minTop == null
            ? rectEntry.bounds.top - excludeVerticalNavigationBar
            : Math.max(rectEntry.minTop - excludeVerticalNavigationBar, rectEntry.bounds.top - excludeVerticalNavigationBar);

        int regionLeft = rectEntry.minLeft == null
            ? rectEntry.bounds.left
            : (rectEntry.ignoreMinLeft ? rectEntry.bounds.left : Math.max(rectEntry.minLeft, rectEntry.bounds.left));

        // When rotationDegrees equals 2, the border is added to top and bottom; otherwise it is
        // added to left and right, matching where getLastFrame crops the bars. Example for the
        // other branch: scale 2.0, left 100, right 500 and border 40 give left 90 and right 290.
        if (rotationDegrees == 2) {
            int excludeMainStatusBar = deviceInfo.getBorderSize(app, captureMode);
            out.left = Math.round(regionLeft / scaleRatio);
            out.right = Math.round(regionWidth / scaleRatio);
            out.top = Math.round(regionTop / scaleRatio) + excludeMainStatusBar;
            out.bottom = Math.round(regionHeight / scaleRatio) + excludeMainStatusBar;
        } else {
            int excludeMainStatusBar = deviceInfo.getBorderSize(app, captureMode);
            out.left = Math.round(regionLeft / scaleRatio) + excludeMainStatusBar;
            out.right = Math.round(regionWidth / scaleRatio) + excludeMainStatusBar;
            out.top = Math.round(regionTop / scaleRatio);
            out.bottom = Math.round(regionHeight / scaleRatio);
        }
    }

    /**
     * screensRequired counts ints. The buffers are reallocated only when the IntBuffer holds fewer
     * ints than that, and then at twice the need. For example, 12 ints give 48 bytes, so a 96-byte
     * direct buffer in native byte order, viewed as 24 ints, plus a 24-slot array.
     */
    private void ensureRectBuffers(int screensRequired) {
        final int allocatedBytes = screensRequired * Integer.SIZE / Byte.SIZE;

        if (mRectsBuffer == null || mRectsBuffer.capacity() < screensRequired) {
            mRectsBuffer = ByteBuffer.allocateDirect(allocatedBytes * 2)
                .order(ByteOrder.nativeOrder())
                .asIntBuffer();
            mRectsBufferArray = new int[screensRequired * 2];
        }
    }

    /**
     * Writes durationMs into the item of the fragment that is ending. The path comes from the
     * encoder, or from mOutputPath in pixel-only mode. Returns null with a warning when no item
     * matches the path, and silently when there is no path at all.
     */
    private VideoInfoItem updateVideoInfoItem(long durationMs) {
        String path = mMuxer == null ? null : mMuxer.getOutputPath();
        if (path == null) {
            path = mOutputPath;
        }

        if(path != null) {
            VideoInfoItem videoInfoItem = mVideoInfo.get(path);
            if (videoInfoItem != null) {
                videoInfoItem.DurationMs = durationMs;
                mVideoInfo.put(path, videoInfoItem);
                return videoInfoItem;
            }

            Logger2.warn(TAG, "Didn't find VideoInfoItem for path [" + path + "] in updateVideoInfoItem() method. durationMs = " + durationMs);
        }

        return null;
    }

    /**
     * Fallback rollover, posted by startFragment. If no frame opened the next fragment in time, it
     * opens one itself under mLock.
     */
    public final Runnable mStartNewFragmentRunnable = new Runnable() {
        @Override
        public void run() {
            mLock.lock();
            try {
                // Does nothing while a deferred frame is pending or after stop.
                if (!mPrivacyFrameSkipper.isSkipScheduled() && mIsRunning) {
                    long timestamp = System.currentTimeMillis();
                    long nextFragmentStartTime = startFragment(timestamp);

                    if (LibraryCore.getInstance().getDiskMemoryLevel() == DiskMemoryLevel.Normal) {
                        // The encoder's last frame is encoded again at the new start so the
                        // fragment begins with an image; this is skipped when the disk level is
                        // not Normal.
                        mMuxer.encodeFrame(mMuxer.getLastFrameBuffer(), nextFragmentStartTime * 1000);
                        Logger2.debug(TAG, "mStartNewFragmentRunnable executed with timestamp: " + nextFragmentStartTime);
                    }
                }
            } catch (Exception | OutOfMemoryError e) {
                Logger2.error(TAG, "mStartNewFragmentRunnable failed", e);
            } finally {
                mLock.unlock();
            }
        }
    };

    /**
     * Receives every frame from the engines and the projection. Under mLock it rolls fragments
     * over, then encodes the frame, a blank placeholder, a repeated last frame or nothing,
     * depending on mode, disk level, pause state and the skipper.
     */
    public final FrameWriter mEncoderCallback = new FrameWriter() {
        @Override
        @TargetApi(21)
        public void onFrame(ByteBuffer pixels, PlaneStride frameInfo, RecordingState state, long timestamp, boolean force) throws IOException {
            LibraryCore core = LibraryCore.getInstance();
            CaptureConfig config = core.getConfig();

            mLock.lock();
            try {
                // Frames arriving before start or after stop are dropped.
                if (!mIsRunning) {
                    return;
                }

                if (mBufferCapacity == 0 && pixels != null) {
                    mBufferCapacity = pixels.capacity();
                }

                mFrameInfo = frameInfo;

                boolean firstFragment = isFirstFragment();
                // Example: with a fragment start of 1 000 and a duration of 10, a frame at 11 000
                // opens a new fragment, and its timestamp becomes the start returned by
                // startFragment.
                boolean newFragment = firstFragment || timestamp - mFragmentStartTime >= config.getFragmentDuration() * 1000;
                if (newFragment) {
                    timestamp = startFragment(timestamp);
                }

                // The fragment bookkeeping above runs in every mode; encoding below needs video
                // mode and a Normal disk level.
                if (isPixelOnlyMode() || state.diskLevel != DiskMemoryLevel.Normal) {
                    return;
                }

                if (firstFragment && isListedDevice) {
                    return;
                }

                // Two readings are taken: getScreenOrientation feeds the rotation-change check,
                // and getRotation feeds the region mapping.
                int rotationDegrees = core.getDeviceInfoProvider().getScreenOrientation(core.getApplication());
                int rotationDegreesFragment = core.getDeviceInfoProvider().getRotation(core.getApplication());
                boolean rotationChanged = recordVideoMode(rotationDegrees);
                // Within 700 ms of mLastEncodedTime a frame counts as manually paused. Example:
                // mLastEncodedTime 5 000 and a frame at 5 600 give 600 < 700, so a placeholder is
                // encoded.
                boolean stateManuallySet = (timestamp - mLastEncodedTime) < 700;
                // A limited state or a manual pause encodes a blank placeholder and clears the
                // skip state; the pause time is recorded only on the first fragment.
                if (state.limited || stateManuallySet) {
                    mPrivacyFrameSkipper.reset();
                    if (rotationChanged) {
                        mLastEncodedTime = timestamp;
                    }
                    finishFragment(timestamp, stateManuallySet, firstFragment);
                    return;
                }

                // force or a met skip condition ends processing. On the first fragment, or on a
                // new fragment whose encoder has not started, a placeholder is written. On other
                // new fragments the encoder's last frame is repeated, and otherwise nothing is
                // encoded until skippedFrameRunnable writes the deferred frame.
                if (force || mPrivacyFrameSkipper.processFrame(frameInfo, pixels, rotationChanged, timestamp, rotationDegreesFragment, firstFragment, CaptureMode.Video)) {
                    if (firstFragment || (newFragment && !mMuxer.isStarted())) {
                        finishFragment(timestamp, true, firstFragment);
                    } else if (newFragment) {
                        mMuxer.encodeFrame(mMuxer.getLastFrameBuffer(), timestamp * 1000);
                    }
                    return;
                }

                // Privacy regions are applied to the frame; whole-screen coverage replaces the
                // frame with a placeholder.
                CoverageType coverage = findChangedRegion(pixels, frameInfo.getRowStride(), frameInfo.getPixelStride(), timestamp, rotationDegreesFragment, CaptureMode.Video);
                if (coverage == CoverageType.WholeScreen) {
                    mPrivacyFrameSkipper.reset();

                    finishFragment(timestamp, true, firstFragment);
                } else {
                    // Frame-rate limit: onFrame passes newFragment as the third argument, so the
                    // first frame of a new fragment is never held back.
                    if (!mPrivacyFrameSkipper.shouldSkipFrame(timestamp, pixels, newFragment)) {
                        mPrivacyFrameSkipper.reset();
                        writeFrameInternal(timestamp, pixels, frameInfo);
                    }
                }
            } finally {
                mLock.unlock();
            }
        }
    };

    /**
     * Sets hasLastFrame to false and clears the buffer. The cached bitmap stays until start
     * recycles it, but getLastFrame returns null while the buffer is null.
     */
    private void resetFrameState() {
        final ConfigCapture info = LibraryCore.getInstance().getCaptureConfig();
        info.setHasLastFrame(false);

        setLastFrameInfo((PlaneBuffer)null);
    }

    /**
     * The pause time passed on is the given value, which may be null.
     */
    private void setPausedState(boolean isPaused, Long resetTime) {
        synchronized (mStateLock) {
            mIsPaused = isPaused;
        }
        LibraryCore.getInstance().setPauseTime(resetTime);
    }

    /**
     * Encodes the zero-filled placeholder at timestamp and marks the capture paused. The pause
     * time is timestamp only when the third argument is true, and callers pass whether this is the
     * first fragment. The last frame is then cleared, so the blank is not offered by getLastFrame.
     */
    private void finishFragment(long timestamp, boolean paused, boolean sameMode) {
        // Encodes an empty placeholder frame
        setPausedState(paused, sameMode ? timestamp : null);

        // Needs mFrameInfo from an earlier frame to size the buffer on first use.
        ByteBuffer buffer = getFrameBuffer(mFrameInfo.getRowStride());
        buffer.rewind();
        mMuxer.encodeFrame(buffer, timestamp * 1000);
        resetFrameState();
    }

    /**
     * Encodes a real frame at timestamp in microseconds and clears the paused state. It then
     * records the encoder's last frame buffer, with the strides from planeStride, as the frame
     * getLastFrame shows.
     */
    private void writeFrameInternal(long timestamp, ByteBuffer buffer, PlaneStride planeStride)
    {
        setPausedState(false, null);
        mMuxer.encodeFrame(buffer, timestamp * 1000);
        recordFrameInfo(planeStride);
    }

    /**
     * Decides which frames are held back and keeps one deferred frame. In Privacy mode, each frame
     * is stored or marked as a placeholder instead of being encoded while any condition holds;
     * conditions are re-checked 100 ms after each such frame and on lifecycle events, and once
     * none holds, skippedFrameRunnable writes the stored frame. In FramesFrequency mode, frames
     * that come sooner than the frame interval are held back and the first of them is written
     * after that interval.
     */
    public class PrivacyFrameSkipper {
        public final List<Condition> frameStrategies = new ArrayList<>();
        /**
         * Conditions that held at the last evaluation. refreshActiveStrategies prunes the set, and
         * once it is empty the deferred frame is scheduled.
         */
        public final HashSet<Condition> activeStrategies = new HashSet<>();

        /**
         * True when the deferred frame was fully covered, so a blank is written in place of
         * lastFrameCopy.
         */
        public boolean placeholderFrame;
        public ByteBuffer lastFrameCopy;
        /**
         * Time of the deferred frame; skippedFrameRunnable moves it to the fragment start when it
         * has to open a fragment.
         */
        public long lastFrameTime;
        public SkipMode skipMode;
        /**
         * Time of the last frame let through by the rate check or written by skippedFrameRunnable.
         */
        public long lastFrameTimestamp;
        public volatile boolean skipScheduled;
        public volatile boolean skippingActive;
        /**
         * Latest wall-clock target ever scheduled by scheduleSkipCheck; reset does not clear it.
         */
        public long nextSkipRunTime;

        /**
         * Resuming or stopping an activity triggers a re-check on the background thread of the
         * conditions that opt in to lifecycle checks.
         */
        public final AbstractEventSource lifecycleListener = new AbstractEventSource(){
            @Override
            public void onActivityResumed(Activity act) {
                mBackgroundHandler.post(lifecycleEventRunnable);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mBackgroundHandler.post(lifecycleEventRunnable);
            }
        };

        /**
         * Posted 100 ms after each privacy-held frame; each post runs one full re-check.
         */
        public final Runnable checkStrategiesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    refreshActiveStrategies(false);
                } catch (Exception | OutOfMemoryError e) {
                    Logger2.error(TAG, "Failed to check strategies.", e);
                }
            }
        };

        public final Runnable lifecycleEventRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    refreshActiveStrategies(true);
                } catch (Exception | OutOfMemoryError e) {
                    Logger2.error(TAG, "Failed to handle activity lifecycle event.", e);
                }
            }
        };

        /**
         * Writes the deferred frame. It opens a fragment if one is due, then writes a placeholder
         * or lastFrameCopy when the disk level is Normal. Afterwards it clears the schedule flag
         * and, after a privacy skip, adds the End event and cancels pending re-checks.
         * processFrame also calls it directly from onFrame, which works because mLock is
         * reentrant.
         */
        public final Runnable skippedFrameRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mLock.lock();
                    try {
                        if (!mIsRunning) {
                            return;
                        }

                        final CaptureConfig config = LibraryCore.getInstance().getConfig();

                        long timestamp = lastFrameTime;
                        boolean newFragment = isFirstFragment() || timestamp - mFragmentStartTime >= config.getFragmentDuration() * 1000;

                        if (newFragment) {
                            // The deferred frame lands at the start of the new fragment.
                            lastFrameTime = startFragment(lastFrameTime);
                        }

                        if (LibraryCore.getInstance().getDiskMemoryLevel() == DiskMemoryLevel.Normal) {
                            if (placeholderFrame) {
                                finishFragment(lastFrameTime, true, isFirstFragment());
                            } else {
                                writeFrameInternal(lastFrameTime, lastFrameCopy, mFrameInfo);
                                // A written frame counts as a passed frame for the rate check.
                                PrivacyFrameSkipper.this.lastFrameTimestamp = lastFrameTime;
                            }
                            Logger2.debug(TAG, "mEncoderSkippedFrameRunnable executed"
                                + " with timestamp: " + lastFrameTime
                                + "; isPlaceholder: " + placeholderFrame
                            );
                        }
                    } finally {
                        mLock.unlock();
                    }

                    // Cleared outside the lock, even when the disk level blocked the write.
                    skipScheduled = false;
                    if (skipMode == SkipMode.Privacy) {
                        LibraryCore.getInstance().getEventRecorder().addEvent(new SkipFrameEvent(lastFrameTime, SkipFrameEvent.Type.End));

                        mBackgroundHandler.removeCallbacks(checkStrategiesRunnable);
                    }
                    skipMode = null;
                } catch (Exception | OutOfMemoryError e) {
                    Logger2.error(TAG, "mEncoderSkippedFrameRunnable failed", e);
                }
            }
        };

        /**
         * Conditions are evaluated in this order on every frame.
         */
        public PrivacyFrameSkipper() {
            frameStrategies.add(new FirstLaunchCondition());
            frameStrategies.add(new FocusCondition());
            frameStrategies.add(new CloseNotOnlyDialogCondition());
            frameStrategies.add(new ForegroundRecentCondition());
            frameStrategies.add(new CloseDialogCondition());
            frameStrategies.add(new TimedTouchCondition());
            frameStrategies.add(new RecentTapCondition());
            frameStrategies.add(new RecentInteractionCondition());
            frameStrategies.add(new GestureCondition());
        }

        public boolean isSkipScheduled() {
            return skipScheduled;
        }

        /**
         * Rate limit: returns false and records the time when the third argument is true or when
         * at least minLength ms have passed since the last passed frame. Otherwise the frame is
         * held back. Only the first held frame of a run is copied and scheduled; later ones are
         * dropped. Example: with minLength 100 and a last frame at 1 000, a frame at 1 060 is
         * copied, one at 1 080 is dropped, and one at 1 100 passes.
         */
        public boolean shouldSkipFrame(long timestamp, ByteBuffer pixels, boolean rotationChanged) {
            long minLength = FrameRate.getFrameDurationMs(LibraryCore.getInstance().getConfig().getFrameRate(), 100);

            if (rotationChanged || (timestamp - lastFrameTimestamp >= minLength)) {
                lastFrameTimestamp = timestamp;
                return false;
            }

            if (skipMode != SkipMode.FramesFrequency) {
                lastFrameTime = timestamp;
                copyFrame(pixels);
                scheduleSkipCheck(minLength);
                skipMode = SkipMode.FramesFrequency;
            }

            return true;
        }

        /**
         * Evaluates the conditions and returns whether to hold the frame back. For single frames
         * it returns right away. For video it stores the held frame, switches to Privacy mode,
         * logs skip transitions and schedules a re-check.
         */
        public boolean processFrame(PlaneStride planeStride, ByteBuffer pixels, boolean rotationChanged, long timestamp, int rotationDegrees, boolean scrolling, CaptureMode captureMode) {
            PrivacyStateStore privacyStore = LibraryCore.getInstance().getPrivacyStateStore();

            boolean skipFrame = updateStrategies(privacyStore, rotationChanged, scrolling, captureMode);
            if (captureMode == CaptureMode.SingleFrame) {
                return skipFrame;
            }
            if (skipFrame) {
                // A pending rate-limited frame is written now, before the privacy copy overwrites
                // lastFrameCopy.
                if (skipMode == SkipMode.FramesFrequency) {
                    if (skipScheduled) {
                        mBackgroundHandler.removeCallbacks(skippedFrameRunnable);
                        skippedFrameRunnable.run();
                    }
                }
                handlePrivacyFrame(planeStride, pixels, timestamp, rotationDegrees);
                skipMode = SkipMode.Privacy;
            }

            // Start and End events are added only when skippingActive changes.
            if (skippingActive != skipFrame) {
                SkipFrameEvent.Type type = skipFrame ? SkipFrameEvent.Type.Start : SkipFrameEvent.Type.End;
                LibraryCore.getInstance().getEventRecorder().addEvent(new SkipFrameEvent(timestamp, type));
            }

            if (skipFrame) {
                // Re-check the conditions in 100 ms
                mBackgroundHandler.removeCallbacks(checkStrategiesRunnable);
                mBackgroundHandler.postDelayed(checkStrategiesRunnable, 100);
            }
            skippingActive = skipFrame;

            return skipFrame;
        }

        /**
         * Cancels any scheduled deferred write and re-check, forgets the met conditions, and
         * closes an open skip interval with an End event. lastFrameCopy and nextSkipRunTime are
         * left as they are.
         */
        public void reset() {
            if (skipScheduled) {
                mBackgroundHandler.removeCallbacks(skippedFrameRunnable);
                mBackgroundHandler.removeCallbacks(checkStrategiesRunnable);
                skipScheduled = false;
            }
            activeStrategies.clear();
            if (skippingActive) {
                skippingActive = false;
                LibraryCore.getInstance().getEventRecorder().addEvent(new SkipFrameEvent(System.currentTimeMillis(), SkipFrameEvent.Type.End));
            }
            skipMode = null;
        }

        /**
         * Every condition is evaluated even after one holds, so the active set matches exactly the
         * ones that held. For single frames FocusCondition is not evaluated and stays in the set
         * as it was.
         */
        private boolean updateStrategies(PrivacyStateStore privacyStore, boolean rotationChanged, boolean scrolling, CaptureMode captureMode) {
            boolean skip = false;
            for (Condition strategyForSkippingFrame : frameStrategies) {
                if (captureMode == CaptureMode.SingleFrame && strategyForSkippingFrame instanceof FocusCondition) {
                    // Not applied to single frames
                    continue;
                }

                if (strategyForSkippingFrame.isMet(privacyStore, LibraryCore.getInstance().getViewStateTracker(), scrolling, rotationChanged)) {
                    activeStrategies.add(strategyForSkippingFrame);
                    skip = true;
                } else {
                    activeStrategies.remove(strategyForSkippingFrame);
                }
            }

            return skip;
        }

        /**
         * Records the frame time, then keeps either a placeholder mark, when coverage is
         * whole-screen, or a copy of the pixels after findChangedRegion has processed them.
         */
        @TargetApi(19)
        private void handlePrivacyFrame(PlaneStride frameInfo, ByteBuffer pixels, long timestamp, int rotationDegrees) {
            lastFrameTime = timestamp;
            CoverageType coverage = findChangedRegion(pixels, frameInfo.getRowStride(), frameInfo.getPixelStride(), timestamp, rotationDegrees, CaptureMode.Video);
            if (coverage == CoverageType.WholeScreen) {
                placeholderFrame = true;
                return;
            }

            copyFrame(pixels);
        }

        /**
         * The copy buffer is sized once from the first frame it copies, so later frames must not
         * exceed that capacity or put throws BufferOverflowException. Both buffers are rewound so
         * the copy starts at byte 0.
         */
        private void copyFrame(ByteBuffer pixels) {
            placeholderFrame = false;

            if (lastFrameCopy == null) {
                lastFrameCopy = ByteBuffer.allocateDirect(pixels.capacity());
            }

            pixels.rewind();
            lastFrameCopy.rewind();

            lastFrameCopy.put(pixels);
        }

        /**
         * Reschedules only when the new target is later than the last one. Example: a run was set
         * for 1 100; a call at 1 050 with 100 targets 1 150, so the run is moved; a target at or
         * before 1 100 changes nothing.
         */
        private void scheduleSkipCheck(long minLength) {
            long candidate = System.currentTimeMillis() + minLength;

            if (candidate > nextSkipRunTime) {
                nextSkipRunTime = candidate;
                mBackgroundHandler.removeCallbacks(skippedFrameRunnable);
                mBackgroundHandler.postDelayed(skippedFrameRunnable, minLength);
                skipScheduled = true;
            }
        }

        /**
         * Re-evaluates the active conditions and drops the ones that no longer hold. When the set
         * is already empty it does nothing, so no new deferred write is scheduled from here.
         */
        private void refreshActiveStrategies(boolean forceUpdate) {
            if (activeStrategies.isEmpty()) {
                return;
            }

            LibraryCore core = LibraryCore.getInstance();

            Iterator<Condition> iterator = activeStrategies.iterator();
            while(iterator.hasNext()) {
                Condition strategy = iterator.next();
                // Lifecycle-triggered checks re-evaluate only the conditions that opt in; the
                // others stay active.
                if (forceUpdate && !strategy.checkOnLifecycleEvent()) {
                    continue;
                }

                if (!strategy.isMet(core.getPrivacyStateStore(), core.getViewStateTracker(), false, false)) {
                    iterator.remove();
                }
            }

            // No active condition left: schedule the skipped frame
            if (activeStrategies.isEmpty()) {
                // The deferred frame follows 100 ms later, unless a later run is already
                // scheduled.
                scheduleSkipCheck(100);
            }
        }
    }

    /**
     * FramesFrequency marks a rate-limit hold and Privacy a condition-driven hold; null means no
     * hold is in progress.
     */
    public enum SkipMode {
        FramesFrequency,
        Privacy
    }

    private boolean isPixelOnlyMode() {
        // In this mode frames are not passed to the video encoder
        return mPermissionGranted ? LibraryCore.getInstance().getNoVideoReason().getVideoRecordingType() != InternalVideoMode.V2
            : LibraryCore.getInstance().getNoVideoReason() == NoVideoReason.UnsupportedDevice;
    }

    /**
     * Marks the encoder's last frame buffer as the frame getLastFrame shows, tagged with the
     * current rotation and flagged as a video frame rather than a single frame.
     */
    private void recordFrameInfo(PlaneStride frameInfo) {
        final LibraryCore core = LibraryCore.getInstance();
        int rotationDegrees = core.getDeviceInfoProvider().getRotation(core.getApplication());

        setLastFrameInfo(new PlaneBuffer(mMuxer.getLastFrameBuffer(), frameInfo));
        final ConfigCapture info = core.getCaptureConfig();
        info.setHasLastFrame(true);
        info.setLastFrameRotation(rotationDegrees);
        info.setSingleFrame(false);
    }

    private void setLastFrameInfo(PlaneBuffer value) {
        synchronized (mLastFrameInfoLock) {
            mLastFrameBuffer = value;
        }
    }

    /**
     * Stores the new value and reports a change only when a previous value exists: -1 to 1 gives
     * false, 1 to 3 gives true, and 3 to 3 gives false.
     */
    private boolean recordVideoMode(int toValue) {
        int from = mLastVideoMode;
        mLastVideoMode = toValue;
        return from != -1 && from != toValue;
    }

}
