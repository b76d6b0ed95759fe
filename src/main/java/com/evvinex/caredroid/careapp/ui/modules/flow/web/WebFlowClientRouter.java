/*
 * Fans out WebView callbacks to any number of registered listeners. It exposes one WebChromeClient
 * and one WebViewClient, and each forwards events to the listeners in its list in the order they
 * were added. Notification events reach every listener. shouldInterceptRequest and
 * shouldOverrideUrlLoading stop at the first listener that returns a response or true. Each
 * listener is registered at most once and can be removed at any time. Because the lists are plain
 * ArrayLists, adding or removing from inside a callback during dispatch throws
 * ConcurrentModificationException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class WebFlowClientRouter {

    // region Fields


    public ArrayList<WebChromeClientCallbacks> mWebChromeClientCallbacksList = new ArrayList<>();
    /**
     * Listeners cannot change the console-message result. After all are notified, the default
     * WebChromeClient answer is returned.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
            for (final WebChromeClientCallbacks callbacks : mWebChromeClientCallbacksList) {
                callbacks.onConsoleMessage(consoleMessage);
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            for (final WebChromeClientCallbacks callbacks : mWebChromeClientCallbacksList) {
                // Each listener receives the WebView's progress value unchanged.
                callbacks.onProgressChanged(view, newProgress);
            }
        }
    };

    public ArrayList<WebViewClientCallbacks> mWebViewClientCallbacksList = new ArrayList<>();
    /**
     * Forwards page events to the listeners in mWebViewClientCallbacksList, in order.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {

        // region WebViewClient
        @Override
        public void onLoadResource(final WebView view, final String url) {
            for (final WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onLoadResource(view, url);
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            for (final WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            for (final WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                callbacks.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
            for (final WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                // Every listener hears about the error, and none can stop the others from being
                // told.
                callbacks.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
            // The first non-null response wins and later listeners are not asked. With no
            // listeners, or if all return null, null is returned and the WebView loads the
            // resource itself.
            WebResourceResponse response = null;
            for (final WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                if ((response = callbacks.shouldInterceptRequest(view, url)) != null) {
                    break;
                }
            }
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            boolean shouldOverride = false;
            for (final WebViewClientCallbacks callbacks : mWebViewClientCallbacksList) {
                // The assignment sits inside the condition. The first listener to return true ends
                // the loop and true is returned. If none claims the URL, false lets the WebView
                // load it.
                if (shouldOverride = callbacks.shouldOverrideUrlLoading(view, url)) {
                    break;
                }
            }
            return shouldOverride;
        }
        // endregion
    };

    // endregion Fields

    // region Accessors

    public void removeWebChromeClientCallbacks(final WebChromeClientCallbacks webChromeClientCallbacks) {
        // Removing a listener that was never added changes nothing.
        mWebChromeClientCallbacksList.remove(webChromeClientCallbacks);
    }

    public void removeWebViewClientCallbacks(final WebViewClientCallbacks webViewClientCallbacks) {
        mWebViewClientCallbacksList.remove(webViewClientCallbacks);
    }

    public void addWebViewClientCallbacks(final WebViewClientCallbacks webViewClientCallbacks) {
        // contains uses equals, so adding the same listener twice still notifies it only once per
        // event.
        if (!mWebViewClientCallbacksList.contains(webViewClientCallbacks)) {
            mWebViewClientCallbacksList.add(webViewClientCallbacks);
        }
    }

    public void addWebChromeClientCallbacks(final WebChromeClientCallbacks webChromeClientCallbacks) {
        if (!mWebChromeClientCallbacksList.contains(webChromeClientCallbacks)) {
            mWebChromeClientCallbacksList.add(webChromeClientCallbacks);
        }
    }
    // endregion
}
