/*
 * Answers whether the device has a connected active network and broadcasts that state on the app's
 * event bus. Connectivity is asked of the system ConnectivityManager on every call and is never
 * cached. update() posts a NetworkStatusChangeEvent with true or false. The constructor calls it
 * once, so subscribers get a status as soon as the instance is created.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;

public class NetworkController {

    private static NetworkController sInstance;
    private static final Object sLock = new Object();

    private final Context mContext;

    private NetworkController(Context context) {
        mContext = context;
        // Posting here announces the starting connectivity state at creation time.
        update();
    }

    public static synchronized NetworkController createInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept, so no activity is held by this long-lived instance.
            sInstance = new NetworkController(context.getApplicationContext());
        }
        return sInstance;
    }

    public static NetworkController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Network controller instance invalid");
            }
            return sInstance;
        }
    }

    private NetworkInfo getNetworkInfo() {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager yields null, which the callers treat as offline.
        return connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
    }

    public boolean isOffline() {
        return !isOnline();
    }

    public boolean isOnline() {
        synchronized (sLock) {
            final NetworkInfo networkInfo = getNetworkInfo();
            // Having an active network is not enough; it must also report itself connected.
            return networkInfo != null && networkInfo.isConnected();
        }
    }

    public void update() {
        synchronized (sLock) {
            final NetworkInfo networkInfo = getNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // An event is posted on every call, even when the state has not changed since the
                // last one.
                EventProvider.BUS.post(NetworkStatusChangeEvent.build(true));
            } else {
                EventProvider.BUS.post(NetworkStatusChangeEvent.build(false));
            }
        }
    }

}
