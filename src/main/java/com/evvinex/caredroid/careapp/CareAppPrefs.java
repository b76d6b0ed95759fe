/*
 * Keeps one process-wide instance around a private SharedPreferences file that holds debug, scan,
 * camera focus and barcode decoding settings. getInstance creates the instance lazily under a
 * shared lock and fills in a default for each key that is still missing. peekInstance only returns
 * whatever instance exists, possibly null. Reads go through typed getters that fall back to 0 or
 * false, writes go through getEditor, and resetPrefs wipes the file and restores the defaults.
 * Other classes, such as the scan quality checks, read values here at call time, so getInstance
 * must run before any caller of peekInstance.
 */
package com.evvinex.caredroid.careapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.CareDroidAuthorities;

/**
 * Manages {@link CareAppPrefs#prefsName} shared preferences file.
 * 
 */
public class CareAppPrefs {

    /**
     * Every read and write in this class goes to this one file name, built by
     * CareDroidAuthorities.createPrefsConst.
     */
    private static final String prefsName = CareDroidAuthorities.createPrefsConst("debug_app_params");
    
    /**
     * Guards creation and lookup of the singleton and each typed read, so all threads see a single
     * instance.
     */
    private static final Object lock = new Object();
    
    // ================================================================================================================
    // STATIC
    // ================================================================================================================
    
    // ----------------------------------------------------------------------------------------------------------------
    // Debug
    // ----------------------------------------------------------------------------------------------------------------
    
    public static final String DEBUG_FRAGMENTS = "DEBUG_FRAGMENTS"; 
    
    // ----------------------------------------------------------------------------------------------------------------
    // Scan
    // ----------------------------------------------------------------------------------------------------------------
    
    public static final String SCAN_SHARPNESS_GRADE_THRESHOLD = "SCAN_SHARPNESS_GRADE_THRESHOLD";
    
    /**
     * Stored values are keyed by this exact string, misspelling included; changing it would leave
     * values already saved under the old key unread.
     */
    public static final String SCAN_LUMNINANCE_GRADE_THRESHOLD = "SCAN_LUMNINANCE_GRADE_THRESHOLD";
    
    public static final String AUTO_FOCUS = "AUTO_FOCUS";
    
    public static final String AUTO_FOCUS_INTERVAL_MS = "AUTO_FOCUS_INTERVAL_MS";

    public static final String ENABLE_CONTINUOUS_FOCUS = "ENABLE_CONTINUOUS_FOCUS";
    
    public static final String ENABLE_METERING = "ENABLE_METERING";

    public static final String ENABLE_FOCUS_AREA = "ENABLE_FOCUS_AREA";
    
    public static final String ENABLE_EXPOSURE = "ENABLE_EXPOSURE";

    public static final String METERING_AREA_PER_1000 = "METERING_AREA_PER_1000";
    
    // ----------------------------------------------------------------------------------------------------------------
    // Barcode
    // ----------------------------------------------------------------------------------------------------------------
    
    public static final String ENABLE_BARCODE_DECODER = "ENABLE_BARCODE_DECODER";
    
    public static final String ENABLE_DECODE_1D_PRODUCT = "ENABLE_DECODE_1D_PRODUCT";
    
    public static final String DECODE_1D_INDUSTRIAL = "DECODE_1D_INDUSTRIAL";
    
    public static final String DECODE_QR = "DECODE_QR";
    
    public static final String DECODE_DATA_MATRIX = "DECODE_DATA_MATRIX";

    public static final String DECODE_AZTEC_KEY = "DECODE_AZTEC_KEY";

    public static final String DECODE_PDF417 = "DECODE_PDF417";

    // ================================================================================================================
    // ATTRIBUTES
    // ================================================================================================================
    
    private SharedPreferences prefs;
    
    /**
     * Null until getInstance first runs. Once set, it is never replaced, so a Context passed to
     * any later getInstance call is ignored.
     */
    private static CareAppPrefs sCareAppPrefs = null;
    
    // ================================================================================================================
    // CONSTRUCTORS
    // ================================================================================================================
    
    private CareAppPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Runs on every construction, so a key with no stored value gets its default while keys
        // already stored keep theirs.
        applyDefaults(prefs);
    }
    
    // ================================================================================================================
    // STATIC
    // ================================================================================================================
    
    /**
     * Retrieve an instance of CareAppPrefs for the given context.
     *
     * @param context cannot be null
     */
    public static CareAppPrefs getInstance(Context context) {
        // The null check and the creation share one lock, so two threads racing here still build
        // only one instance.
        synchronized (lock) {
            if (sCareAppPrefs == null) {
                sCareAppPrefs = new CareAppPrefs(context);
            }
        }
        // Read outside the lock, but the reference was assigned inside it and is never cleared, so
        // after a successful construction it is non-null.
        return sCareAppPrefs;
    }

    /**
     * Never creates an instance: returns null if getInstance has not run yet, which callers such
     * as ImageQuality must avoid.
     */
    public static CareAppPrefs peekInstance() {
        synchronized (lock) {
            return sCareAppPrefs;
        }
    }
    
    /**
     * Writes only keys that contains reports as missing, so values changed through getEditor
     * survive restarts and re-runs.
     */
    private static void applyDefaults(SharedPreferences prefs) {
        // One editor batches every missing default into a single apply at the end.
        SharedPreferences.Editor editor = prefs.edit();
        
        // ------------------------------------------------------------------------------------------------------------
        // Debug
        // ------------------------------------------------------------------------------------------------------------
        
        if (!prefs.contains(DEBUG_FRAGMENTS)) {
            editor.putBoolean(DEBUG_FRAGMENTS, false);
        }
        
        // ------------------------------------------------------------------------------------------------------------
        // Scan
        // ------------------------------------------------------------------------------------------------------------
        
        if (!prefs.contains(SCAN_SHARPNESS_GRADE_THRESHOLD)) {
            // A sharpness grade at or below 17 counts as out of focus (see
            // ImageQuality.isOutOfFocus).
            editor.putInt(SCAN_SHARPNESS_GRADE_THRESHOLD, 17);
        }
        if (!prefs.contains(SCAN_LUMNINANCE_GRADE_THRESHOLD)) {
            // A luminance grade at or below 4 counts as too dark.
            editor.putInt(SCAN_LUMNINANCE_GRADE_THRESHOLD, 4);
        }

        if (!prefs.contains(AUTO_FOCUS)) {
            editor.putBoolean(AUTO_FOCUS, true);
        }
        if (!prefs.contains(AUTO_FOCUS_INTERVAL_MS)) {
            // The interval is in milliseconds, so 3500 means 3.5 seconds.
            editor.putInt(AUTO_FOCUS_INTERVAL_MS, 3500);
        }
        if (!prefs.contains(ENABLE_CONTINUOUS_FOCUS)) {
            editor.putBoolean(ENABLE_CONTINUOUS_FOCUS, false);
        }
        
        if (!prefs.contains(ENABLE_METERING)) {
            editor.putBoolean(ENABLE_METERING, false);
        }
        if (!prefs.contains(ENABLE_FOCUS_AREA)) {
            editor.putBoolean(ENABLE_FOCUS_AREA, false);
        }
        if (!prefs.contains(METERING_AREA_PER_1000)) {
            editor.putInt(METERING_AREA_PER_1000, 50);
        }

        if (!prefs.contains(ENABLE_EXPOSURE)) {
            editor.putBoolean(ENABLE_EXPOSURE, false);
        }
        
        // ------------------------------------------------------------------------------------------------------------
        // Barcode
        // ------------------------------------------------------------------------------------------------------------
        
        if (!prefs.contains(ENABLE_BARCODE_DECODER)) {
            editor.putBoolean(ENABLE_BARCODE_DECODER, false);
        }
        
        if (!prefs.contains(ENABLE_DECODE_1D_PRODUCT)) {
            editor.putBoolean(ENABLE_DECODE_1D_PRODUCT, true);
        }
        if (!prefs.contains(DECODE_1D_INDUSTRIAL)) {
            editor.putBoolean(DECODE_1D_INDUSTRIAL, true);
        }
        if (!prefs.contains(DECODE_QR)) {
            editor.putBoolean(DECODE_QR, true);
        }
        if (!prefs.contains(DECODE_DATA_MATRIX)) {
            editor.putBoolean(DECODE_DATA_MATRIX, true);
        }
        if (!prefs.contains(DECODE_AZTEC_KEY)) {
            editor.putBoolean(DECODE_AZTEC_KEY, false);
        }
        if (!prefs.contains(DECODE_PDF417)) {
            editor.putBoolean(DECODE_PDF417, false);
        }

        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getInt right after construction already sees these defaults.
        editor.apply();
    }

    // ================================================================================================================
    // GETTER/SETTER
    // ================================================================================================================

    public final SharedPreferences.Editor getEditor() {
        // Each call returns a new editor, and its changes take effect only once the caller calls
        // apply or commit on it.
        synchronized (lock) {
            return prefs.edit();
        }
    }

    /**
     * Maps to {@link SharedPreferences#getInt(String, int)} with a default value of 0.
     *
     * @param key cannot be null
     * @return the value associated to #key@
     */
    public final int getInt(String key) {
        // An absent key reads as 0, so a grade threshold that was never set would fail only grades
        // of 0 or below. SharedPreferences throws ClassCastException if the key holds a non-int
        // value.
        synchronized (lock) {
            return prefs.getInt(key, 0);
        }
    }

    /**
     * Maps to {@link SharedPreferences#getBoolean(String, boolean)} with a default value of {@code false}.
     *
     * @param key cannot be null
     * @return the value associated to #key
     */
    public final boolean getBoolean(String key) {
        // An absent key reads as false. Calling this on a key stored as an int throws
        // ClassCastException.
        synchronized (lock) {
            return prefs.getBoolean(key, false);
        }
    }

    /**
     * Removes all saved preferences and reset them to their default value.
     */
    public final void resetPrefs() {
        // The clear is applied first, and apply empties the in-memory map at once, so
        // applyDefaults then sees every key as missing and writes all defaults again.
        prefs.edit().clear().apply();
        // Re-apply defaults now
        applyDefaults(prefs);
    }

}
