/*
 * Reads the install referrer once from the Play install-referrer service and hands it to
 * ReferralController. It also sends one analytics trace describing the result. startConnection is
 * asynchronous, so all the work happens in the setup callback. The callback reads the referrer
 * only when the response code is OK, updates the referral state, builds the trace with the utm and
 * partner fields parsed from the same string, and then closes the connection. A disconnect
 * callback does nothing, so the referrer is not requested again after a lost connection.
 */
package com.evvinex.caredroid.careapp.controller

import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.net.Uri
import com.evvinex.caredroid.careapp.utils.getTagId
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import java.util.concurrent.TimeUnit

object InstallReferrerController {

    /**
     * Get the [InstallReferrerClient] being notified when the app was installed,
     * then extract and save the value of the install referrer
     */
    fun acquireInstallReferrer() {
        // The client is a local value captured by the listener below, which both reads from it and
        // closes it once setup finishes.
        val referrerClient = InstallReferrerClient.newBuilder(ContextHolder.application).build()
        referrerClient.startConnection(object : InstallReferrerStateListener {

            @SuppressLint("SwitchIntDef")
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                // Any response other than OK, such as an unsupported feature or an unavailable
                // service, gives a null referrer. The lint suppression is there because this when
                // does not list every IntDef response constant.
                val referralInfo = when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> referrerClient.installReferrer.installReferrer
                    else -> null
                }

                // Putting a scheme, a host and "?" in front of the raw referrer turns a string
                // such as "utm_source=a&cohort=b" into a URI whose pairs read as query parameters.
                // Nothing is updated when the referrer is null.
                referralInfo?.let { ReferralController.getInstance().update(Uri.parse("http://fake.com?$it")) }

                // Only PackageManager.NameNotFoundException is caught here, and it is reported.
                // After the catch, control still reaches endConnection below.
                try {
                    val context = ContextHolder.application
                    val firstInstallTime = PlatformUtils.getFirstInstallTime(context)
                    // The elapsed milliseconds are truncated to whole seconds; for example, an
                    // install 90,500 ms ago gives 90.
                    val timeSinceInstalled = TimeUnit.SECONDS.convert(System.currentTimeMillis() - firstInstallTime, TimeUnit.MILLISECONDS)
                    // The "URL" property holds null when no referrer was read, and the response
                    // code is sent as is, so failed lookups are traced too.
                    Analytics.builder()
                            .trace()
                            .name("Install referrer")
                            .customProperty("URL", referralInfo)
                            .customProperty("Response code", responseCode)
                            .customProperty("Time since install", timeSinceInstalled)
                            .customProperty(
                                    "App backgrounded",
                                    ReferralController.getInstance().appBackgrounded
                            )
                            .apply {
                                // The campaign fields are added only when a referrer exists. They
                                // are parsed from a URI built the same way as the one passed to
                                // ReferralController.
                                referralInfo?.let {
                                    with(Uri.parse("http://fake.com?$it")) {
                                        // getQueryParameter returns the decoded value for a key,
                                        // or null when the key is absent, so missing campaign keys
                                        // reach the builder as null.
                                        val cohort = getQueryParameter("cohort")
                                        val referral = getQueryParameter("referral")
                                        val partner = getQueryParameter("partner")
                                        val utmSource = getQueryParameter("utm_source")
                                        val utmMedium = getQueryParameter("utm_medium")

                                        utmCampaign(getQueryParameter("utm_campaign"))
                                                .utmMedium(utmMedium)
                                                .utmSource(utmSource)
                                                .partner(partner)
                                                .cohort(cohort)
                                                .referral(referral)
                                    }
                                }
                            }
                            .trackEvent()
                } catch (exception: PackageManager.NameNotFoundException) {
                    InstallReferrerController.getTagId()
                    CareDroidBugReport.report("Failed to track trace event", exception)
                }

                // This runs for OK and non-OK codes alike, so the connection is released after the
                // single read.
                referrerClient.endConnection()
            }

            // No reconnect is attempted, so a dropped service connection ends this acquisition
            // without a referrer read.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }
}
