/*
 * Runs only on full-strategy syncs with Play Services enabled. It fetches the Firebase instance ID
 * token and blocks the sync thread until the task completes or the timeout passes. It then posts a
 * DeviceInfo to the devices API, built from the package name, device model, token and Android ID.
 * Every failure path (task exception, missing token, timeout or post error) goes to
 * failedTokenRetrieval, which only records a debug analytics event.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors

import android.content.Context
import android.content.SyncResult
import android.os.Build
import android.provider.Settings
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.DeviceInfo
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.DevicesApi
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class FcmTokenConnector : BaseConnector(true) {

    override fun sync(
        context: Context,
        content: Content,
        session: Session,
        parameters: SyncParameters,
        previousRevision: Any?,
        result: SyncResult
    ) {
        // Non-full strategies skip the token step entirely, and runCatching discards any exception
        // so the sync itself never fails here.
        if (parameters.strategy.isFull) runCatching {
            // runBlocking bridges the suspend call into the synchronous sync method, holding the
            // thread for up to the timeout.
            runBlocking { if (PlatformUtils.isGooglePlayServicesEnabled()) obtainFcmToken(context, session) }
        }
    }

    suspend fun obtainFcmToken(context: Context, session: Session, timeoutInSeconds: Long = 60) {
        // The timeout is given in milliseconds, so the default 60 s becomes 60000. A null result
        // means the timer expired.
        withTimeoutOrNull<Unit>(timeoutInSeconds * 1000) {
            // The listener runs on the main-thread executor and resumes with the finished task on
            // either success or failure.
            suspendCancellableCoroutine<Task<InstanceIdResult>> { continuation ->
                FirebaseInstanceId
                    .getInstance()
                    .instanceId
                    .addOnCompleteListener(TaskExecutors.MAIN_THREAD, OnCompleteListener { continuation.resume(it) })
            }.also {
                // The exception is checked first. Otherwise a non-null token is reported. The
                // fallback is reached only when both the exception and the token are null, because
                // apply returns its non-null receiver.
                it.exception?.apply { failedTokenRetrieval(this, message) } ?: it.result?.token?.apply {
                    successfulTokenRetrieval(context, session, this)
                } ?: failedTokenRetrieval(null, "Unexpected code path for error")
            }
        } ?: failedTokenRetrieval(null, "Fcm token retrieval timed out after $timeoutInSeconds seconds.")
    }

    private fun successfulTokenRetrieval(context: Context, session: Session, token: String?) {
        if (token != null) {
            // ANDROID_ID is sent as vendorId.
            val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val deviceInfo = DeviceInfo().let {
                it.appId = context.packageName
                it.name = Build.MODEL
                it.platform = "android"
                it.token = token
                it.vendorId = androidId
                it
            }

            try {
                DevicesApi().postDevice(session, deviceInfo)
            } catch (e: Exception) {
                // A failed post is only logged, so the sync continues.
                failedTokenRetrieval(e, "Failed to post fcmToken to server: $token")
            }
        } else {
            failedTokenRetrieval(null, "Unable to report fcm token to server. Push notifications will not work!")
        }
    }

    fun failedTokenRetrieval(exception: Exception?, message: String?) {
        Analytics.builder().debug().name("Fcm failure").reason(message).exception(exception).trackEvent()
    }

    companion object {
        @JvmField
        val TAG: String = FcmTokenConnector::class.java.simpleName
    }
}
