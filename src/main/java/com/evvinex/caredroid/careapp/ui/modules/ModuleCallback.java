package com.evvinex.caredroid.careapp.ui.modules;

import android.net.Uri;
import android.util.Log;

public interface ModuleCallback {

    public static final String TAG = ModuleCallback.class.getSimpleName();

    public static final class Fallback implements ModuleCallback {

        public static final ModuleCallback INSTANCE = new Fallback();

        @Override
        public void onModuleActionAsked(Uri moduleUri) {
            Log.w(TAG, "Fallback: onModuleActionAsked()");
        }
    }

    /**
     * Asks the host to act on a module uri; implementations receive uris built from the evvinex
     * scheme.
     */
    void onModuleActionAsked(Uri moduleUri);

    /**
     * Asks the host to go back to its list of modules; hosts without one have nothing to go back to.
     */
    default void backToModules() {
        Log.w(TAG, "backToModules() not handled by the host");
    }
}
