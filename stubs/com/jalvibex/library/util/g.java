// Stand-in for the internal error log of the Jalvibex bug-report SDK (see com.jalvibex.library.Jalvibex),
// which app.util.SharedHelpers calls: the line and its exception go to android.util.Log.
package com.jalvibex.library.util;

import android.util.Log;

public final class g {
    private g() {
    }

    public static void a(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
