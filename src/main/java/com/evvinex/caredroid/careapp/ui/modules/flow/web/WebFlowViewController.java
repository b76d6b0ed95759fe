/*
 * Keeps one shared WebView that is preloaded with a prefetch page from the configured domain
 * before a screen shows it, and reports when that prefetch finishes. createInstance builds the
 * singleton; initializeWebView and createWebView wire a view to the router's clients, apply
 * settings, attach the JavaScript bridge and register on the event bus, and releaseWebView undoes
 * this. Prefetch state moves from NEVER_FETCHED to STARTED in loadPrefetchUrl, then to COMPLETE
 * when a page-finished or full-progress callback reports the prefetch URL, which also notifies a
 * weakly held callback. Capture session ids are held until a successful card sync; then
 * CardsLoader queries cards, and each card whose session id is pending gets one completion
 * dispatched to JavaScript and its id removed.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent;
import com.evvinex.caredroid.careapp.events.sync.CardsSyncEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureCardImagesCompleted;
import com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge.WebFlowJsCaptureDriverLicenseCompleted;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WebFlowViewController {

    public static final String TAG = WebFlowViewController.class.getSimpleName();

    /**
     * Matched in onContentRestored to pick out the result of this class's card query from other
     * content operations.
     */
    public static final long INSURANCE_LOADER_ID = Authorities.createLoaderId(WebFlowViewController.class.getSimpleName(), "insuranceCardLoader");

    public static final String APPCACHE_DIR = "appcache";
    public static final String DATABASES_DIR = "databases";
    /**
     * Appended after the domain and a slash, so mPrefetchUrl is "<domain>/prefetch/". The
     * completion checks compare view.getUrl() against that exact string, so any other form of the
     * URL is not treated as the prefetch page.
     */
    public static final String PREFETCH_ENDPOINT = "prefetch/";

    public static final String WEB_FLOW_VIEW_CONTROLLER_PREFS = CareDroidAuthorities.createPrefsConst("web_flow_view_controller_prefs");
    public static final String WEB_FLOW_VIEW_CONTROLLER_PREF_STATE = Authorities.createKeyConst(TAG, "web_flow_state");

    /**
     * Guards sInstance only inside createInstance and getInstance; the instance fields are not
     * guarded by it.
     */
    public static final Object sLock = new Object();
    public static WebFlowViewController sInstance;

    /**
     * Pending session ids, one set per capture kind. Being sets, a repeated id is held once and
     * completed once. Both are cleared whenever a new WebView is created.
     */
    public final HashSet<String> mCaptureCardImagesSessionIds = new HashSet<String>();
    public final HashSet<String> mCaptureDriversLicenseSessionIds = new HashSet<String>();

    /**
     * Reused for every run, so mCards always holds the result of the latest query.
     */
    public final CardsLoader mCardsLoader;
    public final Context mContext;
    public final String mAppCachePath;
    public final String mDatabasesPath;
    public final SharedPreferences mPrefs;
    public final WebFlowClientRouter mWebOfferClientRouter;

    public final AndroidJavaScriptBridge mJavaScriptBridge;

    public final String mPrefetchUrl;

    /**
     * mWebViewCreated tracks whether the view is wired up; mWebViewInUse tracks whether a screen
     * has claimed it, which blocks non-override prefetches.
     */
    public WebView mWebView;
    public boolean mWebViewCreated;
    public boolean mWebViewInUse;

    /**
     * Held weakly so this long-lived singleton does not keep the callback's owner reachable; null
     * until setPrefetchCallback is called.
     */
    public WeakReference<WebViewPrefetchCallback> mCallback;

    /**
     * One of the PrefetchState constants.
     */
    public int mPrefetchState;
    /**
     * Set by onPageFinished and cleared by onPageStarted and loadPrefetchUrl, so it refers only to
     * the current load.
     */
    public boolean mPageFinished;

    public WebFlowViewController(Context context) {
        mContext = context;

        // Built once here, so a later change of domain in settings does not change this URL for
        // the singleton.
        mPrefetchUrl = SettingsController.getInstance().getCzDomain() + "/" + PREFETCH_ENDPOINT;
        mJavaScriptBridge = AndroidJavaScriptBridge.create();

        mAppCachePath = mContext.getDir(APPCACHE_DIR, Context.MODE_PRIVATE).getPath();
        mDatabasesPath = mContext.getDir(DATABASES_DIR, Context.MODE_PRIVATE).getPath();

        mPrefs = context.getSharedPreferences(WEB_FLOW_VIEW_CONTROLLER_PREFS, Context.MODE_PRIVATE);

        mWebOfferClientRouter = new WebFlowClientRouter();
        mCardsLoader = new CardsLoader();
    }

    /**
     * Disables HTTP caching, zoom and wide viewport, enables JavaScript and DOM storage, and keeps
     * app cache and database storage off. The user agent matches the one from HttpExecutor.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void applySettings(WebView webView) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webView.getSettings().setUserAgentString(HttpExecutor.getHttpUserAgent(mContext));

        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
    }

    /**
     * Only the first call constructs the controller; the context passed on later calls is ignored.
     */
    public static WebFlowViewController createInstance(Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new WebFlowViewController(context);
            }
            return sInstance;
        }
    }

    /**
     * Throws IllegalStateException until createInstance has run.
     */
    public static WebFlowViewController getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                throw new IllegalStateException("Must call createInstance() first");
            }
            return sInstance;
        }
    }

    private void onPrefetchComplete() {
        mPrefetchState = PrefetchState.COMPLETE;

        if (mCallback != null && mCallback.get() != null) {
            mCallback.get().onWebViewPrefetchComplete();
        }
    }

    /**
     * Skips queueing another run while one with the same loader id is still loading.
     */
    private void reloadInsuranceCardLoader() {
        if (!Content.get().edit().isLoading(INSURANCE_LOADER_ID)) {
            Content.get().edit().perform(INSURANCE_LOADER_ID, mCardsLoader, null);
        }
    }

    public void addCaptureCardImagesCallbackId(String sessionId) {
        mCaptureCardImagesSessionIds.add(sessionId);
    }

    public void addCaptureDriverLicenseCallbackId(String sessionId) {
        mCaptureDriversLicenseSessionIds.add(sessionId);
    }

    public void attachWebChromeClientCallbacks(WebChromeClientCallbacks callbacks) {
        mWebOfferClientRouter.addWebChromeClientCallbacks(callbacks);
    }

    public void attachWebViewClientCallbacks(WebViewClientCallbacks callbacks) {
        mWebOfferClientRouter.addWebViewClientCallbacks(callbacks);
    }

    public void clearPrefetchCallback() {
        if (mCallback != null) {
            mCallback.clear();
        }
    }

    /**
     * Does nothing once a view is wired. The controller's own callbacks are added to the router
     * and the router's clients are installed on the view, so the controller and any attached
     * callbacks all see events. Any exception is reported and leaves mWebViewCreated false, so a
     * later call tries again.
     */
    public void createWebView(WebView webView) {
        if (!mWebViewCreated) {
            try {
                mWebView = webView;
                mPrefetchState = PrefetchState.NEVER_FETCHED;
                mCaptureCardImagesSessionIds.clear();
                mCaptureDriversLicenseSessionIds.clear();

                attachWebChromeClientCallbacks(mWebChromeClient);
                attachWebViewClientCallbacks(mWebViewClientCallbacks);

                mWebView.setWebViewClient(mWebOfferClientRouter.mWebViewClient);
                mWebView.setWebChromeClient(mWebOfferClientRouter.mWebChromeClient);

                applySettings(mWebView);

                mJavaScriptBridge.attach(mWebView, new WebFlowOptions());

                EventProvider.BUS.register(this);

                mWebViewCreated = true;
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to initialize webview", e);
            }
        }
    }

    /**
     * Reverses createWebView: stops bus events, detaches callbacks, resets prefetch state so the
     * next view fetches again, removes the view from its parent and destroys it. No-op if not
     * created.
     */
    public void destroyWebView() {
        if (mWebViewCreated) {
            EventProvider.BUS.unregister(this);

            removeWebChromeClientCallbacks(mWebChromeClient);
            removeWebViewClientCallbacks(mWebViewClientCallbacks);

            mPrefetchState = PrefetchState.NEVER_FETCHED;

            ViewParent parent = mWebView.getParent();

            // instanceof already rules out null, so the first check is redundant but harmless.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }

            mWebView.destroy();
            mWebView = null;
            mWebViewCreated = false;
        }
    }

    public AndroidJavaScriptBridge getJavaScriptBridge() {
        return mJavaScriptBridge;
    }

    public String getWebviewUrl() {
        return mWebView != null ? mWebView.getUrl() : null;
    }

    /**
     * Creates only when no view is held, then marks the view as in use even when it already
     * existed.
     */
    public void initializeWebView(WebView webView) {
        if (mWebView == null) {
            createWebView(webView);
        }
        mWebViewInUse = true;
    }

    public boolean isPrefetchComplete() {
        return mPrefetchState == PrefetchState.COMPLETE;
    }

    public boolean isPrefetchStarted() {
        return mPrefetchState == PrefetchState.STARTED;
    }

    /**
     * Runs only when the view is free or override is true, a view exists, the device is online and
     * no prefetch is in flight. Example: view in use with override false returns without loading;
     * the network handler passes true and loads. State stays STARTED until a completion callback
     * sets COMPLETE.
     */
    public void loadPrefetchUrl(boolean override) {
        if ((!mWebViewInUse || override)
            && mWebView != null
            && NetworkController.getInstance().isOnline()
            && !isPrefetchStarted()) {
            mPrefetchState = PrefetchState.STARTED;
            mPageFinished = false;
            mWebView.loadUrl(mPrefetchUrl);
        }
    }

    /**
     * Returns an empty string when nothing has been saved or after resetState.
     */
    public String loadState() {
        return mPrefs.getString(WEB_FLOW_VIEW_CONTROLLER_PREF_STATE, "");
    }

    @Subscribe
    public void onContentRestored(ContentOperationEvent event) {
        // Acts only on a successful run of this controller's loader that produced a list.
        if (event.mLoaderId == INSURANCE_LOADER_ID
            && event.isSuccess()
            && mCardsLoader.mCards != null) {
            // Iterates over a copy of the loaded list rather than mCards itself.
            ArrayList<Card> cards = new ArrayList<Card>();
            cards.addAll(mCardsLoader.mCards);

            for (Card card : cards) {
                // Cards without a session id or an id are ignored. The image set is checked first,
                // so an id present in both sets completes only the image capture. Example: pending
                // {"a"} and {"b"}, cards with sessions "a", "b" and "c" give two dispatches, skip
                // "c", and leave both sets empty.
                if (!TextUtils.isEmpty(card.mClientSessionId) && !TextUtils.isEmpty(card.getId())) {
                    if (mCaptureCardImagesSessionIds.contains(card.mClientSessionId)) {
                        mJavaScriptBridge.dispatch("captureCardImagesCompleted",
                                                   WebFlowJsCaptureCardImagesCompleted.class,
                                                   WebFlowJsCaptureCardImagesCompleted.create(card.getId(), card.mClientSessionId, null),
                                                   true);
                        mCaptureCardImagesSessionIds.remove(card.mClientSessionId);
                    } else if (mCaptureDriversLicenseSessionIds.contains(card.mClientSessionId)) {
                        mJavaScriptBridge.dispatch("captureDriverLicenseCompleted",
                                                   WebFlowJsCaptureDriverLicenseCompleted.class,
                                                   WebFlowJsCaptureDriverLicenseCompleted.create(card.getId(), card.mClientSessionId, null),
                                                   true);
                        mCaptureDriversLicenseSessionIds.remove(card.mClientSessionId);
                    }
                }
            }
        }
    }

    @Subscribe
    public void onNetworkStatusChangeEvent(NetworkStatusChangeEvent event) {
        // Only the first connection before any prefetch triggers one; override lets it run even
        // while the view is in use.
        if (event.mIsConnected && mPrefetchState == PrefetchState.NEVER_FETCHED) {
            loadPrefetchUrl(true);
        }
    }

    @Subscribe
    public void onSyncInsuranceCardsStatusChanged(CardsSyncEvent event) {
        // Reloads cards only after a sync reaches 100 with a success result and at least one
        // capture is still pending.
        if (event.mProgress == 100
            && CareDroidException.isSuccess(event.mResult)
            && (!mCaptureCardImagesSessionIds.isEmpty() || !mCaptureDriversLicenseSessionIds.isEmpty())) {
            reloadInsuranceCardLoader();
        }
    }

    /**
     * Clears the in-use flag and the callback before destroying, so a later initializeWebView
     * starts from a fresh state.
     */
    public void releaseWebView() {
        mWebViewInUse = false;
        clearPrefetchCallback();
        destroyWebView();
    }

    public void removeWebChromeClientCallbacks(WebChromeClientCallbacks callbacks) {
        mWebOfferClientRouter.removeWebChromeClientCallbacks(callbacks);
    }

    public void removeWebViewClientCallbacks(WebViewClientCallbacks callbacks) {
        mWebOfferClientRouter.removeWebViewClientCallbacks(callbacks);
    }

    /**
     * apply writes asynchronously; the in-memory value is removed at once.
     */
    public void resetState() {
        mPrefs.edit().remove(WEB_FLOW_VIEW_CONTROLLER_PREF_STATE).apply();
    }

    public void saveState(String md) {
        mPrefs.edit().putString(WEB_FLOW_VIEW_CONTROLLER_PREF_STATE, md).apply();
    }

    public void setPrefetchCallback(WebViewPrefetchCallback callback) {
        mCallback = new WeakReference<WebViewPrefetchCallback>(callback);
    }

    /**
     * Chrome-side callbacks the controller adds to the router in createWebView.
     */
    public final WebChromeClientCallbacks mWebChromeClient = new WebChromeClientCallbacks() {

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                consoleMessage.message();
            }
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Completes the prefetch when the prefetch URL reaches full progress, or when a
            // page-finished event for it has already been seen.
            if ((newProgress == 100 || mPageFinished)
                && TextUtils.equals(view.getUrl(), mPrefetchUrl)) {
                onPrefetchComplete();
            }
        }

    };

    public final WebViewClientCallbacks mWebViewClientCallbacks = new WebViewClientCallbacks() {

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mPageFinished = true;

            // The completion check keeps this from repeating a completion already reported through
            // onProgressChanged.
            if (TextUtils.equals(view.getUrl(), mPrefetchUrl) && !isPrefetchComplete()) {
                onPrefetchComplete();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clears the flag at each new page so a finish from the previous page cannot complete
            // the next load in onProgressChanged.
            mPageFinished = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Returning null lets the WebView fetch every resource normally.
            return null;
        }

    };

    /**
     * Runs through Content's edit().perform under INSURANCE_LOADER_ID; its list is read later in
     * onContentRestored.
     */
    public static final class CardsLoader implements RunnableExt {

        public List<Card> mCards;

        @Override
        public void run() throws Exception {
            mCards = buildInsuranceCardQuery().query();
        }

        /**
         * Selects every card whose id column is not null. A SQLException from building the query
         * is rethrown unchecked, so it surfaces from run.
         */
        private QueryBuilder<Card, Long> buildInsuranceCardQuery() {
            try {
                final QueryBuilder<Card, Long> qb = Content.get().getBaseDao(Card.class).queryBuilder();
                qb.where().isNotNull("id");
                return qb;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Told when the prefetch URL has finished loading, through onPrefetchComplete.
     */
    public static interface WebViewPrefetchCallback {

        public void onWebViewPrefetchComplete();

    }

    /**
     * Plain int constants stored in mPrefetchState, in the order a prefetch passes through them.
     */
    public static interface PrefetchState {

        public static final int NEVER_FETCHED = 0;
        public static final int STARTED = 1;
        public static final int COMPLETE = 2;

    }

}
