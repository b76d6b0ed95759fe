package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * A listener of the web flow's WebViewClient events, registered on the WebFlowClientRouter: the
 * first listener that intercepts a request or overrides a URL wins.
 */
public interface WebViewClientCallbacks {

    void onLoadResource(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
