/*
 * Keeps the chosen notification track as JSON under one key in module settings. If the key is
 * missing at construction, the default track is written, so later reads find a value. setCustom
 * and setDefault overwrite that key, and notificationTrack parses it back.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.content.Context
import com.evvinex.caredroid.ktx.toJson
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class NotificationSoundsLocalSettings(context: Context, name: String) : ModuleLocalSettings(context, name) {

    companion object {

        @JvmField
        val TAG: String = NotificationSoundsLocalSettings::class.java.simpleName

        @JvmField
        val CUSTOM_NOTIFICATION_SOUND: String = Authorities.createKeyConst(TAG, "customNotificationSound")
    }

    init {

        if (!contains(CUSTOM_NOTIFICATION_SOUND)) {
            setDefault()
        }
    }

    /**
     * Parsed from the stored JSON on every get, so each access returns a new object.
     */
    val notificationTrack: NotificationTrack
        get() = GsonFactory.getCacheFactory().fromJson(getString(CUSTOM_NOTIFICATION_SOUND), NotificationTrack::class.java)

    fun setCustom(notificationTrack: NotificationTrack) {
        putString(CUSTOM_NOTIFICATION_SOUND, notificationTrack.toJson())
    }

    fun setDefault() {
        putString(CUSTOM_NOTIFICATION_SOUND, DefaultNotificationTrack().toJson())
    }
}
