// Stand-in for Firebase Performance Monitoring (analytics service, not served by any registry).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

public class Trace {
    private final String mName;
    private long mStart;

    public Trace(String name) {
        mName = name;
    }

    public void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    public void stop() {
        Log.d("FirebasePerformance", "trace " + mName + ": " + (SystemClock.elapsedRealtime() - mStart) + " ms");
    }
}
