package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.evvinex.caredroid.Authorities;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Class in charge of tracking and storing metrics.
 */
public class MetricsController {

    /*
    | CONSTANTS.
    |------------------------------------------------------------------
    */

    private static final String TAG = MetricsController.class.getSimpleName();

    /**
     * Public keys so callers pass them to start, stop and getMeasurement.
     */
    public static final String KEY_APP_LAUNCH = Authorities.createKeyConst(MetricsController.class.getSimpleName(), "appLaunch");

        public static final String KEY_APP_LAUNCH_WAIT_TIME = Authorities.createKeyConst(TAG, "appLaunchWaitTime");

    public static final String KEY_SIGN_IN = Authorities.createKeyConst(TAG, "signIn");

    /*
    | VARIABLES.
    |------------------------------------------------------------------
    */

    private static final Object sLock = new Object();

    private static MetricsController sInstance;

    /**
     * The constructor assigns this map again; the context is unused.
     */
    private Map<String, Long> mMeasurements = new HashMap<>();
    private Map<String, Long> mTimers = new HashMap<>();

    /*
    | CONSTRUCTORS.
    |------------------------------------------------------------------
    */

    /**
     * Creates a new instance.
     *
     * @param context The context to use
     */
    private MetricsController(Context context) {
        mMeasurements = new HashMap<>();
    }

    /*
    | METHODS.
    |------------------------------------------------------------------
    */

    /**
     * <li><b>Will</b> create a new instance when called for the first time.
     * <li>Further calls don't do anything if the instance has already been created.
     * <li>Returns immediately if the instance is already created.
     *
     * @param context The context to use for the instance
     * @see #getInstance()
     */
    public static void createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new MetricsController(context);
            }
            return;
        }
    }

    /**
     * <li><b>Won't</b> create a new instance; throws if {@link #createInstance(android.content.Context)} hasn't been
     * called before.
     *
     * @return The already created instance {@link #createInstance(android.content.Context)}
     * @see #createInstance(android.content.Context)
     */
    public static MetricsController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Call createInstance() first");
            }
            return sInstance;
        }
    }

    /*
    | MEASUREMENTS.
    |------------------------------------------------------------------
    */

    public long getMeasurement(String key) {
        synchronized (sLock) {
            final Long measurement = mMeasurements.get(key);
            // -1 means no finished measurement, either never stopped or cleared by start.
            return measurement != null ? measurement : -1;
        }
    }

    public boolean hasMeasurement(String key) {
        synchronized (sLock) {
            return mMeasurements.containsKey(key);
        }
    }

    /*
    | TIMERS.
    |------------------------------------------------------------------
    */

    public boolean isStarted(String key) {
        synchronized (sLock) {
            return mTimers.containsKey(key);
        }
    }

    public void start(String key) {
        synchronized (sLock) {
            // Restarting drops the previous result so hasMeasurement stays false until stop.
            mMeasurements.remove(key);
            mTimers.put(key, System.nanoTime());
        }
    }

    public long stop(String key) {
        synchronized (sLock) {
            long elapsedTimeMs = -1;
            // Stopping a timer that was never started returns -1 and records nothing. The
            // reentrant call under sLock is fine because Java monitors are reentrant.
            if (isStarted(key)) {
                final long startTimeNs = mTimers.get(key);
                // nanoTime is monotonic, so wall-clock changes don't skew the result. Example:
                // 2,500,000 ns converts to 2 ms; conversion truncates.
                final long elapsedTimeNs = System.nanoTime() - startTimeNs;
                elapsedTimeMs = TimeUnit.MILLISECONDS.convert(elapsedTimeNs, TimeUnit.NANOSECONDS);

                mMeasurements.put(key, elapsedTimeMs);
                mTimers.remove(key);
            }

            return elapsedTimeMs;
        }
    }

}
