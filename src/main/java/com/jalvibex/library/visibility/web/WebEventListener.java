/*
 * Exposes two methods to page JavaScript through @JavascriptInterface, each taking a views-info
 * string.
 */
package com.jalvibex.library.visibility.web;

import android.webkit.JavascriptInterface;

public class WebEventListener {
    public static final String LOG_TAG = "e";

    @JavascriptInterface
    public void onViewsUpdated(String viewsInfo) {
    }

    @JavascriptInterface
    public void onFocusChanged(String viewsInfo) {
    }
}
