/*
 * Receives the page script's answer on whether its jalvibex object exists and hands it on through
 * ThreadUtils.post, passing true only for a case-insensitive "true"; any other string, null
 * included, becomes false.
 */
package com.jalvibex.library.visibility.web;

import android.webkit.JavascriptInterface;

import com.jalvibex.library.util.ThreadUtils;

public class JalvibexExistBridge {
    public final BooleanCallback callback;

    public JalvibexExistBridge(BooleanCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void onJalvibexExist(final String result) {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult("true".equalsIgnoreCase(result));
            }
        });
    }
}
