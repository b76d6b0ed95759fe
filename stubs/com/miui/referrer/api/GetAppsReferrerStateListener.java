/*
 * Stand-in for the Xiaomi GetApps install-referrer API (not served by the registries). The AppsFlyer SDK
 * implements this listener in a class that the JVM must load when the SDK starts; the SDK only uses the
 * store's client when com.miui.referrer.api.GetAppsReferrerClient exists, which it does not here (as on a
 * phone without that store).
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
