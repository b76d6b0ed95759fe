// Stand-in for the Jalvibex bug-report SDK (com.jalvibex.library), whose core and service are not
// rebuilt. It is the facade the app calls: log lines and traces go to android.util.Log under the tag
// "Jalvibex", attributes and the email are kept in memory and written with each logged exception,
// and an uncaught exception is handed on to the default handler that was installed before launch.
// Nothing is recorded or sent anywhere.
package com.jalvibex.library;

import android.app.Application;
import android.util.Log;

import com.jalvibex.library.events.JalvibexLogLevel;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Jalvibex {
    public static final String TAG = "Jalvibex";

    private static final Map<String, String> attributes = new LinkedHashMap<String, String>();
    private static String email;
    private static boolean launched;
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static final ThreadLocal<Boolean> handingOn = new ThreadLocal<Boolean>();

    private Jalvibex() {
    }

    /**
     * The app token and options are only logged. The default handler installed at the first launch
     * is the one uncaught exceptions are handed on to; the app installs its own handler after this,
     * and that handler calls onUncaughtException.
     */
    public static synchronized void launch(Application application, String appToken, Map<String, Object> options) {
        if (!launched) {
            launched = true;
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Log.i(TAG, "launch " + application.getPackageName() + " options=" + options);
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message, JalvibexLogLevel level) {
        Log.println(level.priority, TAG, String.valueOf(message));
    }

    public static void trace(String category, String message) {
        Log.d(TAG, "trace " + category + ": " + message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "exception " + describeUser(), throwable);
    }

    public static void setAttribute(String key, String value) {
        synchronized (attributes) {
            attributes.put(key, value);
        }
    }

    public static void clearAttribute(String key) {
        synchronized (attributes) {
            attributes.remove(key);
        }
    }

    public static void clearAllAttributes() {
        synchronized (attributes) {
            attributes.clear();
        }
    }

    public static void setEmail(String value) {
        email = value;
    }

    /**
     * Logs the crash, then hands it on to the handler that was the default before launch. A handler
     * that leads back here on the same thread is not called again.
     */
    public static void onUncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "crash in " + thread.getName() + " " + describeUser(), throwable);
        Thread.UncaughtExceptionHandler handler = previousHandler;
        if (handler == null || Boolean.TRUE.equals(handingOn.get())) {
            return;
        }
        handingOn.set(Boolean.TRUE);
        try {
            handler.uncaughtException(thread, throwable);
        } finally {
            handingOn.remove();
        }
    }

    private static String describeUser() {
        synchronized (attributes) {
            return "email=" + email + " attributes=" + attributes;
        }
    }
}
