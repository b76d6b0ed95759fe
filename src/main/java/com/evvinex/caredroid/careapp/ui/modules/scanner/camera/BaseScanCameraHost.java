package com.evvinex.caredroid.careapp.ui.modules.scanner.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.jalvibex.library.Jalvibex;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.ui.CameraServiceEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScanLog;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerConstants;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.CameraView;
import com.evvinex.caredroid.careapp.ui.modules.scanner.camera.pods.com.commonsware.cwac.camera.SimpleCameraHost;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.AmbientLightEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.FocusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.ShakeEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.events.StatusEvent;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanSessionManager;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncTaskCompat;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * Helpful base class for a camera host.
 *
 */
public abstract class BaseScanCameraHost extends SimpleCameraHost implements SensorEventListener {

    // =============================================================================================
    // Constants
    // =============================================================================================

    /** Logging tag */
    public static final String TAG = BaseScanCameraHost.class.getSimpleName();

    /** Lock guarding auto focus state */
    public static final Object sAutoFocusLock = new Object();

    // =============================================================================================
    // Sensors
    // =============================================================================================

    /** Lock guarding sensor event handling */
    public static final Object sSensorsLock = new Object();

    /** Focus mode calling auto focus */
    public static final Collection<String> FOCUS_MODES_CALLING_AF;

    /** Force threshold*/
    public static final int FORCE_THRESHOLD = 200;
    /** Time threshold */
    public static final int TIME_THRESHOLD = 100;
    /** Shake timeout */
    public static final int SHAKE_TIMEOUT = 500;
    /** Shake duration */
    public static final int SHAKE_DURATION = 1000;
    /** Shake count */
    public static final int SHAKE_COUNT = 2;

    // =============================================================================================
    // Runtime
    // =============================================================================================

    // Application context
    public Context mContext;

    /** Focus interval. */
    public long mFocusInterval;

    /** Flag to manually auto focus. */
    public boolean mManualAutoFocus;

    /** Flag set while a focus is in progress. */
    public boolean mFocusing;

    /** Asynchronous task. */
    public AsyncTaskCompat<?, ?, ?> mOutstandingTask;

    /** Reference to owner view. */
    public WeakReference<CameraView> mCameraViewWeakRef;

    // Camera display metrics
    public final DisplayMetrics mMetrics;

    // Device sensors
    public SensorManager mSensorManager;
    public Sensor mLightSensor;
    public Sensor mAccelerometerSensor;

    // Shake detector value
    public float mLastX = -1.0f;
    public float mLastY = -1.0f;
    public float mLastZ = -1.0f;
    public long mLastShake, mLastForce, mLastTime;
    public int mShakeCount = 0;

    // Session state
    public ScanSessionManager mScanSessionManager;

    // =============================================================================================
    // Camera and picture configuration
    // =============================================================================================

    // Camera UI parameters for camera
    public final CameraUiParameters mCameraUiParameters;

    // Camera picture size values
    public final Rect mCameraRect, mScreenRect, mPictureSize;

    // Camera parameters.
    public Camera.Parameters mParameters;

    // Map for zero-copy buffers
    public Map<byte[], ByteBuffer> mByteBufferMapping = new HashMap<byte[], ByteBuffer>();

    // Buffer for capturing a preview frame
    public byte[] mHeapPreviewBuffer;

    // Preview frame format and buffer size
    public int mPreviewFormat;
    public int mPreviewBufferSize;

    // ==============================================================================
    // Constructors
    // ==============================================================================

    /**
     * Camera UI rectangles configured by the implementations.
     */
    public static final class CameraUiParameters {
        // Camera Ui parameters
        public final Rect mPictureSizeUiRect, mPreviewFrameRect, mLandscapeCropFramingRect, mPortraitCropFramingRect, mPreviewFrameUiRect;

        /**
         * Constructor of {@link CameraUiParameters}.
         */
        public CameraUiParameters() {
            mPictureSizeUiRect = new Rect();
            mPreviewFrameRect = new Rect();
            mLandscapeCropFramingRect = new Rect();
            mPortraitCropFramingRect = new Rect();
            mPreviewFrameUiRect = new Rect();
        }
    }

    /**
     * Constructor of {@link BaseScanCameraHost}.
     *
     * @param context context.
     * @param scanSessionManager session
     */
    public BaseScanCameraHost(final Context context, final ScanSessionManager scanSessionManager) {
        super(context);
        mContext = context.getApplicationContext();
        mScanSessionManager = scanSessionManager;
        mMetrics = UiUtils.getRealDisplayMetrics(mContext);
        // Delay between auto focus requests, in milliseconds
        mFocusInterval = 3500L;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mCameraRect = new Rect();
        mScreenRect = new Rect(0, 0, mMetrics.widthPixels, mMetrics.heightPixels);
        mPictureSize = new Rect();
        mCameraUiParameters = new CameraUiParameters();
        startDeviceSensors();
    }

    // ==============================================================================
    // Tasks
    // ==============================================================================

    /**
     * Asynchronous task that wait to execute auto focus.
     */
    public final class AutoFocusTask extends AsyncTaskCompat<Object, Object, Object> {
        /**
         * Runs on a pool thread, so startAutoFocus is reached off the main thread; it takes
         * sAutoFocusLock itself, so the callback and this task never focus at the same time.
         */
        @Override
        public Object doInBackground(final Object... params) {
            // Sleeps for the whole focus interval (3500 ms by default) before asking again; a
            // cancel(true) from cancelAutoFocusTask interrupts this wait.
            PlatformUtils.sleepQuietly(mFocusInterval);
            // The view is held weakly, so it may already be collected or cleared by stopAutoFocus;
            // then nothing is focused and the cycle ends here.
            if (mCameraViewWeakRef.get() != null) {
                startAutoFocus(mCameraViewWeakRef.get());
            }
            return null;
        }
    }

    /**
     * Schedule a new auto focus after the focus interval.
     */
    private void autoFocusAgainLater() {
        // Only one pending task exists at a time: a second request while one is outstanding is
        // dropped, so focus requests never pile up.
        synchronized (sAutoFocusLock) {
            if (mOutstandingTask == null) {
                AutoFocusTask task = new AutoFocusTask();
                try {
                    // If the pool refuses the task, mOutstandingTask stays null, so a later call
                    // can try again.
                    task.executeOnExecutor(AsyncTaskCompat.THREAD_POOL_EXECUTOR_2);
                    mOutstandingTask = task;
                } catch (RejectedExecutionException e) {
                    ScanLog.w("Could not request auto focus", e);
                }
            }
        }
    }

    /**
     * Cancel auto focus task.
     */
    private void cancelAutoFocusTask() {
        synchronized (sAutoFocusLock) {
            if (mOutstandingTask != null) {
                // A finished task is not cancelled, but the reference is still dropped so a new
                // task can be scheduled.
                if (mOutstandingTask.getStatus() != AsyncTaskCompat.Status.FINISHED) {
                    mOutstandingTask.cancel(true);
                }
                mOutstandingTask = null;
            }
        }
    }

    // =============================================================================================
    // Parent callback
    // =============================================================================================

    @Override
    public void autoFocusAvailable() {
        ScanLog.v("autoFocusAvailable()");
        String focusMode = mParameters.getFocusMode();
        // With continuous focus enabled this starts false, and only the auto and macro focus modes
        // turn manual focusing back on.
        mManualAutoFocus = !ScannerConstants.ENABLE_CONTINUOUS_FOCUS;
        if (ScannerConstants.AUTO_FOCUS && FOCUS_MODES_CALLING_AF.contains(focusMode)) {
            mManualAutoFocus = true;
        }
        // Post status (end of initialization)
        EventProvider.BUS.post(StatusEvent.ready(this));
    }

    /**
     * Posts the same shutdown status as a failure, so listeners treat a camera without auto focus
     * as not usable.
     */
    @Override
    public void autoFocusUnavailable() {
        ScanLog.v("autoFocusAvailable()");
        // Post shutdown status
        EventProvider.BUS.post(StatusEvent.shutdown(this));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAutoFocus(final boolean success, final Camera camera) {
        // Post focus event
        EventProvider.BUS.post(FocusEvent.isFocused(success));
        // Re-schedule auto focus (if continuous focus is not enabled)
        if (mManualAutoFocus) {
            // The flag is cleared before the next request is scheduled; otherwise startAutoFocus
            // would see a focus still running and skip it.
            mFocusing = false;
            autoFocusAgainLater();
        }
    }

    /**
     * Start auto focus.
     *
     * @param view view fragment holding camera
     */
    public void startAutoFocus(final CameraView view) {
        synchronized (sAutoFocusLock) {
            if (mManualAutoFocus) {
                // The view is stored so the background task can focus it later without keeping it
                // alive.
                mCameraViewWeakRef = new WeakReference<CameraView>(view);
                // Clears the reference to the task that called this, so the next onAutoFocus can
                // schedule a fresh one.
                mOutstandingTask = null;
                // Skips the request while a focus is running; the flag is reset by onAutoFocus,
                // stopAutoFocus or the failure path below.
                if (!mFocusing) {
                    mFocusing = true;
                    try {
                        if (mCameraViewWeakRef.get() != null) {
                            mCameraViewWeakRef.get().autoFocus();
                        }
                    } catch (RuntimeException e) {
                        // When autoFocus throws, mFocusing is reset, so the task rescheduled
                        // below can focus again.
                        ScanLog.w("Unexpected exception while focusing", e);
                        mFocusing = false;
                        autoFocusAgainLater();
                    }
                }
            }
        }
    }

    /**
     * Stop auto focus.
     */
    public void stopAutoFocus(final CameraView view) {
        synchronized (sAutoFocusLock) {
            // Does nothing before the first startAutoFocus, because the weak reference only exists
            // after that call.
            if (mManualAutoFocus && mCameraViewWeakRef != null) {
                // Clearing the reference first makes a pending task find no view even if it wakes
                // up before the cancel takes effect.
                mCameraViewWeakRef.clear();
                mFocusing = false;
                cancelAutoFocusTask();
                if (view != null) {
                    try {
                        view.cancelAutoFocus();
                    } catch (RuntimeException e) {
                        ScanLog.w("Unexpected exception while cancelling mFocusing", e);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraFail(final CameraHost.FailureReason reason) {
        ScanLog.e("onCameraFail()");
        super.onCameraFail(reason);
        // UNKNOWN is reported as a busy camera; other reasons not listed here post no event at
        // all.
        if (reason == CameraHost.FailureReason.UNKNOWN) {
            EventProvider.BUS.post(CameraServiceEvent.cameraBusy(new Exception("Error to initialize camera. Busy")));
        } else if (reason == CameraHost.FailureReason.NO_CAMERAS_REPORTED) {
            EventProvider.BUS.post(CameraServiceEvent.cameraNotAvailable());
        } else if (reason == CameraHost.FailureReason.START_PREVIEW_FAILED) {
            EventProvider.BUS.post(CameraServiceEvent.cameraStartPreviewFailed(null));
        }
    }

    // =============================================================================================
    // Health of camera
    // =============================================================================================

    @Override
    public void onSensorChanged(final SensorEvent sensorEvent) {
        synchronized (sSensorsLock) {
            // Both sensors report to this same listener, so the event is matched against each
            // registered sensor.
            if (sensorEvent.sensor == mAccelerometerSensor) {
                long now = System.currentTimeMillis();
                // If there are too much time since the last "positive" event, then re-initialize
                // the shake counter!
                if ((now - mLastForce) > SHAKE_TIMEOUT) {
                    mShakeCount = 0;
                }
                // Samples less than TIME_THRESHOLD (100 ms) after the last one are ignored, which
                // also keeps diff from being zero.
                if ((now - mLastTime) > TIME_THRESHOLD) {
                    long diff = now - mLastTime;
                    // Change of the summed axes per millisecond, times 10000. For example, a
                    // change of 3 over 150 ms gives 3 / 150 * 10000 = 200, which is not above
                    // FORCE_THRESHOLD.
                    float speed = Math.abs(sensorEvent.values[0] + sensorEvent.values[1] + sensorEvent.values[2] - mLastX - mLastY - mLastZ) / diff * 10000;
                    if (speed > FORCE_THRESHOLD) {
                        // Require several strong movements and debounce successive shake events
                        if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION)) {
                            mLastShake = now;
                            mShakeCount = 0;
                            EventProvider.BUS.post(ShakeEvent.shakeEvent(speed));
                        }
                        mLastForce = now;
                    } else {
                        EventProvider.BUS.post(ShakeEvent.notShaking(speed));
                    }
                    // The stored values are only updated on samples that are processed, so the
                    // next speed is measured over at least 100 ms.
                    mLastTime = now;
                    mLastX = sensorEvent.values[0];
                    mLastY = sensorEvent.values[1];
                    mLastZ = sensorEvent.values[2];
                }
            } else if (sensorEvent.sensor == mLightSensor) {
                EventProvider.BUS.post(AmbientLightEvent.ambientLightChanged(sensorEvent.values[0]));
            }
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    // =============================================================================================
    // Camera action
    // =============================================================================================

    @Override
    public boolean useFrontFacingCamera() {
        return false;
    }

    @Override
    public boolean useSingleShotMode() {
        return false;
    }

    @Override
    public boolean scanSavedImage() {
        return false;
    }

    @Override
    public boolean mirrorFFC() {
        return false;
    }

    /**
     * Stops focusing before the sensors are unregistered; calling destroy before any focus was
     * started only stops the sensors.
     */
    public void destroy() {
        if (mCameraViewWeakRef != null && mCameraViewWeakRef.get() != null) {
            stopAutoFocus(mCameraViewWeakRef.get());
        }
        System.gc();
        stopDeviceSensors();
    }

    // =============================================================================================
    // Utils
    // =============================================================================================

    /**
     * Start sensor.
     */
    private void startDeviceSensors() {
        // Either sensor may be missing on a device; a null sensor is not registered, so its events
        // never arrive.
        mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (mLightSensor != null) {
            mSensorManager.registerListener(this, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mAccelerometerSensor != null) {
            // The accelerometer uses the faster game rate so shakes are sampled often enough for
            // the 100 ms threshold.
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Stop sensors.
     */
    private void stopDeviceSensors() {
        // Both the light sensor and the accelerometer are unregistered here.
        if (mLightSensor != null) {
            mSensorManager.unregisterListener(this, mLightSensor);
            mLightSensor = null;
        }
        if (mAccelerometerSensor != null) {
            mSensorManager.unregisterListener(this, mAccelerometerSensor);
            mAccelerometerSensor = null;
        }
    }

    // =============================================================================================
    // Buffers
    // =============================================================================================

    /**
     * Return direct byte buffer.
     *
     * @return array of bytes.
     */
    public byte[] getAndLinkDirectByteBuffer() {
        // The size is only known after adjustPreviewParameters has run, so it stays zero until the
        // ready status is posted.
        if (mPreviewBufferSize <= 0) {
            throw new IllegalStateException("Preview buffer size is invalid; the initialization is probably in progress (wait for the StatusEvent)");
        }
        final ByteBuffer buffer = ByteBuffer.allocateDirect(mPreviewBufferSize);
        byte[] array = buffer.array();
        // The array is mapped to its buffer so a preview frame received as byte[] can be traced
        // back to its ByteBuffer.
        mByteBufferMapping.put(array, buffer);
        return array;
    }

    // =============================================================================================
    // Getter
    // =============================================================================================

    /**
     * @return the context
     */
    public Context getContext() {
        return this.mContext;
    }

    /**
     * @return the preview frame rect
     */
    public Rect getPreviewFrameRect() {
        return this.mCameraUiParameters.mPreviewFrameRect;
    }

    /**
     * @return the ui preview frame rect
     */
    public Rect getPreviewFrameUiRect() {
        return this.mCameraUiParameters.mPreviewFrameUiRect;
    }

    /**
     * @return the preview picture size
     */
    public Rect getPictureSize() {
        return this.mPictureSize;
    }

    /**
     * @return the portrait crop framing rect
     */
    public Rect getPortraitCropPictureRect() {
        return this.mCameraUiParameters.mPortraitCropFramingRect;
    }

    /**
     * @return the landscape crop framing rect
     */
    public Rect getLandscapeCropPictureRect() {
        return this.mCameraUiParameters.mLandscapeCropFramingRect;
    }

    /**
     * @return the preview rect
     */
    public Rect getPreviewSize() {
        return this.mCameraRect;
    }

    /**
     * @return the scan session manager
     */
    public ScanSessionManager getScanSessionManager() {
        return this.mScanSessionManager;
    }

    /**
     * @return the autoFocus
     */
    public long getAutoFocusInterval() {
        return this.mFocusInterval;
    }

    /**
     * @return the view angle x
     */
    public float getViewAngleX() {
        return mParameters.getHorizontalViewAngle();
    }

    /**
     * @return the view angle y
     */
    public float getViewAngleY() {
        return mParameters.getVerticalViewAngle();
    }

    /**
     * @return the byte buffer mapping
     */
    public Map<byte[], ByteBuffer> getByteBufferMapping() {
        return mByteBufferMapping;
    }

    /**
     * @return the screen rect
     */
    public Rect getScreenRect() {
        return this.mScreenRect;
    }

    /**
     * @return the camera rect
     */
    public Rect getCameraRect() {
        return this.mCameraRect;
    }

    /**
     * @return the camera parameters
     */
    public Camera.Parameters getParameters() {
        return this.mParameters;
    }

    /**
     * Getter of {@link BaseScanCameraHost#mHeapPreviewBuffer}.
     */
    public byte[] getHeapPreviewBuffer() {
        // Created once on first use with the current size; a later change of the preview size does
        // not resize it.
        if (mHeapPreviewBuffer == null) {
            mHeapPreviewBuffer = new byte[mPreviewBufferSize];
        }
        return mHeapPreviewBuffer;
    }

    /**
     * Getter of {@link BaseScanCameraHost#mPreviewBufferSize}.
     */
    public int getPreviewBufferSize() {
        return mPreviewBufferSize;
    }

    /**
     * Getter of {@link BaseScanCameraHost#mPreviewFormat}.
     */
    public int getPreviewFormat() {
        return mPreviewFormat;
    }

    // =============================================================================================
    // Parameters
    // =============================================================================================

    @Override
    public Camera.Parameters adjustPreviewParameters(final Camera.Parameters parameters) {
        // The original parameters are saved as a flattened string so they can be restored if the
        // camera rejects the adjusted ones.
        String saveParamsAndroid = null;
        if (parameters != null) {
            saveParamsAndroid = parameters.flatten();
        }
        // Compute the best preview size
        ScanCameraHostUtils.computeBestPreviewSizeValue(parameters, mScreenRect, mCameraRect);
        // A device profile that forces a size always wins over both the computed size and the
        // subclass override.
        CZDeviceProfile deviceProfile = CZDeviceProfile.getInstance(mContext);
        if (deviceProfile != null && deviceProfile.isForcedPreviewSize()) {
            // Use custom parameters for definite size
            mCameraRect.set(0, 0, deviceProfile.getForcedPreviewWidth(), deviceProfile.getForcedPreviewHeight());
        } else {
            // Check if the camera host need to override it
            Rect userCameraRect = new Rect(mCameraRect);
            if (overrideRecommendedPreviewSize(parameters, userCameraRect)) {
                mCameraRect.set(userCameraRect);
            }
        }
        // The preview size is applied whatever its source, so mCameraRect always matches what is
        // asked of the camera.
        parameters.setPreviewSize(mCameraRect.width(), mCameraRect.height());
        // Compute the best picture size
        if (deviceProfile != null && deviceProfile.isForcedPictureSize()) {
            // Use custom parameters for definite size picture
            mPictureSize.set(0, 0, deviceProfile.getForcedPictureWidth(), deviceProfile.getForcedPictureHeight());
        } else {
            // Picks a picture size compared against 1600 x 1600.
            ScanCameraHostUtils.computeBestPictureSizeVsSize(parameters, 1600, 1600, mPictureSize);
        }
        // Update camera view parameters before of full camera parameters
        ajustCameraUiParameters(mCameraUiParameters);
        try {
            // Check desired parameters and check them
            setDesiredCameraParameters(parameters, false);
            // Ajust parameters for implementation
            ajustCameraParameters(parameters);
            // Adjust the basic parameters from super-class
            mParameters = super.adjustPreviewParameters(parameters);
        } catch (final RuntimeException e) {
            ScanLog.w("Camera rejected parameters. Setting only minimal safe-mode parameters");
            ScanLog.w("Resetting to saved camera params: " + saveParamsAndroid);

            // With null parameters there is nothing to restore, so mParameters stays unset and the
            // report below runs.
            if (saveParamsAndroid != null) {
                try {
                    parameters.unflatten(saveParamsAndroid);
                    setDesiredCameraParameters(parameters, true);
                    mParameters = super.adjustPreviewParameters(parameters);
                } catch (final RuntimeException ex) {
                    CareDroidBugReport.addCrashExtraData("device_info", ScanCameraHostUtils.collectStats(parameters));
                    CareDroidBugReport.report("Camera rejected even safe-mode parameters! No configuration", ex);
                    // The device info is removed from the report after sending, so it is not
                    // attached to later reports.
                    Jalvibex.clearAttribute("device_info");
                }
            }
        }
        if (mParameters == null) {
            ScanLog.d(ScanCameraHostUtils.collectStats(mParameters));
            CareDroidBugReport.addCrashExtraData("device_info", ScanCameraHostUtils.collectStats(parameters));
            CareDroidBugReport.report(new Exception("No camera configuration at all!"));
            Jalvibex.clearAttribute("device_info");
        } else {
            // Preview frames in NV21 format
            mPreviewFormat = android.graphics.ImageFormat.NV21;
            mParameters.setPreviewFormat(mPreviewFormat);

            // Compute the preview buffer size
            float bytes = (float) ImageFormat.getBitsPerPixel(mPreviewFormat) / 8f;
            mPreviewBufferSize = (int) (mCameraRect.width() * mCameraRect.height() * bytes);
        }
        return mParameters;
    }

    /**
     * Setter of desired parameters.
     *
     * @param parameters parameters
     * @param safeMode mode of parameters
     */
    public static void setDesiredCameraParameters(final Camera.Parameters parameters, final boolean safeMode) {
        if (!safeMode) {
            Rect area = new Rect(-50, -50, 50, 50);
        }
    }

    /**
     * Ajust ui camera parameters.
     * @param parameters parameters parameters for ui
     */
    public abstract void ajustCameraUiParameters(final CameraUiParameters parameters);

    /**
     * Ajust camera parameters.
     * @param parameters parameters
     */
    public abstract void ajustCameraParameters(final Camera.Parameters parameters);

    /**
     * Check if the preview size has to be overrided based on the user camera rect.
     *
     * @param parameters the camera parameters
     * @param userCameraRect the user camera size
     * @return true if the caller needs to override the parameters, false otherwise
     */
    public abstract boolean overrideRecommendedPreviewSize(final Camera.Parameters parameters, final Rect userCameraRect);

    // =============================================================================================
    // Constants
    // =============================================================================================

    static {
        // Auto and macro modes need explicit autoFocus calls, which is what turns on manual
        // focusing in autoFocusAvailable.
        FOCUS_MODES_CALLING_AF = new ArrayList<String>(2);
        FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_MACRO);
    }
}
