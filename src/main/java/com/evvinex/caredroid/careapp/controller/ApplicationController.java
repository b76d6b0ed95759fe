/*
 * Records the app's install and upgrade history in a private preferences file, and counts started
 * activities to tell when the app moves between foreground and background. createInstance builds
 * the single instance once from the application context; getInstance throws until then. The
 * constructor compares the stored version code with the running one and fires onInstall or
 * onUpdate on the callback. onActivityStart and onActivityStop must be called in pairs from every
 * activity, so that the shared counter reaches 1 and 0 exactly at the transitions.
 */
package com.evvinex.caredroid.careapp.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

/**
 * Class in charge of controlling the life cycle of the application and keeping track of information about it and its
 * dynamic behavior.
 * <p/>
 * <br/>
 * This class is not meant to be instantiate directly but rather through the {@link #createInstance(android.content.Context,
 * com.evvinex.caredroid.careapp.controller.ApplicationController.Callback)} method.
 * <p/>
 * <br/>
 * In order to use it, call {@link #getInstance()} in any Activity.
 */
public class ApplicationController {

    private static final String TAG = ApplicationController.class.getSimpleName();

    private static final String KEY_APP_INFOS_CURRENT_VERSION = Authorities.createKeyConst(ApplicationController.class.getSimpleName(), "currentVersion");
    public static final String KEY_APP_INFOS_SIGNED_UP_WITH_VERSION = Authorities.createKeyConst(TAG, "signedUpWithVersion");
    private static final String KEY_APP_INFOS_PREVIOUS_VERSION = Authorities.createKeyConst(TAG, "previousVersion");
    private static final String APP_INFOS = CareDroidAuthorities.createPrefsConst("app_infos");
    private static final String KEY_APP_INFOS_AARP_MIGRATION_DISMISS_COUNT = Authorities.createKeyConst(TAG, "aarpMigrationDismissCount");
    private static final String KEY_APP_INFOS_AARP_MIGRATION_SHOW_PROMPT = Authorities.createKeyConst(TAG, "aarpMigrationShowPrompt");
    private static final String KEY_APP_INFOS_UNSUPPORTED_REMINDER = Authorities.createKeyConst(TAG, "unsupportedReminder");

    private final static Object sLock = new Object();
    private static ApplicationController sInstance;

    /** The preferences for this class */
    public final SharedPreferences mPrefs;
    /** The listener for application events */
    private Callback mCallback = Fallback.INSTANCE;

    private int mActivityCounter = 0;

    /**
     * Creates a new instance.
     *
     * @param context  The context to use for this controller. Must be the {@link android.app.Application} context.
     * @param callback The callback to use for this instance.
     * @see #getInstance()
     */
    private ApplicationController(Context context, Callback callback) {
        // Every key below lives in this one private file, so presence checks on it tell a fresh
        // install from a later launch.
        mPrefs = context.getSharedPreferences(APP_INFOS, Context.MODE_PRIVATE);
        mCallback = callback;

        final SharedPreferences.Editor editor = mPrefs.edit();
        // An absent current-version key means nothing was ever written, so this launch is treated
        // as a fresh install. The callbacks here run before editor.apply() at the end, so they
        // cannot yet read the new values from mPrefs.
        if (!isPrefExists(KEY_APP_INFOS_CURRENT_VERSION)) {
            final int currentVersion = PlatformUtils.getVersionCodeSilently(context);
            editor.putInt(KEY_APP_INFOS_CURRENT_VERSION, currentVersion);
            mCallback.onInstall();
        } else {
            // The -1 default guards a stored value that cannot be read. For example, stored 41 and
            // running 42 stores 42 as current, stores 41 as previous and calls onUpdate(41, 42).
            // An equal or lower running version changes nothing.
            final int previousVersion = mPrefs.getInt(KEY_APP_INFOS_CURRENT_VERSION, -1);
            final int currentVersion = PlatformUtils.getVersionCodeSilently(context);
            if (previousVersion != -1 && previousVersion < currentVersion) {
                editor.putInt(KEY_APP_INFOS_CURRENT_VERSION, currentVersion);
                editor.putInt(KEY_APP_INFOS_PREVIOUS_VERSION, previousVersion);
                mCallback.onUpdate(previousVersion, currentVersion);
            }
        }

        // The 0 is seeded only when the key is absent, so a version stored later by
        // setSignedUpWithVersion is never reset here.
        if (!isPrefExists(KEY_APP_INFOS_SIGNED_UP_WITH_VERSION)) {
            editor.putInt(KEY_APP_INFOS_SIGNED_UP_WITH_VERSION, 0);
        }

        // All edits from the constructor are written together and asynchronously.
        editor.apply();
    }

    public static synchronized ApplicationController createInstance(Context context, Callback callback) {
        if (sInstance == null) {
            // The application context keeps no activity alive. Once an instance exists, later
            // calls return it and ignore their context and callback.
            sInstance = new ApplicationController(context.getApplicationContext(), callback);
        }
        return sInstance;
    }

    public static ApplicationController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Application controller instance invalid");
            }
            return sInstance;
        }
    }

    private boolean isPrefExists(String key) {
        synchronized (sLock) {
            return mPrefs.contains(key);
        }
    }

    /**
     * With activity A starting, then B starting, then A stopping, the counter goes 1, 2, 1.
     * onAppForegrounded fires only on the first step, and onAppBackgrounded fires only when B
     * stops and the count reaches 0.
     */
    public void onActivityStart(Activity activity) {
        synchronized (sLock) {
            mActivityCounter += 1;
            if (mActivityCounter == 1) {
                mCallback.onAppForegrounded(activity);
            }
        }
    }

    public void onActivityStop(Activity activity) {
        synchronized (sLock) {
            mActivityCounter -= 1;
            if (mActivityCounter == 0) {
                mCallback.onAppBackgrounded(activity);
            }
        }
    }

    public boolean isBackgrounded() {
        synchronized (sLock) {
            return mActivityCounter == 0;
        }
    }

    public boolean isForegrounded() {
        synchronized (sLock) {
            return mActivityCounter > 0;
        }
    }

    public void setSignedUpWithVersion(int version) {
        synchronized (sLock) {
            // commit() writes synchronously, unlike the apply() in the constructor, so the value
            // is on disk when this returns.
            mPrefs.edit().putInt(KEY_APP_INFOS_SIGNED_UP_WITH_VERSION, version).commit();
        }
    }

    /**
     * onInstall and onUpdate are called from the constructor. The foreground and background calls
     * are made while sLock is held.
     */
    public static interface Callback {

        public void onInstall();

        public void onUpdate(int previousVersion, int newVersion);

        public void onAppForegrounded(Activity activity);

        public void onAppBackgrounded(Activity activity);

    }

    /** Just some safety check */
    private static class Fallback implements Callback {

        /**
         * Shared no-op callback that stands as mCallback until the constructor assigns the given
         * one; only onUpdate does anything, and that is log a warning.
         */
        private static final Fallback INSTANCE = new Fallback();

        @Override
        public void onInstall() {

        }

        @Override
        public void onUpdate(int previousVersion, int newVersion) {
            Log.w(TAG, "Fallback onUpdate()");
        }

        @Override
        public void onAppForegrounded(Activity activity) {

        }

        @Override
        public void onAppBackgrounded(Activity activity) {

        }
    }

}
