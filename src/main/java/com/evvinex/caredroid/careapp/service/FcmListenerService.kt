/*
 * Receives Firebase Cloud Messaging pushes and routes each one by the keys in its data map. Sync
 * pushes are decoded into GcmParams, and determineAction picks an FcmAction. That action posts to
 * the EventBus, starts performSync, or does both. Community pushes build a notification and start
 * a content sync, and Mixpanel pushes go to Mixpanel's helper. onNewToken hands a new token to
 * Mixpanel and AppsFlyer, then posts it to the server while holding the session lock, which it
 * releases in a finally block.
 */
package com.evvinex.caredroid.careapp.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.Spanned
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.deserialize
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.toSpannedHtml
import com.evvinex.caredroid.ktx.whenLoggable

import com.appsflyer.AppsFlyerLib
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.controller.PushNotificationController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.DeviceInfo
import com.evvinex.caredroid.careapp.model.GcmParams
import com.evvinex.caredroid.careapp.model.community.GcmPayload
import com.evvinex.caredroid.careapp.service.api.DevicesApi
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.mixpanel.android.mpmetrics.MixpanelFCMMessagingService

/**
 * Only the first matching branch of the data keys runs per message, and any unmatched message is
 * reported rather than dropped silently.
 */
class FcmListenerService : FirebaseMessagingService() {
    /**
     * Simple class to let us know when the actions that needs to be taken on the receiving of the GCM intent.
     */
    sealed class FcmAction {
        /**
         * [Sync] will sync the given person data in the DB
         */
        internal object Sync : FcmAction()

        /**
         * [Propagation] will post an event on the EventBus to proceed the [syncTargets]
         * with the sync from the server
         */
        internal class Propagation(val syncTargets: Array<String>) : FcmAction()

        /**
         * [SyncAndPropagation] will sync the given person data and will also post an event on
         * the EventBus to proceed the [syncTargets] with the sync from the server
         */
        internal class SyncAndPropagation(val syncTargets: Array<String>) : FcmAction()
    }

    companion object {
        /**
         * Exposes TAG as a plain static field, so Java callers can read it without going through
         * Companion.
         */
        @JvmField
        val TAG: String = FcmListenerService::class.java.simpleName
    }



    /**
     * Array membership of "shipment_center" in mKind decides whether to propagate, and the
     * notification id decides whether to sync as well. For example, mKind ["shipment_center"] with
     * id "" gives Propagation, while id "n1" gives SyncAndPropagation. Any mKind without that
     * entry gives Sync, whatever the id.
     */
    fun determineAction(params: GcmParams): FcmAction {
        val action: FcmAction

        if (params.mKind.contains("shipment_center") && params.mNotificationId.isEmpty()) {
            action = FcmAction.Propagation(syncTargets = params.mKind)
        } else if (params.mKind.contains("shipment_center") && params.mNotificationId.isNotEmpty()) {
            action = FcmAction.SyncAndPropagation(syncTargets = params.mKind)
        } else {
            action = FcmAction.Sync
        }

        return action
    }

    /**
     * Called when message is received.
     *
     * @param message the message
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Every data entry is logged at debug level as "key: value" pairs joined by commas, before
        // any routing.
        val type = "Data"
        val data = message.data.entries.map {
            "${it.key}: ${it.value}"
        }.joinToString(", ")
        Jalvibex.log("$type: $data", JalvibexLogLevel.Debug)

        // Within a sync push, the literal "true" asks for a full sync and ends handling. Any other
        // present value is treated as GcmParams JSON.
        if (message.data["cztype"] == "sync") {
            val syncFull = message.data["sync"]
            if (syncFull == "true") {
                SyncService.syncFull(applicationContext)
                return
            }

            if (!syncFull.isPresent()) {
                return
            }

            try {
                // If deserialize returns null, the !! throws here. The catch below then reports
                // it, so no partial work is done.
                val dataObject = deserialize(syncFull, GcmParams::class.java)!!

                // The notification id is recorded before the action runs, so it is stored even if
                // the sync later fails.
                if (dataObject.mNotificationId.isPresent()) {
                    PushNotificationController.getInstance().addNotificationId(dataObject.mNotificationId)
                }

                when (val action = determineAction(params = dataObject)) {
                    is FcmAction.Sync -> performSync(params = dataObject)
                    is FcmAction.Propagation -> EventProvider.BUS.post(action)
                    is FcmAction.SyncAndPropagation -> {
                        // A fresh Propagation carrying the same targets is posted, so EventBus
                        // subscribers only need to handle Propagation. It is posted before the
                        // sync is started.
                        val propagation = FcmAction.Propagation(action.syncTargets)
                        EventProvider.BUS.post(propagation)
                        performSync(params = dataObject)
                    }
                }
            } catch (e: Exception) {
                // Failures from decoding or dispatch are reported, and the service call returns
                // normally.
                CareDroidBugReport.report(e)
            }
        } else if (message.data["czcommunity"] == "payload") {

            val payloadJsonObject = message.data["payload"]

            if (!payloadJsonObject.isPresent()) {
                return
            }

            // A malformed payload is reported and a null one is skipped, so neither propagates
            // out of onMessageReceived.
            val payload = try {
                deserialize(payloadJsonObject, GcmPayload::class.java)
            } catch (e: Exception) {
                CareDroidBugReport.report(e)
                null
            } ?: return
            Jalvibex.log("Community push payload: $payloadJsonObject", JalvibexLogLevel.Debug)

            // Nothing is shown and no sync runs when ensureValid returns false.
            if (payload.ensureValid()) {
                // The payload hash is used as both the PendingIntent request code and the
                // notification id. A later payload with the same hash replaces the earlier
                // notification, and FLAG_CANCEL_CURRENT replaces its intent.
                val messageId = payload.hashCode()
                val intent = IntentUtils.createRestartAppIntent(applicationContext, LauncherActivity::class.java)
                val ciurl = payload.ciurl
                if (ciurl.isPresent()) {
                    // The optional ciurl becomes the intent data, so LauncherActivity receives the
                    // link when the notification is tapped.
                    intent.data = Uri.parse(ciurl)
                }

                val pendingIntent = PendingIntent.getActivity(applicationContext, messageId, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                // An empty body gives null content text, so the notification shows only the title.
                // Otherwise the body is rendered from HTML.
                val notificationBody: Spanned? = when (TextUtils.isEmpty(payload.body)) {
                    true -> null
                    else -> payload.body.toSpannedHtml(0)
                }

                /**
                 * Build and emit the community notification here.
                 */
                NotificationCompat.Builder(applicationContext, "channel_community")
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.ic_notification_icon)
                        .setContentTitle(payload.title)
                        .setContentText(notificationBody)
                        .setAutoCancel(true)
                        .let {
                            // The notification is posted with the same messageId that was used for
                            // the PendingIntent.
                            NotificationManagerExt.getInstance().notify(messageId, it)
                        }

                /**
                 * Sync the community content to get the new data
                 */
                SyncService.syncFullForContent(applicationContext, 56)
            }
        } else if (message.data["message_type"] == "deleted_messages") {
            // Deleted messages need no handling
        } else if ((message.data["mp_message"]).isPresent()) {
            // The whole RemoteMessage is copied into intent extras for Mixpanel's renderer.
            val intent = Intent()
            intent.putExtras(message.toIntent())
            if (!intent.hasExtra("mp_icnm")) {
                // When the push names no icon, this supplies the resource entry name of the app's
                // notification icon under "mp_icnm".
                intent.putExtra("mp_icnm", applicationContext.resources.getResourceEntryName(R.drawable.ic_notification_icon))
            }
            MixpanelFCMMessagingService.showPushNotification(applicationContext, intent)

        } else if (message.data.containsKey(key = "af-uinstall-tracking")) {
            // AppsFlyer uninstall tracking messages need no handling
        } else {
            val messageData = message.data.entries.map {
                "${it.key}: ${it.value}"
            }.joinToString(", ")
            // The full data map is included in the report, so an unknown push type can be
            // identified from it.
            CareDroidBugReport.report(Exception("Unable to handle FCM message. Data: $messageData"))
        }
    }

    /**
     * Called if InstanceID token is updated. This may occur if the security of
     * the previous token had been compromised. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    override fun onNewToken(token: String) {
        // The token is attached to crash reports as extra data, so later reports show which token
        // the device held.
        CareDroidBugReport.addCrashExtraData("fcm_token", token)

        MixpanelFCMMessagingService.addToken(token)
        // AppsFlyer is only told of the token when its SDK is enabled. A failure there is reported
        // and does not stop the server update below.
        if (AppsFlyerController.isSdkEnabled) {
            try {
                AppsFlyerLib.getInstance()
                        .updateServerUninstallToken(AppsFlyerController.appContext, token)
            } catch (e: Exception) {
                CareDroidBugReport.report("Failed to update uninstall token on AppsFlyer", e)
            }
        }


        // Update the device's FCM token
        val tagId = getTagId()
        System.currentTimeMillis()

        try {
            // The device is posted only when a session is active and the lock for this tagId is
            // obtained. If lockSession returns false, the post is skipped for this token.
            if (SessionController.getInstance().isSessionActive && SessionController.getInstance().lockSession(tagId)) {
                var caughtException: Exception? = null
                try {
                    val session = SessionController.getInstance().get()
                    val context = applicationContext
                    // ANDROID_ID is sent as vendorId, alongside the package name and device model.
                    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                    val devicePostObject = DeviceInfo().apply {
                        appId = context.packageName
                        name = Build.MODEL
                        platform = "android"
                        this.token = token
                        vendorId = androidId
                    }
                    val devicesApi = DevicesApi()
                    // Sends the token with the current session, so the server can target this
                    // device.
                    devicesApi.postDevice(session, devicePostObject)
                } catch (e: Exception) {
                    // Errors from building or posting the device are kept for the finally log but
                    // are not sent to CareDroidBugReport.
                    caughtException = e
                    whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
                } finally {
                    whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $caughtException")
                    // Unlocking in finally releases the session lock even when postDevice throws.
                    SessionController.getInstance().unlockSession()
                }
            }
        } catch (e: Exception) {
            whenLoggable("CZDb", "runSafely() - caught exception: $e")
            // This outer catch reports errors from the session checks, locking or unlocking, which
            // the inner catch does not cover.
            CareDroidBugReport.report(e)
        }

    }

    /**
     * The mKind values are mapped to entity type ids, and type 12 is added to that list. The sync
     * targets the local person that matches mBelovedId.
     */
    fun performSync(params: GcmParams) {
        val syncTypes = SyncHelperMain.matchEntitiesType(params.mKind).apply {
            // Content type 12 is always synced as well
            add(12)
        }
        // The server-side mBelovedId is turned into the local row id. When no local person
        // matches, no sync is started.
        val personId = OrmLiteUtils.queryPersonById(params.mBelovedId)?.localId

        if (null != personId) {
            val context: Context = applicationContext
            SyncService.syncPartialForPerson(context, personId, *syncTypes.toTypedArray())
        }
    }
}
