/*
 * Configures the user_transition module: it reports no analytics type and hands out a single
 * UserTransitionLocalSettings stored under the module's name.
 */
package com.evvinex.caredroid.careapp.ui.modules.user_transition

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class Config(context: Context) : ModuleConfig(context) {

    private val mSettingsUser = UserTransitionLocalSettings(context, "user_transition")

    override fun getName(): String = "user_transition"

    override fun getAnalyticsType(): String? = null

    /**
     * Callers must ask for UserTransitionLocalSettings or a supertype; any other type fails where
     * the result is used.
     */
    override fun <SettingsType : ModuleLocalSettings> getModuleSettings(): SettingsType {
        @Suppress("UNCHECKED_CAST")
        return mSettingsUser as SettingsType
    }
}
