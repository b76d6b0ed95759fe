package com.evvinex.caredroid.careapp.ui.modules;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * This class enables a standard way to manage settings for each module.
 * Each module can have its own settings class and its own preferences file
 */
public class ModuleLocalSettings {

    /**
     * Each module's file name is this prefix plus its own name, so two modules with one name share
     * a file.
     */
    public final static String MODULE_PREFS_PREFIX = "com.evvinex.caredroid.carecore.prefs.";
    /**
     * Guards sCallbacks, which is a plain set and not thread-safe by itself.
     */
    public static final Object sLock = new Object();

    public final Context mContext;
    public final SharedPreferences mPreferences;
    /**
     * Weakly held, so a listener not strongly referenced elsewhere is silently dropped; callers
     * must keep their own reference.
     */
    public static final Set<Callback> sCallbacks = Collections.newSetFromMap(new WeakHashMap<Callback, Boolean>());

    public static interface Callback {
        void onModuleLocalSettingsChanged(String key);
    }

    /**
     * The file is private to the app and opened once per instance.
     */
    public ModuleLocalSettings(Context context, String settingsFileName) {
        String fileName = MODULE_PREFS_PREFIX + settingsFileName;
        mContext = context;
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void clear() {
        // Writes use apply, so changes are asynchronous and a read right after sees the in-memory
        // value only.
        mPreferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public SharedPreferences.Editor edit() {
        return mPreferences.edit();
    }

    public Map<String, ?> getAll() {
        return mPreferences.getAll();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public Context getContext() {
        return mContext;
    }

    public float getFloat(String key) {
        return getFloat(key, 0.0f);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public long getLong(String key) {
        return getLong(key, 0l);
    }

    public String getString(String key) {
        // Returns null, not an empty string, when the key is absent.
        return mPreferences.getString(key, null);
    }

    public Set<String> getStringSet(String key) {
        return mPreferences.getStringSet(key, null);
    }

    /**
     * Notify each callback about the change
     *
     * @param key
     */
    public void notifyChanges(String key) {
        synchronized (sLock) {
            for (Callback callback : sCallbacks) {
                if (callback != null) {
                    callback.onModuleLocalSettingsChanged(key);
                }
            }
        }
    }

    /**
     * Setters do not call notifyChanges; callers must notify themselves.
     */
    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public void putStringSet(String key, Set<String> values) {
        mPreferences.edit().putStringSet(key, values).apply();
    }

    public void registerCallback(Callback callback) {
        synchronized (sLock) {
            sCallbacks.add(callback);
        }
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void unregisterCallback(Callback callback) {
        synchronized (sLock) {
            sCallbacks.remove(callback);
        }
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public float getFloat(String key, float defaultValue) {
        return mPreferences.getFloat(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return mPreferences.getLong(key, defaultValue);
    }

    /**
     * Return if old version expansion include a version feature
     *
     * @param oldsExpansionVersion the version
     * @param expansionVersion     the version when feature is included
     */
    public boolean includesFeature(int oldsExpansionVersion, int expansionVersion) {
        // Inclusive check: version 5 includes a feature added in 5.
        return oldsExpansionVersion >= expansionVersion;
    }

    /**
     * Return if a certain version is equal a version feature
     *
     * @param oldsExpansionVersion the version
     * @param expansionVersion     the version feature
     */
    public boolean introducesFeature(int oldsExpansionVersion, int expansionVersion) {
        return oldsExpansionVersion == expansionVersion;
    }

    /**
     * Return if certain version is less than a version feature
     *
     * @param oldsExpansionVersion the version
     * @param expansionVersion the version feature
     */
    public boolean priorToFeature(int oldsExpansionVersion, int expansionVersion) {
        return oldsExpansionVersion < expansionVersion;
    }

    /**
     * Return if version is going to update to include a new feature version
     *
     * @param oldVersion           the old version
     * @param newVersion           the new updated version
     * @param expansionVersion the version feature
     */
    public boolean isUpdatingToIncludeNewFeature(int oldVersion, int newVersion, int expansionVersion) {
        // True only when crossing the threshold, e.g. old 3, new 5, feature 4 gives true; old 4,
        // new 5 gives false.
        return priorToFeature(oldVersion, expansionVersion) && includesFeature(newVersion, expansionVersion);
    }

    /**
     * Updates the settings from one version to another; does nothing by default
     * @param oldVersion old version
     * @param newVersion new version
     */
    public void update(int oldVersion, int newVersion) {
    }
}
