package com.jalvibex.library.visibility.web;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvibex.library.util.ReflectUtils2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Lazily caches reflective handles to private framework members.
 */
public class WebViewReflection {
    public static Field callbackProxyField;
    public static Field webViewClientField;
    public static Field providerField;
    public static Field contentsClientAdapterField;
    public static Field hierarchyListenerField;

    public static Method setWebViewClientMethod;
    public static Method checkThreadMethod;

    public static Class cordovaWebViewClass;

    /**
     * Each cached handle is resolved against the first class passed in and reused for every later
     * class. This assumes all providers share one implementation class per process.
     */
    public static Field getCallbackProxyField(Class sourceClass) throws NoSuchFieldException {
        if (callbackProxyField == null) {
            callbackProxyField = ReflectUtils2.getDeclaredField(sourceClass, "mCallbackProxy");
            callbackProxyField.setAccessible(true);
        }

        return callbackProxyField;
    }

    public static Field getWebViewClientField(Class sourceClass) throws NoSuchFieldException {
        if (webViewClientField == null) {
            // Looked up through the class's package, so the field may be declared on a related
            // class in the same package.
            webViewClientField = ReflectUtils2.getPackageField(sourceClass.getPackage(), sourceClass, "mWebViewClient");
            webViewClientField.setAccessible(true);
        }

        return webViewClientField;
    }

    public static Field getProviderField() throws NoSuchFieldException {
        if (providerField == null) {
            providerField = ReflectUtils2.getDeclaredField(WebView.class, "mProvider");
            providerField.setAccessible(true);
        }

        return providerField;
    }

    public static Field getContentsClientAdapterField(Class providerClass) throws NoSuchFieldException {
        if (contentsClientAdapterField == null) {
            contentsClientAdapterField = ReflectUtils2.getPackageField(providerClass.getPackage(), providerClass, "mContentsClientAdapter");
            contentsClientAdapterField.setAccessible(true);
        }

        return contentsClientAdapterField;
    }

    public static Method getSetWebViewClientMethod(Class sourceClass) throws NoSuchMethodException {
        if (setWebViewClientMethod == null) {
            // getMethod finds only public methods, so no setAccessible call is needed.
            setWebViewClientMethod = sourceClass.getMethod("setWebViewClient", WebViewClient.class);
        }

        return setWebViewClientMethod;
    }

    public static Method getCheckThreadMethod() throws NoSuchMethodException {
        if (checkThreadMethod == null) {
            checkThreadMethod = ReflectUtils2.getDeclaredMethod(WebView.class, "checkThread", new Class[0]);
            checkThreadMethod.setAccessible(true);
        }

        return checkThreadMethod;
    }

    /**
     * Throws ClassNotFoundException when Cordova is not on the classpath. The only caller treats
     * that as "not Cordova".
     */
    public static Class getCordovaWebViewClass() throws ClassNotFoundException {
        if (cordovaWebViewClass == null) {
            cordovaWebViewClass = Class.forName("org.apache.cordova.engine.SystemWebView");
        }
        return cordovaWebViewClass;
    }

    public static boolean isChromiumProvider(String providerClassNameName) {
        return "com.android.webview.chromium.WebViewChromium".equals(providerClassNameName) ||
                "com.android.webview.chromium.WebViewChromiumForO".equals(providerClassNameName);
    }

    public static boolean isWebViewClassic(String providerClassNameName) {
        return "android.webkit.WebViewClassic".equals(providerClassNameName);
    }

    public static Field getHierarchyListenerField() throws NoSuchFieldException {
        if (hierarchyListenerField == null) {
            hierarchyListenerField = ReflectUtils2.getDeclaredField(ViewGroup.class, "mOnHierarchyChangeListener");
            hierarchyListenerField.setAccessible(true);
        }

        return hierarchyListenerField;
    }
}
