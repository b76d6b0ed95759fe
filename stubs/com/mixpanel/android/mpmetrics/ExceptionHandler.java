// Stand-in for the Mixpanel Android SDK's ExceptionHandler (analytics crash tracking, not served).
// Plain stand-in: logs the crash; the caller hands the exception on to its own crash handling.
package com.mixpanel.android.mpmetrics;

import android.util.Log;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("MixpanelAPI", "App crashed on thread " + t.getName(), e);
    }
}
