// Stand-in for Firebase Performance Monitoring (analytics service, not served by any registry).
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class HttpMetric {
    private final String mUrl;
    private final String mMethod;
    private final Map<String, String> mAttributes = new HashMap<>();
    private int mResponseCode = -1;
    private long mStart;

    public HttpMetric(String url, String httpMethod) {
        mUrl = url;
        mMethod = httpMethod;
    }

    public void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    public void setHttpResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public void putAttribute(String name, String value) {
        mAttributes.put(name, value);
    }

    public void stop() {
        Log.d("FirebasePerformance", mMethod + " " + mUrl + " -> " + mResponseCode + " " + mAttributes
                + ": " + (SystemClock.elapsedRealtime() - mStart) + " ms");
    }
}
