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
}
