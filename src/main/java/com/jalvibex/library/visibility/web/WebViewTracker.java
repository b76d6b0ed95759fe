/*
 * Wraps an app's WebViewClient so each callback still reaches it, while reporting page loads and
 * errors to NetworkHub and injecting a tracking script into pages. onPageStarted creates a fresh
 * pageId and logs Before. onPageFinished logs Complete with that id and clears it, and error
 * callbacks log against the same id, so the id ties together the events of one load. Every
 * forwarded callback raises its own ReentryGuard flag around the delegate call, and falls back to
 * the WebViewClient default when there is no delegate or the call re-enters. After commit-visible
 * and finish, checkAndInjectScript asks the page whether the script is present, then either
 * injects it or refreshes hidden views.
 */
package com.jalvibex.library.visibility.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.provider.Browser;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.R;
import com.jalvibex.library.network.NetworkHub;
import com.jalvibex.library.network.data.NetworkEventType;
import com.jalvibex.library.util.Logger2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class WebViewTracker extends WebViewClient {
    public static final String LOG_TAG = WebViewTracker.class.getSimpleName();

    // Flags that stop recursion when the wrapped client calls back into this one.
    public static class ReentryGuard {
        public boolean inUpdateVisitedHistory;
        public boolean inFormResubmission;
        public boolean inLoadResource;
        public boolean inPageFinished;
        public boolean inPageStarted;
        public boolean inReceivedErrorRequest;
        public boolean inSslError;
        public boolean inReceivedError;
        public boolean inOverrideUrlString;
        public boolean inOverrideUrlRequest;
        public boolean inInterceptUrl;
        public boolean inInterceptRequest;
        public boolean inTooManyRedirects;
        public boolean inUnhandledKeyEvent;
        public boolean inReceivedHttpAuthRequest;
        public boolean inReceivedClientCertRequest;
        public boolean inReceivedLoginRequest;
        public boolean inShouldOverrideKeyEvent;
        public boolean inScaleChanged;
        public boolean inCommitVisible;
        public boolean inHttpError;

        private ReentryGuard() {}
    }

    /**
     * One guard per tracker, holding plain booleans that are set and cleared without locking.
     */
    public final ReentryGuard reentryGuard = new ReentryGuard();

    /**
     * May be null, in which case every callback uses the WebViewClient default.
     */
    public WebViewClient delegate;
    public ScreenStateListener pageListener;
    public ScrollListener scaleListener;
    /**
     * Id of the load in progress: set by onPageStarted, cleared after Complete or a closing error,
     * and null between loads.
     */
    public String pageId;

    /**
     * Held weakly so the tracker does not keep the view alive; hiddenViewCallback reads it.
     */
    public volatile WeakReference<WebView> webViewRef;
    /**
     * Built on the first successful buildInjectScript(true) call and returned unchanged after that.
     * It stays null if reading a resource fails, so the next call retries.
     */
    public String injectScript;
    /**
     * The "javascript:" URL form, built and kept the same way by buildInjectScript(false).
     */
    public String injectUrlScript;

    public WebViewTracker(WebViewClient delegate) {
        this.delegate = delegate;
    }

    private void refreshPageId() {
        // A random UUID, so two loads of the same URL still get distinct ids.
        pageId = UUID.randomUUID().toString();
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // Forwards with the flag raised, so if the delegate calls back into this method the second
        // call takes the default path instead of looping. The return keeps super from also
        // running.
        if(delegate != null && !reentryGuard.inUpdateVisitedHistory) {
            reentryGuard.inUpdateVisitedHistory = true;
            delegate.doUpdateVisitedHistory(view, url, isReload);
            reentryGuard.inUpdateVisitedHistory = false;
            return;
        }

        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        // Without a delegate, the default WebViewClient handling of the two messages applies.
        if(delegate != null && !reentryGuard.inFormResubmission) {
            reentryGuard.inFormResubmission = true;
            delegate.onFormResubmission(view, dontResend, resend);
            reentryGuard.inFormResubmission = false;
            return;
        }

        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if(delegate != null && !reentryGuard.inLoadResource) {
            reentryGuard.inLoadResource = true;
            delegate.onLoadResource(view, url);
            reentryGuard.inLoadResource = false;
            return;
        }

        super.onLoadResource(view, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(final WebView view, final String url) {
        // Checked here and again in onPageFinished. Once window.jalvibexIsExist is set, a later
        // check only refreshes hidden views.
        checkAndInjectScript(view);
        if(delegate != null && !reentryGuard.inCommitVisible) {
            reentryGuard.inCommitVisible = true;
            delegate.onPageCommitVisible(view, url);
            reentryGuard.inCommitVisible = false;
            return;
        }

        super.onPageCommitVisible(view, url);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        // Complete is logged only while an id is open. A second finish for the same load, or one
        // after a main-frame error cleared the id, logs nothing.
        if(pageId != null) {
            NetworkHub.getInstance().registerWebViewEvent(NetworkEventType.Complete, url, pageId);
            pageId = null;
        }
        // Unlike the pass-through callbacks, this one does not return after forwarding, because
        // the listener and the script check below must run either way.
        if(delegate != null && !reentryGuard.inPageFinished) {
            reentryGuard.inPageFinished = true;
            delegate.onPageFinished(view, url);
            reentryGuard.inPageFinished = false;
        } else {
            super.onPageFinished(view, url);
        }

        if(pageListener != null) {
            pageListener.onPageFinished();
        }

        checkAndInjectScript(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The id is made before logging, so Before and the later Complete or error share it. Any
        // id left open by an unfinished earlier load is replaced.
        refreshPageId();
        NetworkHub.getInstance().registerWebViewEvent(NetworkEventType.Before, url, pageId);

        if(delegate != null && !reentryGuard.inPageStarted) {
            reentryGuard.inPageStarted = true;
            delegate.onPageStarted(view, url, favicon);
            reentryGuard.inPageStarted = false;
        } else {
            super.onPageStarted(view, url, favicon);
        }

        if(pageListener != null) {
            pageListener.onPageStarted();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if(delegate != null && !reentryGuard.inReceivedClientCertRequest) {
            reentryGuard.inReceivedClientCertRequest = true;
            delegate.onReceivedClientCertRequest(view, request);
            reentryGuard.inReceivedClientCertRequest = false;
            return;
        }

        super.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Reporting here is limited to versions before M, where the request-based overload below
        // is not called.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            // An error with no open load still gets its own id. The id is cleared right after
            // logging, so no Complete follows for this load.
            if(pageId == null) {
                refreshPageId();
            }
            NetworkHub.getInstance().registerWebViewError(errorCode, description, failingUrl, pageId);
            pageId = null;
            if(pageListener != null) {
                pageListener.onPageError();
            }
        }

        if(delegate != null && !reentryGuard.inReceivedError) {
            reentryGuard.inReceivedError = true;
            delegate.onReceivedError(view, errorCode, description, failingUrl);
            reentryGuard.inReceivedError = false;
            return;
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if(delegate != null && !reentryGuard.inReceivedHttpAuthRequest) {
            reentryGuard.inReceivedHttpAuthRequest = true;
            delegate.onReceivedHttpAuthRequest(view, handler, host, realm);
            reentryGuard.inReceivedHttpAuthRequest = false;
            return;
        }

        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(final WebView view, final WebResourceRequest request, final WebResourceError error) {
        // The id may already be cleared by Complete or an earlier error, so a fresh one is made
        // for this error alone.
        final boolean loadOpen = pageId != null;
        if(!loadOpen) {
            refreshPageId();
        }

        // Example: a sub-resource fails during an open load, so it is logged with the page's id
        // and the id is kept. With no open load, a new id is made, logged, then cleared at once.
        NetworkHub.getInstance().registerWebViewResourceError(request, error, pageId);
        // Only a main-frame error closes the load; a failed image or script leaves the id for its
        // Complete.
        if(!loadOpen || request.isForMainFrame()) {
            pageId = null;
        }

        if(delegate != null && !reentryGuard.inReceivedErrorRequest) {
            reentryGuard.inReceivedErrorRequest = true;
            delegate.onReceivedError(view, request, error);
            reentryGuard.inReceivedErrorRequest = false;
        } else {
            super.onReceivedError(view, request, error);
        }

        if(pageListener != null) {
            pageListener.onPageError();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onReceivedHttpError(final WebView view, final WebResourceRequest request, final WebResourceResponse errorResponse) {
        // HTTP errors go to the delegate and to pageListener but are not logged to NetworkHub, and
        // pageId is left unchanged.
        if(delegate != null && !reentryGuard.inHttpError) {
            reentryGuard.inHttpError = true;
            delegate.onReceivedHttpError(view, request, errorResponse);
            reentryGuard.inHttpError = false;
        } else {
            super.onReceivedHttpError(view, request, errorResponse);
        }

        if(pageListener != null) {
            pageListener.onPageError();
        }
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if(delegate != null && !reentryGuard.inReceivedLoginRequest) {
            reentryGuard.inReceivedLoginRequest = true;
            delegate.onReceivedLoginRequest(view, realm, account, args);
            reentryGuard.inReceivedLoginRequest = false;
            return;
        }

        super.onReceivedLoginRequest(view, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Without a delegate, the default WebViewClient response to the SslErrorHandler applies.
        if(delegate != null && !reentryGuard.inSslError) {
            reentryGuard.inSslError = true;
            delegate.onReceivedSslError(view, handler, error);
            reentryGuard.inSslError = false;
            return;
        }

        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if(delegate != null && !reentryGuard.inScaleChanged) {
            reentryGuard.inScaleChanged = true;
            delegate.onScaleChanged(view, oldScale, newScale);
            reentryGuard.inScaleChanged = false;
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }

        // The listener gets both scales after the delegate or the default has handled the change.
        if(scaleListener != null) {
            scaleListener.onScaleChanged(oldScale, newScale);
        }
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if(delegate != null && !reentryGuard.inTooManyRedirects) {
            reentryGuard.inTooManyRedirects = true;
            delegate.onTooManyRedirects(view, cancelMsg, continueMsg);
            reentryGuard.inTooManyRedirects = false;
            return;
        }

        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if(delegate != null && !reentryGuard.inUnhandledKeyEvent) {
            reentryGuard.inUnhandledKeyEvent = true;
            delegate.onUnhandledKeyEvent(view, event);
            reentryGuard.inUnhandledKeyEvent = false;
            return;
        }

        super.onUnhandledKeyEvent(view, event);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse result;
        // The result is passed straight back; a null lets WebView load the resource itself.
        if(delegate != null && !reentryGuard.inInterceptUrl) {
            reentryGuard.inInterceptUrl = true;
            result = delegate.shouldInterceptRequest(view, url);
            reentryGuard.inInterceptUrl = false;
        } else {
            result = super.shouldInterceptRequest(view, url);
        }

        return result;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse result;
        if(delegate != null && !reentryGuard.inInterceptRequest) {
            reentryGuard.inInterceptRequest = true;
            result = delegate.shouldInterceptRequest(view, request);
            reentryGuard.inInterceptRequest = false;
        } else {
            result = super.shouldInterceptRequest(view, request);
        }

        return result;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        boolean result;
        if(delegate != null && !reentryGuard.inShouldOverrideKeyEvent) {
            reentryGuard.inShouldOverrideKeyEvent = true;
            result = delegate.shouldOverrideKeyEvent(view, event);
            reentryGuard.inShouldOverrideKeyEvent = false;
        } else {
            result = super.shouldOverrideKeyEvent(view, event);
        }

        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // If another app takes the URL, handling ends here: true tells WebView not to load it, and
        // the delegate never sees it.
        if(tryOpenExternalIntent(view, url)) {
            return true;
        }
        boolean result;
        if(delegate != null && !reentryGuard.inOverrideUrlString) {
            reentryGuard.inOverrideUrlString = true;
            result = delegate.shouldOverrideUrlLoading(view, url);
            reentryGuard.inOverrideUrlString = false;
        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }

        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Reduced to its URL string so both overloads share tryOpenExternalIntent.
        final String url = request.getUrl().toString();
        if(tryOpenExternalIntent(view, url)) {
            return true;
        }
        boolean result;
        if(delegate != null && !reentryGuard.inOverrideUrlRequest) {
            reentryGuard.inOverrideUrlRequest = true;
            result = delegate.shouldOverrideUrlLoading(view, request);
            reentryGuard.inOverrideUrlRequest = false;
        } else {
            result = super.shouldOverrideUrlLoading(view, request);
        }

        return result;
    }

    // Only when the wrapped client is a plain WebViewClient: hand the URL to another app if one can open it.
    private boolean tryOpenExternalIntent(WebView view, String uri) {
        // The exact class must match, so a null delegate or any subclass, even one that overrides
        // nothing, skips this.
        if(delegate != null && delegate.getClass() == WebViewClient.class) {
            if(uri == null) {
                return false;
            }

            Intent intent = null;

            try {
                // URI_INTENT_SCHEME also parses intent: URIs. A plain https link becomes a VIEW
                // intent for that URL.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                Log.w(LOG_TAG, "Bad URI " + uri + ": " + e.getMessage());
                return false;
            }

            // BROWSABLE plus a cleared component, on the intent and on any selector, limits the
            // launch to activities that accept links, whatever component the URI named.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            Intent selector = intent.getSelector();
            if(selector != null) {
                selector.addCategory(Intent.CATEGORY_BROWSABLE);
                selector.setComponent(null);
            }
            // Names this app's package as the sender for whichever app handles the link.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, view.getContext().getPackageName());

            // Only a started activity returns true. No handler, or any other failure, is logged
            // and returns false, so the normal WebView path goes ahead.
            try {
                view.getContext().startActivity(intent);
                return true;
            } catch (ActivityNotFoundException ex) {
                Log.w(LOG_TAG, "No application can handle " + uri);
            } catch (Exception ex) {
                Logger2.error(LOG_TAG, "Failed to start activity.", ex);
            }
        }

        return false;
    }

    public void setScaleListener(ScrollListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setPageListener(ScreenStateListener pageListener) {
        this.pageListener = pageListener;
    }

    public BooleanCallback getHiddenViewCallback() {
        return this.hiddenViewCallback;
    }

    /**
     * When called with false, the javascript: URL form of the script is loaded again into the
     * view. Nothing happens if the view has been collected.
     */
    public final BooleanCallback hiddenViewCallback = new BooleanCallback() {
        @Override
        public void onResult(boolean rootUpdated) {
            if(!rootUpdated) {
                WebView view = webViewRef.get();
                if (view != null) {
                    view.loadUrl(buildInjectScript(false));
                }
            }
        }
    };

    public void checkAndInjectScript(final WebView view) {
        // evaluateJavascript returns the result JSON-encoded, so an unset window.jalvibexIsExist
        // arrives as the string "null". Any other value means the script is already in the page.
        view.evaluateJavascript("(function() { return window.jalvibexIsExist; })()", new ValueCallback() {
            @Override
            public void onReceiveValue(Object response) {
                handleScriptCheck((String)response);
            }

            public void handleScriptCheck(String response) {
                if("null".equalsIgnoreCase(response)) {
                    // A null script means a resource read failed. Nothing is injected, and the
                    // next check builds it again because the cache field is still null.
                    String script = buildInjectScript(true);
                    if (script == null) {
                        return;
                    }
                    // Run with a null callback since the script's return value is not needed.
                    view.evaluateJavascript(script, null);
                } else {
                    // The script is already present, so only its hidden-view refresh runs and the
                    // page state is not reset.
                    view.evaluateJavascript("(function() { window.jalvibex.updateCurrentHiddenViews(); })()", null);
                }
            }
        });
    }

    private String buildInjectScript(boolean init) {
        // Each form is cached in its own field, so the init and URL forms each read the resources
        // once.
        if((init ? injectScript : injectUrlScript) == null) {
            try {
                StringBuilder builder = new StringBuilder();

                // Settings the page code reads are declared first, ahead of the resource code that
                // uses them.
                builder.append("var MAX_BODY_DATA_LENGTH = ").append(Jalvibex2.getInstance().getMaxBodyDataLength()).append("; ");
                builder.append("var jalvibexIsDebug = ").append(false).append("; ");

                // Ajax code is included only if the option is on at the first build of each form.
                // Because the result is cached, a later change to the option does not alter a
                // script already built.
                if(Jalvibex2.getInstance().getOptions().isAjaxTrackingEnabled()) {
                    appendRawResource(R.raw.jalvibex_inject_ajax, builder);
                }

                // Only the init form carries the hidden-view code. The URL form holds the
                // settings, the optional ajax code and the exists flag.
                if (init) {
                    appendRawResource(R.raw.jalvibex_inject_hidden_view, builder);
                }

                // checkAndInjectScript reads this flag to choose between injecting and refreshing.
                builder.append("window.jalvibexIsExist = 1; ");

                if(init) {
                    // In MessageFormat, quoted braces are literal, so this yields (function() {
                    // body})(). The body goes in as an argument and is inserted verbatim, even if
                    // it contains braces or quotes.
                    injectScript = MessageFormat.format("(function() '{' {0}'}')()", builder.toString());
                } else {
                    injectUrlScript = MessageFormat.format("javascript: {0}", builder.toString());
                }
            } catch(IOException e) {
                // The cache field stays null, so the returned script is null.
                Logger2.error(LOG_TAG, "Failed to load jalvibex_inject_hidden_view", e);
            }
        }

        return init ? injectScript : injectUrlScript;
    }

    private void appendRawResource(int resource, StringBuilder builder) throws IOException {
        // Reads the whole resource into one string using the platform default charset.
        String resourceContent = IOUtils.toString(Jalvibex2.getInstance().getContext().getResources().openRawResource(resource), Charset.defaultCharset());

        // Lines are joined with spaces rather than newlines, so a line starting with // is
        // dropped. Left in, it would turn all code after it into a comment.
        String[] contentLines = resourceContent.replace("\r\n","\n").split("\n");
        for(String line : contentLines) {
            if(!line.startsWith("//")) {
                builder.append(line).append(' ');
            }
        }
    }
}
