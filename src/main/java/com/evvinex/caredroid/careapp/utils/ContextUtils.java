/*
 * Starts a service with the platform call that fits the app's state. On Oreo or later with the app
 * not foregrounded, or when a plain startService throws, it calls startForegroundService instead.
 * In both of those cases it first sets KEY_BACKGROUNDED_STATE to true on the intent.
 */
package com.evvinex.caredroid.careapp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.controller.ApplicationController;

public class ContextUtils {

    public static final String KEY_BACKGROUNDED_STATE = Authorities.createKeyConst(ContextUtils.class.getCanonicalName(), "background_state");

    @SuppressLint("NewApi")
    public static void startService(Context context, Intent intent) {
        // Before Oreo this is false, so the plain start is tried first and the flag is left unset.
        boolean wasBackgrounded = PlatformUtils.hasOreo() && !ApplicationController.getInstance().isForegrounded();
        if (wasBackgrounded) {
            intent.putExtra(KEY_BACKGROUNDED_STATE, true);
            context.startForegroundService(intent);
        } else {
            try {
                context.startService(intent);
            } catch (Exception e) {
                // Starting a background service was refused, fall back to a foreground service
                intent.putExtra(KEY_BACKGROUNDED_STATE, true);
                context.startForegroundService(intent);
            }
        }
    }

}
