/*
 * Fetches server options through OptionsApi and keeps the notification snooze interval in its own
 * preferences file. Both network calls first ask NetworkController whether the device is online,
 * so NetworkController.createInstance must have run before them, or getInstance throws
 * IllegalStateException. Offline calls and API failures are swallowed. refreshOptions discards the
 * result, while fetchOptions returns it or null. update then stores the snooze interval from an
 * Options object.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.Options;
import com.evvinex.caredroid.careapp.service.api.OptionsApi;

public class OptionsController {

    private static final String TAG = OptionsController.class.getSimpleName();

    private static final Object sLock = new Object();
    private static OptionsController sInstance;

    /** The preferences for the options. */
    private static final String OPTIONS_PREFS = CareDroidAuthorities.createPrefsConst("options");
    public static final String PREFS_NOTIFICATION_SNOOZE_INTERVAL = Authorities.createKeyConst(TAG, "notificationSnoozeInterval");
    public static final String PREFS_EXPERIMENTS_INITIALIZED = Authorities.createKeyConst(TAG, "experimentsInitialized");

    public final SharedPreferences mPrefs;

    private OptionsController(Context context) {
        mPrefs = context.getSharedPreferences(OPTIONS_PREFS, Context.MODE_PRIVATE);
    }


    public static OptionsController createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new OptionsController(context);
            }
            return sInstance;
        }
    }

    public static OptionsController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Call createInstance() first");
            }
            return sInstance;
        }
    }

    public void refreshOptions() {
        if (NetworkController.getInstance().isOnline()) {
            try {
                // The result is discarded and any exception is ignored, so the caller learns
                // neither success nor failure.
                OptionsApi.get(null, null, true);
            } catch (final Exception exc) {
                // Nothing to do
            }
        }
    }

    /**
     * Returns null when offline or when the API call throws. Every exception is caught inside, so
     * the declared throws never comes from the API call itself.
     */
    public Options fetchOptions() throws Exception {
        Options options = null;
        if (NetworkController.getInstance().isOnline()) {
            try {
                options = OptionsApi.get(null, null, false);
            } catch (Exception exc) {
                // Nothing to do
            }
        }
        return options;
    }

    public void update(Options options) {
        // A null Options leaves the stored interval unchanged. Otherwise the value is written
        // asynchronously with apply().
        if (options != null) {

            mPrefs.edit()
                    .putInt(PREFS_NOTIFICATION_SNOOZE_INTERVAL, options.mNotificationSnoozeInterval)
                    .apply();
        }
    }
}
