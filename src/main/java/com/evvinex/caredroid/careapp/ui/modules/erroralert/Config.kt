/*
 * Supplies the error-alert module's configuration: a fixed module name, no analytics type, and one
 * local settings store opened under that same name.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class Config(context: Context) : ModuleConfig(context) {

    override fun getName(): String? {
        return "excluded_user"
    }

    override fun getAnalyticsType(): String? {
        return null
    }

    val settings: ErrorAlertLocalSettings = ErrorAlertLocalSettings(context, "excluded_user")

    /**
     * The cast is unchecked, so callers must ask for ErrorAlertLocalSettings or a supertype; the
     * same settings instance is returned every time.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings(): T {
        return settings as T
    }
}
