/*
 * Wraps the Firebase Remote Config singleton: getters read the active config, and two fetch paths,
 * one fire-and-forget and one suspending with a timeout, both end in handleFetchResult. That
 * method snapshots old values, activates fetched values only on success, unregisters the pharmacy
 * partner branding tweak and logs old-to-new values. recordWelcomeScreenTestValue runs a short
 * fetch and then traces the welcome screen value.
 */
package com.evvinex.caredroid.careapp.controller

import com.evvinex.caredroid.ktx.whenLoggable
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

object FirebaseRemoteConfigController {

    var remoteConfigInitialized = false

    val defaultConfig = mapOf(
        "dev_new_patient_offer_name" to "",
        "pharmacy" to "Default",
        "pharmacy_partner_branding" to "",
        "dev_welcome_screen_test" to "Default"
    )

    fun firebaseInstance(): FirebaseRemoteConfig {
        // The !! turns a null instance into a NullPointerException here rather than at a later
        // use.
        return FirebaseRemoteConfig.getInstance()!!
    }

    /**
     * Partner branding to ask the services endpoint for; empty when none is configured.
     */
    fun getPharmacyBrandingOption(): String {
        return firebaseInstance().getString("pharmacy_partner_branding")
    }

    // NB: This value is synchronous
    fun getPharmacyOption(): String {
        return firebaseInstance().getString("pharmacy")
    }

    fun fetchConfigAsync() {
        whenLoggable("CZFirebase", "CZFirebase", "fetchConfigAsync()")

        val fbInstance = FirebaseInstanceId.getInstance()
        whenLoggable("CZFirebase", "FirebaseInstanceId:\n" + fbInstance.token)

        val config = firebaseInstance()
        // Developer mode sets the cache interval to 0 so every call fetches; otherwise values
        // cached less than 3600 seconds ago are reused.
        val fetchIntervalInSeconds: Long = if (firebaseInstance().info.configSettings.isDeveloperModeEnabled) 0L else 3600L

        config.fetch(fetchIntervalInSeconds)
            .addOnCompleteListener { handleFetchResult(it.isSuccessful) }
    }

    suspend fun fetchConfig(timeoutInSeconds: Long) {
        // The timeout is in milliseconds, e.g. 3 seconds becomes 3000; on expiry the wait is
        // cancelled, handleFetchResult is skipped and the function returns normally.
        withTimeoutOrNull(1000 * timeoutInSeconds) {
            val taskResult = suspendCancellableCoroutine<Task<Void>> { cont ->
                firebaseInstance().fetch()
                    .addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener { cont.resume(it) })
            }
            handleFetchResult(taskResult.isSuccessful)
        }
    }

    private fun handleFetchResult(success: Boolean) {
        // do things BEFORE we update remote config so that we can gather
        // the old value and new one and determine if there have been changes

        // used to track the state of multiple remote config values
        val weirdConfigs = mutableListOf<String>()

        // collect other states
        val newPatientOfferNameConfig = firebaseInstance().getString("dev_new_patient_offer_name")

        // collect the pharmacy option before it switches
        val currentPharmacy = getPharmacyOption()

        // A failed fetch leaves the previously active values in place, so the logged before and
        // after values match.
        if (success) {
            firebaseInstance().activateFetched()
        }

        // Runs on every result, successful or not.
        Analytics.getInstance().unregisterPharmacyPartnerBrandingTweak()

        weirdConfigs += "dev_new_patient_offer_name: `$newPatientOfferNameConfig` -> `${firebaseInstance().getString("dev_new_patient_offer_name")}`"

        weirdConfigs += "pharmacy: `$currentPharmacy` -> `${getPharmacyOption()}`"

        weirdConfigs += "pharmacy_partner_branding: `` -> ``"

        weirdConfigs += "dev_welcome_screen_test: `` -> `${firebaseInstance().getString("dev_welcome_screen_test")}`"

        val weirdConfigString = weirdConfigs.joinToString("\n", "Success: $success\n")

        whenLoggable("CZFirebase", weirdConfigString)
    }

    suspend fun recordWelcomeScreenTestValue() {
        // Waits up to three seconds; on timeout or failure, the trace still records whatever value
        // is currently active.
        fetchConfig(3)
        Analytics.getInstance()
        Analytics.builder()
            .trace()
            .name("Dev Welcome Screen Test")
            .result(firebaseInstance().getString("dev_welcome_screen_test"))
            .trackEvent()
    }
}
