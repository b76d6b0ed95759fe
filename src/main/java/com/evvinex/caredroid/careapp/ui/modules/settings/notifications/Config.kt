/*
 * Supplies the notification-sounds module's name and a settings store created under that same
 * name.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String {
        return "settings_notifications_sounds"
    }

    val settings = NotificationSoundsLocalSettings(context, "settings_notifications_sounds")

    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings(): T {
        // The cast is unchecked, so a caller asking for a wrong type fails where the result is
        // used.
        return settings as T
    }
}
