/*
 * Keeps a Google Cloud Messaging registration id for the app and reports it to the server through
 * DevicesApi. register reads the stored id, which counts as missing when it was saved under a
 * different app version, and writes it back. Only when the id is empty does it start a background
 * task. That task asks GCM for a new id, posts it with device details and, once the post succeeds,
 * stores it again with the current version code. The id lives in the regId field and in a private
 * preference file shared by the read and write methods.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.DeviceInfo;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.api.DevicesApi;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GCMController {

    public static final String TAG = GCMController.class.getSimpleName();

    private static Object sLock = new Object();
    private static GCMController sInstance;
    /**
     * Last id read from preferences or returned by GCM; storeRegistrationId writes whatever it
     * holds, including an empty string.
     */
    private String regId;
    private GoogleCloudMessaging gcm;
    private final Context context;

    public GCMController(Context context) {
        this.context = context;
    }

        /* PUBLIC API */

    public synchronized static GCMController createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GCMController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static GCMController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Must call GCMHelper.createInstance first");
            }
            return sInstance;
        }
    }

    public void register(Session session) {
        // Empty when nothing was stored or when the stored version differs from the running one.
        regId = getRegistrationId();
        // Runs before the check, so an empty id is written with the current version code until the
        // background task replaces it.
        storeRegistrationId();

        if (regId.isEmpty()) {
            Log.i(TAG, "Registering for GCM");
            registerInBackground(session);
        } else {
            Log.i(TAG, "Using existing registration");
        }

    }

    /**
     * Returns the stored id, or an empty string when none is stored or when it was stored under
     * another version code; an id saved under version 12 and read by version 13 gives an empty
     * string, which forces a new registration.
     */
    public String getRegistrationId() {
        Log.v(TAG, "getRegistrationId()");

        final SharedPreferences prefs = context.getSharedPreferences("com.evvinex.caredroid.carecore.prefsgcm", Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "No stored registration.");
        } else {
            // The Integer.MIN_VALUE default never equals the fallback 0 or a real version code, so
            // an id stored without a version is treated as stale.
            final int registeredVersion = prefs.getInt("app_version", Integer.MIN_VALUE);
            int currentVersion = 0;
            try {
                // If the package lookup fails, the current version stays 0.
                currentVersion = PlatformUtils.getVersionCode(context);
            } catch (PackageManager.NameNotFoundException e) {
                // Keep the default version
            }
            if (registeredVersion != currentVersion) {
                registrationId = "";
            }
        }
        return registrationId;
    }

    /* IMPLEMENTATION */

    /**
     * Registers the application with GCM servers asynchronously.
     *
     * Stores the registration ID and app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground(Session session) {
        // GCM registration blocks, so it runs on an AsyncTask background thread; register returns
        // before the id arrives, and errors are only logged.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    gcm = GoogleCloudMessaging.getInstance(context);
                    if (gcm != null) {
                        regId = gcm.register("YOUR_GCM_SENDER_ID");
                        Log.i(TAG, "Registration ID received");
                        // The new id is stored locally only after the device post succeeds.
                        updateRegistrationOnEvviNex(session);
                    } else {
                        Log.i(TAG, "Google cloud messaging instance isn't valid");
                    }
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed: " + e);
                }
                return null;
            }
        };
        task.execute(null, null, null);
    }

    /**
     * Stores the registration ID and app versionCode in the application's
     * {@code SharedPreferences}.
     */
    private void storeRegistrationId() {
        // Passes the id to CareDroidBugReport each time it is stored.
        CareDroidBugReport.setGcmRegistrationId(regId);

        SharedPreferences.Editor editor = context.getSharedPreferences("com.evvinex.caredroid.carecore.prefsgcm", Context.MODE_PRIVATE).edit();
        editor.putString("registration_id", regId);
        try {
            editor.putInt("app_version", PlatformUtils.getVersionCode(context));
        } catch (PackageManager.NameNotFoundException e) {
            // The stored version is left unchanged
        }
        // commit writes synchronously, so the id and version are on disk when this returns.
        editor.commit();

        Log.i(TAG, "Stored registration ID.");
    }

    private void updateRegistrationOnEvviNex(Session session) {

        // Describes this device by package name, model, platform, GCM token and vendor id.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.appId = context.getPackageName();
        deviceInfo.name = Build.MODEL;
        deviceInfo.platform = "android";
        deviceInfo.token = regId;
        deviceInfo.vendorId = generateVendorId();

        try {
            DevicesApi service = new DevicesApi();

            service.postDevice(session, deviceInfo);
            // Reached only when postDevice throws nothing; a failed post leaves the empty id
            // stored earlier, so the next register call tries again.
            storeRegistrationId();
        } catch (Exception e) {
            Log.e(TAG, "Failed to register device: " + e);
        }

    }

    private String generateVendorId() {
        // The secure ANDROID_ID setting serves as the vendor id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

}
