/*
 * Sends app events to the AppsFlyer SDK and, as a singleton conversion listener, turns its
 * attribution callbacks into analytics data. The price and revenue helpers build small parameter
 * maps and pass them to logEvent, which does nothing when isSdkEnabled is false and otherwise
 * needs appContext set. generateReferralLink suspends until ReferralLinkResponseListener resumes
 * it with a link or an exception. Conversion data is filtered into people properties, and a
 * conversion failure is tracked as an Analytics error event.
 */
package com.evvinex.caredroid.careapp.controller

import android.app.Application
import android.text.TextUtils
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib
import com.appsflyer.share.ShareInviteHelper
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import kotlin.coroutines.suspendCoroutine

object AppsFlyerController : AppsFlyerConversionListener {

    val TAG: String = AppsFlyerController::class.java.simpleName

    var devKey: String = "YOUR_APPSFLYER_DEV_KEY"
    /**
     * Computed once when the object initializes, so assigning devKey afterwards does not change
     * whether events are sent.
     */
    val isSdkEnabled: Boolean = !TextUtils.isEmpty(devKey)
    /**
     * Must be assigned before any event is sent or a link is generated; otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appContext: Application

    private val appsFlyerPeopleProperties = setOf(
            "ad_id",
            "af_ad",
            "af_ad_id",
            "af_adset",
            "af_adset_id",
            "af_channel",
            "af_click_lookback",
            "af_google_channel",
            "af_keywords",
            "af_sub1",
            "af_sub2",
            "af_sub3",
            "af_sub4",
            "af_sub5",
            "campaign",
            "campaign_id",
            "cpi",
            "idfa",
            "media_source",
            "utm_campaign",
            "utm_source"
    )

    fun logEvent(eventName: String?, eventMap: Map<String, Any>?) {
        if (!isSdkEnabled) return
        AppsFlyerLib.getInstance().logEvent(appContext, eventName, eventMap)
    }

    fun logPriceEvent(eventName: String, price: Double) {
        logEvent(eventName, hashMapOf("af_price" to price))
    }

    @Synchronized
    fun logRevenueEvent(eventName: String, revenue: Double) {
        // Currency is fixed to USD for every revenue event.
        logEvent(eventName, hashMapOf("af_revenue" to revenue, "af_currency" to "USD"))
    }

    /**
     * Asks the SDK for an invite link carrying the adset; resumes with the link or fails with the
     * listener's error.
     */
    suspend fun generateReferralLink(adset: String): String = suspendCoroutine { continuation ->
        val userId = AppsFlyerLib.getInstance().getAppsFlyerUID(appContext).orEmpty()
        val params = mapOf<String, Any>("af_adset" to adset)
        // The referrer UID is this device's AppsFlyer ID, or empty when the SDK returns null; the
        // coroutine stays suspended until the listener fires.
        ShareInviteHelper.generateInviteUrl(appContext)
                .setReferrerUID(userId)
                .addParameter("af_adset", adset)
                .generateLink(appContext, ReferralLinkResponseListener(continuation, userId, params))
    }

    override fun onAppOpenAttribution(attributionData: MutableMap<String, String>) {
        // do nothing
    }

    override fun onAttributionFailure(errorMessage: String) {
        // do nothing
    }

    override fun onConversionDataFail(errorMessage: String) {
        Analytics.builder()
                .error()
                .customProperty("Name", "AppsFlyer conversion data request failure")
                .customProperty("Description", errorMessage)
                .trackEvent()
    }

    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>) {
        // this is stored in PeopleProperties
        val peopleProperties = hashMapOf<String, Any>()
        conversionData.forEach { entry ->
            if (entry.value != null && appsFlyerPeopleProperties.contains(entry.key)) {
                // Only allowlisted keys with non-null values are kept, under a prefixed name; e.g.
                // media_source=x becomes "AF: media_source"=x.
                peopleProperties["AF: ${entry.key}"] = entry.value
            }
        }
        Analytics.getInstance().setPeoplePropertiesOnce(peopleProperties)
    }
}
