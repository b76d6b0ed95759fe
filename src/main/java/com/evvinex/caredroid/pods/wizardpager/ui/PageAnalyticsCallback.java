/*
 * Lets wizard pages report analytics actions by page name, with or without JSON properties, to the
 * object that hosts them.
 */
package com.evvinex.caredroid.pods.wizardpager.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface PageAnalyticsCallback {

    /**
     * FALLBACK ignores every call, so pages can hold it until a real host is attached.
     */
    @NonNull PageAnalyticsCallback FALLBACK = new PageAnalyticsCallback() {
        @Override
        public void trackPageAnalyticsAction(@NonNull String pageName, @NonNull String action) {
        }

        @Override
        public void trackPageAnalyticsAction(@NonNull String pageName, @NonNull String action, @Nullable JSONObject properties) {
        }
    };

    // Tracking
    void trackPageAnalyticsAction(@NonNull String pageName, @NonNull String action);

    void trackPageAnalyticsAction(@NonNull String pageName, @NonNull String action, @Nullable JSONObject properties);
}
