// Stand-in for the log levels of the Jalvibex bug-report SDK (see com.jalvibex.library.Jalvibex):
// each level is the android.util.Log priority its lines are written with.
package com.jalvibex.library.events;

import android.util.Log;

public enum JalvibexLogLevel {
    Debug(Log.DEBUG);

    public final int priority;

    JalvibexLogLevel(int priority) {
        this.priority = priority;
    }
}
