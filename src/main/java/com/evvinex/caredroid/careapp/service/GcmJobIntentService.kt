package com.evvinex.caredroid.careapp.service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log

import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.controller.PushNotificationController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.GcmParams
import com.evvinex.caredroid.careapp.model.community.GcmPayload
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.ktx.deserialize
import com.evvinex.caredroid.ktx.isPresent
import com.google.android.gms.gcm.GoogleCloudMessaging

class GcmJobIntentService : JobIntentService() {

    /**
     * Ignores intents with no extras or whose message type is not a plain message.
     */
    override fun onHandleWork(intent: Intent) {
        val extras = intent.extras
        val messageType = GoogleCloudMessaging.getInstance(this).getMessageType(intent)

        if (extras != null && !extras.isEmpty && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE == messageType) {
            Log.v(TAG, "Received: $extras")

            /* Recover the push notification type */
            val type = intent.getStringExtra("gcmType")

            /* Execute the correct strategy regarding the push notification type */
            if (TextUtils.equals(type, "evvinex")) {
                handleEvviNexGcm(extras)
            } else if (TextUtils.equals(type, "community")) {
                handleCommunityGcm(extras)
            }
        }
    }

    private fun handleEvviNexGcm(extras: Bundle) {
        /* If the flag "sync" is set to true, a manual synchronization is required */
        if ("true" == extras.getString("sync", "false")) {
            SyncService.syncFull(applicationContext)
        } else {
            /* Re-use the bundle to extract JSON */
            val json = extras.getString("sync", null)
            // A missing or empty value leaves nothing to do.
            if (json.isPresent()) {

                /* Interpret the content of the bundle */
                try {
                    /* Read the PUSH notification parameters */
                    val gcmParams = deserialize(json, GcmParams::class.java)!!

                    /* Update the received notification ids */
                    if (!TextUtils.isEmpty(gcmParams.mNotificationId)) {
                        // Recorded before choosing an action, so every push with an id is tracked
                        // whatever action follows.
                        PushNotificationController.getInstance().addNotificationId(gcmParams.mNotificationId)
                    }

                    /* Determine the appropriate action to take */
                    val gcmAction = determineGcmAction(gcmParams)

                    /* Execute the appropriate action */
                    if (gcmAction is GcmAction.Sync) {
                        performSync(gcmParams)
                    } else if (gcmAction is GcmAction.Propagation) {
                        propagateAction(gcmAction)
                    } else if (gcmAction is GcmAction.SyncAndPropagation) {
                        performSyncAndPropogateAction(gcmAction, gcmParams)
                    }
                } catch (ex: Exception) {
                    // Any parse or handling failure is reported and swallowed so the job still
                    // completes.
                    CareDroidBugReport.report(ex)
                }
            }
        }
    }

    private fun handleCommunityGcm(extras: Bundle) {
        val json = extras.getString("payload")
        // With no payload nothing is shown.
        if (!json.isPresent()) {
            return
        }

        // Unlike the EvviNex path this is not caught, so a parse failure escapes onHandleWork.
        val payload = deserialize(json, GcmPayload::class.java)!!
        CareDroidBugReport.log("Community push payload: $json")

        if (payload.ensureValid()) {
            // The payload hash serves as both the PendingIntent request code and the notification
            // id, so an equal payload replaces the earlier notification.
            val id = payload.hashCode()

            /* Contextual intent on click */
            val intent = IntentUtils.createRestartAppIntent(applicationContext, LauncherActivity::class.java)
            val deeplink = payload.ciurl
            if (deeplink.isPresent()) {
                intent.data = Uri.parse(deeplink)
            }
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same id so the new
            // deeplink is used.
            val contentIntent = PendingIntent.getActivity(applicationContext, id, intent, PendingIntent.FLAG_CANCEL_CURRENT)

            /* Create the notification object to be displayed */
            val text = if (TextUtils.isEmpty(payload.body)) null else Html.fromHtml(payload.body)

            // The second setSmallIcon call overrides the first, so the notification icon is shown.
            @Suppress("DEPRECATION")
            val notification = NotificationCompat.Builder(applicationContext, "channel_community")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.drawable.ic_notification_icon)
                    .setContentTitle(payload.title)
                    .setContentText(text)
                    .setAutoCancel(true)

            NotificationManagerExt.getInstance().notify(id, notification)
        }
    }

    /* Execute push related action */
    private fun performSyncAndPropogateAction(syncAndPropagate: GcmAction.SyncAndPropagation, gcmParams: GcmParams) {
        Log.v(TAG, "performSyncAndPropogateAction()")

        // The same targets are posted as a Propagation event before the sync starts.
        val propagation = GcmAction.Propagation(syncAndPropagate.syncTargets)
        propagateAction(propagation)
        performSync(gcmParams)
    }

    private fun propagateAction(propagation: GcmAction.Propagation) {
        Log.v(TAG, "propagateAction()")
        EventProvider.get().post(propagation)
    }

    private fun performSync(gcmParams: GcmParams) {
        Log.v(TAG, "performSync()")

        /* Execute according to the push notification parameters */
        val types = SyncHelperMain.matchEntitiesType(gcmParams.mKind)
        // Content type 12 is always added to whatever types the kind maps to.
        types.add(12)

        val person = OrmLiteUtils.queryPersonById(gcmParams.mBelovedId)
        // Without a matching local person no sync is started.
        if (person != null) {
            SyncService.syncPartialForPerson(applicationContext, person.localId, *types.toTypedArray())
        }
    }

    /**
     * A shipment-center kind with an empty notification id only propagates, without syncing.
     */
    private fun getShipmentMutationConfirmation(gcmParams: GcmParams): Boolean {
        val kindClass = gcmParams.mKind
        val byShipmentCenter = kindClass.contains("shipment_center")
        // mNotificationId.isEmpty() is called directly here, unlike the TextUtils check above.
        return (byShipmentCenter && gcmParams.mNotificationId.isEmpty())
    }

    private fun getShipmentMutationNotification(gcmParams: GcmParams): Boolean {
        val kindClass = gcmParams.mKind
        val byShipmentCenter = kindClass.contains("shipment_center")
        return (byShipmentCenter && gcmParams.mNotificationId.isNotEmpty())
    }

    /* Select action by push notification parameters */
    private fun determineGcmAction(gcmParams: GcmParams): GcmAction {
        // Order matters: the two shipment checks are mutually exclusive on the notification id,
        // and anything else falls back to a plain sync.
        return when {
            getShipmentMutationConfirmation(gcmParams) -> GcmAction.Propagation(gcmParams.mKind)
            getShipmentMutationNotification(gcmParams) -> GcmAction.SyncAndPropagation(gcmParams.mKind)
            else -> GcmAction.Sync
        }
    }

    /* Type of action to perform appear dependent of push notification */
    sealed class GcmAction {

        /* Default only run sync */
        object Sync : GcmAction()

        /* If push notification require post sync message push */
        class SyncAndPropagation(val syncTargets: Array<String>) : GcmAction()

        /* If push notification just have post sync message push */
        class Propagation(val syncTargets: Array<String>) : GcmAction()
    }

    companion object {
        private val TAG = GcmJobIntentService::class.java.simpleName

        /**
         * One fixed job id is created per process and shared by all enqueued work for this
         * service.
         */
        private val JOB_ID = Authorities.createItemId()

        fun enqueueWork(context: Context, work: Intent, type: String) {
            // The type is stored in the intent so onHandleWork can route it to the EvviNex or
            // community handler.
            work.putExtra("gcmType", type)
            JobIntentService.enqueueWork(context, GcmJobIntentService::class.java, JOB_ID, work)
        }
    }
}
