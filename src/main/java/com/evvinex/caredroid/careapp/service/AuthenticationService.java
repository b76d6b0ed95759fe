package com.evvinex.caredroid.careapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service to handle Account authentication.
 */
public class AuthenticationService extends Service {

    // C L A S S    M E M B E R S

    /**
     * Log
     */
    public static final String TAG = AuthenticationService.class.getSimpleName();

    /**
     * Account authenticator returned to the system
     */
    public Authenticator mAuthenticator;

    // C L A S S    M E T H O D S

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(final Intent intent) {
        if (Log.isLoggable(AuthenticationService.TAG, Log.VERBOSE)) {
            Log.v(AuthenticationService.TAG, "getBinder()...  returning the AccountAuthenticator binder for intent " + intent);
        }
        // The authenticator is created in onCreate, which the system calls before any bind.
        return mAuthenticator.getIBinder();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        // The "CZAccount" tag controls logging here, not TAG, so the two cannot be enabled
        // together by one setting.
        if (Log.isLoggable("CZAccount", Log.DEBUG)) {
            Log.d(TAG, "EvviNex Authentication service started.");
        }
        mAuthenticator = new Authenticator(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        if (Log.isLoggable("CZAccount", Log.DEBUG)) {
            Log.d(TAG, "EvviNex Authentication service stopped.");
        }
    }

}
