/*
 * Reports the app's launch duration to Crashlytics Answers as a custom event, through a
 * process-wide singleton. createInstance must be called first. Until then getInstance throws
 * IllegalStateException, so logLaunchDuration has no instance to be called on.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class FabricController {
    // region Constants
    private final static String TAG = FabricController.class.getSimpleName();
    // endregion

    // region Fields
    private static final Object lock = new Object();
    private static FabricController instance;
    // endregion

    // region Constructor
    private FabricController(final Context pContext) {
    }
    // endregion

    // region Singleton
    public static synchronized FabricController createInstance(final Context pContext) {
        // The first context builds the instance. Contexts passed on later calls have no effect
        // once it exists.
        if (null == FabricController.instance) {
            FabricController.instance = new FabricController(pContext);
        }
        return FabricController.instance;
    }

    public static FabricController getInstance() {
        synchronized (FabricController.lock) {
            if (null == FabricController.instance) {
                throw new IllegalStateException("You must call createInstance() first");
            }
            return FabricController.instance;
        }
    }
    // endregion

    // region Impl
    public final void logLaunchDuration(final long pDuration) {
        // Each call sends one "App launch" event with the raw value as its "Duration" attribute,
        // in whatever unit the caller measured. For example, 1200 is sent as 1200.
        final CustomEvent customEvent = new CustomEvent("App launch");
        customEvent.putCustomAttribute("Duration", pDuration);
        Answers.getInstance().logCustom(customEvent);
    }
    // endregion
}
