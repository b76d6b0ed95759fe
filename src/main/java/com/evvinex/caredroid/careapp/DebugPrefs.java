/*
 * Process-wide holder of a private SharedPreferences file for debug flags. create must run before
 * get, because get only returns the stored instance and gives null until then. Construction opens
 * the file and writes defaults for any missing keys. The typed getters and getEditor go through
 * the same lock that guards the singleton, and they fall back to false or 0 for absent keys.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

public class DebugPrefs {

    // ------------------------------------------------------------------------------------------
    // ---> Constants
    // ------------------------------------------------------------------------------------------

    public static final String PREFS_FILE_NAME = CareDroidAuthorities.createPrefsConst("debug_app_params");

    // ------------------------------------------------------------------------------------------
    // ---> Variables
    // ------------------------------------------------------------------------------------------

    public final static Object        sLock    = new Object();
    /**
     * Set once by create and never cleared, and guarded by sLock.
     */
    public static       DebugPrefs    sInstance = null;

    public              SharedPreferences mPrefs;

    // ------------------------------------------------------------------------------------------
    // ---> Constructor
    // ------------------------------------------------------------------------------------------

    /**
     * Create a new access to the prefs.
     */
    public DebugPrefs(Context context) {
        super();
        mPrefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // Defaults are written at once, so the keys handled by initDefault hold values even on
        // first launch.
        initDefault(mPrefs);
    }

    // ------------------------------------------------------------------------------------------
    // ---> Singleton
    // ------------------------------------------------------------------------------------------

    /**
     * Create the singleton. You must first call this method before get().
     */
    public static DebugPrefs create(final Context context) {
        synchronized (sLock) {
            // Later calls return the first instance and ignore their context argument.
            if (sInstance == null)
                sInstance = new DebugPrefs(context);
            return sInstance;
        }
    }

    /**
     * Call {@link #create(Context)} before using get() method.
     */
    public static DebugPrefs get() {
        synchronized (sLock) {
            return sInstance;
        }
    }

    // ------------------------------------------------------------------------------------------
    // ---> Methods
    // ------------------------------------------------------------------------------------------

    private static final String PREF_DEBUG_FRAGMENTS = "DEBUG_FRAGMENTS";

    private static final String PREF_SMART_LOCK      = "SMART_LOCK_HINT";

    private static final String PREF_MEDICATION_MANAGER_EXPERIMENT = "MEDICATION_MANAGER_EXPERIMENT";

    /**
     * Time difference between current time & elapsed time.
     */
    private static final String PREF_CURRENT_VS_ELAPSED ="TIME_CURRENT_VS_ELAPSED";

    /**
     * Only missing keys are written, so stored values survive. For example, an existing
     * SMART_LOCK_HINT of false stays false instead of being reset to true.
     */
    public static void initDefault(SharedPreferences prefs) {
        final SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains(PREF_DEBUG_FRAGMENTS)) {
            editor.putBoolean(PREF_DEBUG_FRAGMENTS, false);
        }

        if (!prefs.contains(PREF_SMART_LOCK)) {
            editor.putBoolean(PREF_SMART_LOCK, true);
        }

        if (!prefs.contains(PREF_MEDICATION_MANAGER_EXPERIMENT)) {
            editor.putBoolean(PREF_MEDICATION_MANAGER_EXPERIMENT, true);
        }

        if (!prefs.contains(PREF_CURRENT_VS_ELAPSED)) {
            editor.putLong(PREF_CURRENT_VS_ELAPSED, 0L);
        }

        // All missing defaults are saved in one asynchronous batch; when no key is missing the
        // editor is empty and nothing changes.
        editor.apply();
    }

    public boolean getBoolean(String key) {
        synchronized (sLock) {
            // Keys never written read as false, but keys covered by initDefault already hold their
            // defaults, so MEDICATION_MANAGER_EXPERIMENT reads true on first use.
            return mPrefs.getBoolean(key, false);
        }
    }

    public int getInt(String key) {
        synchronized (sLock) {
            // Unknown keys give 0. TIME_CURRENT_VS_ELAPSED is stored as a long and must be read
            // with getLong, since SharedPreferences throws ClassCastException when the stored type
            // differs.
            return mPrefs.getInt(key, 0);
        }
    }

    public long getLong(String key) {
        synchronized (sLock) {
            return mPrefs.getLong(key, 0);
        }
    }


    public SharedPreferences.Editor getEditor() {
        synchronized (sLock) {
            // The returned editor is used outside the lock, and the caller must call apply or
            // commit for its changes to be stored.
            return mPrefs.edit();
        }
    }

}
