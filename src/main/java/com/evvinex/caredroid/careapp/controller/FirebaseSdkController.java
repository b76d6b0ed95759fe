/*
 * Forwards event names to Firebase Analytics through a singleton built once from a context.
 * createInstance must run before getInstance, which throws IllegalStateException otherwise.
 * logEvent sends only while the static enabled flag, which starts true, is set.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseSdkController {
    // region Fields

    private static boolean enabled = true;
    private static FirebaseSdkController instance;
    private final Context context;

    // endregion

    // region Constructor

    private FirebaseSdkController(final Context pContext) {
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold on to an Activity.
        this.context = pContext.getApplicationContext();
    }

    // endregion

    // region Singleton

    public static synchronized FirebaseSdkController createInstance(final Context pContext) {
        if (null == FirebaseSdkController.instance) {
            FirebaseSdkController.instance = new FirebaseSdkController(pContext);
        }
        return FirebaseSdkController.instance;
    }

    public static synchronized FirebaseSdkController getInstance() {
        if (null == FirebaseSdkController.instance) {
            throw new IllegalStateException("You must call createInstance() first");
        }
        return FirebaseSdkController.instance;
    }

    // endregion

    // region Impl

    public final void logEvent(final String pEventId) {
        if (enabled) {
            // Passes null as the parameter bundle, so each event carries only its name.
            FirebaseAnalytics.getInstance(context).logEvent(pEventId, null);
        }
    }

    // endregion
}
