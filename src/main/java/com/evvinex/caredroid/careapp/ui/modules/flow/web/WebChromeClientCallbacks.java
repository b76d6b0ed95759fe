package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

/**
 * A listener of the web flow's WebChromeClient events, registered on the WebFlowClientRouter.
 */
public interface WebChromeClientCallbacks {

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void onProgressChanged(WebView view, int newProgress);
}
