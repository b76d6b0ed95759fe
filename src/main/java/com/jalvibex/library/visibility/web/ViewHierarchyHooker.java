package com.jalvibex.library.visibility.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.Jalvibex2;
import com.jalvibex.library.events.AbstractEventSource;
import com.jalvibex.library.network.ajax.NetworkJsListener;
import com.jalvibex.library.util.Logger2;
import com.jalvibex.library.util.ReflectUtils2;
import com.jalvibex.library.view.ViewStateTracker;
import com.jalvibex.library.view.ViewVisibilityTracker;

import java.lang.reflect.Method;

/**
 * Hooks view hierarchies so that web views and views from certain payment SDK packages get
 * registered with the view state tracker as soon as they appear on screen.
 */
public class ViewHierarchyHooker {
    public static final String TAG = "h";

    // Set once reading the hierarchy listener by reflection turns out to be impossible.
    public static boolean disabled = false;

    public static class ClientInfo {
        public ClientInfo(WebViewClient webViewClient, boolean valid) {
            this.webViewClient = webViewClient;
            this.valid = valid;
        }

        public WebViewClient webViewClient;
        public boolean valid;
    }

    public final AbstractEventSource listener = new AbstractEventSource() {
        @Override
        public void onActivityStarted(Activity activity) {
            View root = activity.getWindow().getDecorView();
            if (root instanceof ViewGroup) {
                hookGroup((ViewGroup) root);
            }
        }
    };

    public AbstractEventSource getListener() {
        return listener;
    }

    /**
     * Wraps the group's existing hierarchy listener, keeping the original inside the wrapper, then
     * walks the current children. The instanceof check keeps a second call from wrapping the
     * wrapper again.
     */
    public static void hookChildren(ViewGroup group) {
        ViewGroup.OnHierarchyChangeListener listener = getHierarchyListener(group);
        if (!(listener instanceof HierarchyListenerWrapper)) {
            group.setOnHierarchyChangeListener(new HierarchyListenerWrapper(listener) {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    try {
                        // The wrapped listener runs first, so the app's own callback still fires
                        // even if registration below throws.
                        super.onChildViewAdded(parent, child);
                        ViewStateTracker viewState = Jalvibex2.getInstance().getViewStateTracker();
                        Package childPackage = child.getClass().getPackage();
                        if (child instanceof WebView) {
                            viewState.registerWebView((WebView) child);
                        } else if (isSpecialPackage(childPackage)) {
                            viewState.registerView(child, true);
                        } else if (child instanceof ViewGroup) {
                            hookGroup((ViewGroup) child);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        Logger2.error(getTag(), "Failed to handle ChildViewAdded event", e);
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                    try {
                        super.onChildViewRemoved(parent, child);
                        if (child instanceof ViewGroup) {
                            unhookGroup((ViewGroup) child);
                        }
                    } catch (Exception | OutOfMemoryError e) {
                        Logger2.error(getTag(), "Failed to handle ChildViewRemoved event", e);
                    }
                }
            });
        }

        ViewStateTracker viewState = Jalvibex2.getInstance().getViewStateTracker();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Null children are skipped.
            if (child == null) {
                continue;
            }
            Package childPackage = child.getClass().getPackage();
            if (child instanceof WebView) {
                viewState.registerWebView((WebView) child);
            } else if (isSpecialPackage(childPackage)) {
                viewState.registerView(child, true);
            } else if (child instanceof ViewGroup) {
                hookChildren((ViewGroup) child);
            }
        }
    }

    public static void hookGroup(ViewGroup group) {
        hookChildren(group);
    }

    /**
     * Puts back the listener that was wrapped, which may be null, then recurses into every child
     * group.
     */
    public static void unhookChildren(ViewGroup group) {
        ViewGroup.OnHierarchyChangeListener listener = getHierarchyListener(group);
        if (listener instanceof HierarchyListenerWrapper) {
            group.setOnHierarchyChangeListener(((HierarchyListenerWrapper) listener).getWrappedListener());
        }

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                unhookChildren((ViewGroup) child);
            }
        }
    }

    public static void unhookGroup(ViewGroup group) {
        unhookChildren(group);
    }

    /**
     * Returns null when the field can't be read, or after reflection has been found blocked once.
     * Callers then treat the group as unhooked and wrap a null listener, which drops any listener
     * the app had set.
     */
    public static ViewGroup.OnHierarchyChangeListener getHierarchyListener(ViewGroup group) {
        if (!disabled) {
            try {
                Object resultValue = WebViewReflection.getHierarchyListenerField().get(group);
                if (resultValue instanceof ViewGroup.OnHierarchyChangeListener) {
                    return (ViewGroup.OnHierarchyChangeListener) resultValue;
                } else {
                    if (resultValue != null) {
                        Logger2.warn(getTag(), "resultValue has type: " + resultValue.getClass().getName());
                    }
                }
            } catch (Exception e) {
                Logger2.error(getTag(), "getOnHierarchyChangeListener() method failed.", e);
                if (ReflectUtils2.isReflectionBlocked(e)) {
                    // Only a blocked-reflection failure disables the lookup for good. Other
                    // failures are retried on the next call.
                    disabled = true;
                }
            }
        }

        return null;
    }

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    public void injectJsInterfaces(WebView webView, ViewVisibilityTracker tracker) {
        // JavaScript is enabled before the validity check, so it stays on even when the method
        // returns early.
        webView.getSettings().setJavaScriptEnabled(true);

        ClientInfo info = getWebViewClientInfo(webView);
        // If the current client can't be determined, nothing is replaced, because wrapping null
        // would discard a client the app had installed.
        if (!info.valid) {
            return;
        }

        // Removing before adding keeps a repeat injection from stacking a second interface under
        // the same name.
        webView.removeJavascriptInterface("JalvibexJsListener");
        webView.addJavascriptInterface(tracker.getWebListener(), "JalvibexJsListener");

        webView.removeJavascriptInterface("JalvibexNetworkJsListener");
        webView.addJavascriptInterface(new NetworkJsListener(), "JalvibexNetworkJsListener");

        WebViewClientWrapper wrapper;
        // A web view that is already wrapped keeps its wrapper. Only the scroll and state
        // listeners are refreshed.
        if (info.webViewClient instanceof WebViewClientWrapper) {
            wrapper = (WebViewClientWrapper) info.webViewClient;
        } else {
            wrapper = new WebViewClientWrapper(info.webViewClient);
            webView.addJavascriptInterface(new JalvibexExistBridge(wrapper.getExistCallback()), "JalvibexExistListener");
            setWebViewClient(webView, wrapper);

            // A page that finished loading before the hook would never raise the wrapper's load
            // callbacks, so it is handled here right away.
            if (webView.getProgress() == 100 && webView.getUrl() != null) {
                wrapper.handleLoadedPage(webView);
            }
        }

        wrapper.setScrollListener(tracker.getScrollListener());
        wrapper.setStateListener(tracker.getStateListener());
    }

    /**
     * On API 26 and above the public getter is used. Below that, the client is read from the
     * provider's internals. The result is valid with a null client when the provider is known to
     * hold no client, or when the provider type is unknown. It is invalid when the read fails or
     * returns an unexpected type.
     */
    public static ClientInfo getWebViewClientInfo(WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new ClientInfo(webView.getWebViewClient(), true);
        }

        boolean valid = false;
        try {
            Object webViewProvider = WebViewReflection.getProviderField().get(webView);
            String providerClassName = webViewProvider.getClass().getName();
            if (WebViewReflection.isChromiumProvider(providerClassName)) {
                Object webViewClient = null;
                try {
                    Object contentsClientAdapter = WebViewReflection.getContentsClientAdapterField(webViewProvider.getClass()).get(webViewProvider);
                    webViewClient = WebViewReflection.getWebViewClientField(contentsClientAdapter.getClass()).get(contentsClientAdapter);
                } catch (NoSuchFieldException e) {
                    Logger2.error(TAG, "Failed to get WebClient field from WebView provider.", e);
                    Method getWebViewClientMethod = webViewProvider.getClass().getMethod("getWebViewClient");
                    webViewClient = getWebViewClientMethod.invoke(webViewProvider);
                }

                if (webViewClient instanceof WebViewClient) {
                    return new ClientInfo((WebViewClient) webViewClient, true);
                }

                if (webViewClient != null) {
                    Logger2.warn(getTag(), "resultValue has type: " + webViewClient.getClass().getName());
                } else {
                    valid = true;
                }
            } else if (WebViewReflection.isWebViewClassic(providerClassName)) {
                Object callbackProxyValue = WebViewReflection.getCallbackProxyField(webViewProvider.getClass()).get(webViewProvider);
                if (callbackProxyValue == null) {
                    Logger2.warn(getTag(), "callbackProxyValue is null.");
                } else {
                    Object resultValue = WebViewReflection.getWebViewClientField(callbackProxyValue.getClass()).get(callbackProxyValue);
                    if (resultValue instanceof WebViewClient) {
                        return new ClientInfo((WebViewClient) resultValue, true);
                    } else {
                        if (resultValue != null) {
                            Logger2.warn(getTag(), "resultValue has type: " + resultValue.getClass().getName());
                        } else {
                            valid = true;
                        }
                    }
                }
            } else {
                Logger2.warn(getTag(), "Unknown WebView provider type found: " + providerClassName);
                valid = true;
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getWebViewClient() method failed.", e);
        }

        return new ClientInfo(null, valid);
    }

    public static boolean isWebViewHooked(WebView webView) {
        return getWebViewClientInfo(webView).webViewClient instanceof WebViewClientWrapper;
    }

    /**
     * Utility method should be called instead of WebView.setWebViewClient() method
     * to deal with Cordova framework.
     */
    public static void setWebViewClient(WebView webView, WebViewClient webViewClient) {
        boolean isCordova = false;
        // A plain WebView can't be the Cordova subclass, so that class lookup is skipped for it.
        if (!WebView.class.equals(webView.getClass())) {
            try {
                isCordova = WebViewReflection.getCordovaWebViewClass().isInstance(webView);
            } catch (Exception ignored) {
            }
        }

        if (isCordova) {
            try {
                WebViewReflection.getCheckThreadMethod().invoke(webView);
                Object webViewProvider = WebViewReflection.getProviderField().get(webView);
                WebViewReflection.getSetWebViewClientMethod(webViewProvider.getClass()).invoke(webViewProvider, webViewClient);
                return;
            } catch (Exception e) {
                // falls back to the regular setter below
            }
        }

        webView.setWebViewClient(webViewClient);
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Returns true for packages starting with the Stripe view or Braintree prefixes. A null
     * package, as with classes in the default package, returns false.
     */
    public static boolean isSpecialPackage(Package p) {
        if (p == null) {
            return false;
        }

        return p.getName().startsWith("com.stripe.android.view")
                || p.getName().startsWith("com.braintreepayments");
    }
}
