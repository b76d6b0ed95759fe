/*
 * Module configuration for tracking print. It reports no analytics type, gives a fixed name and a
 * localized title, and looks up its local settings under the name "tracking" rather than its own.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.content.Context

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

import app.util.SharedHelpers

class Config(context: Context) : ModuleConfig(context) {

    override fun getAnalyticsType(): Nothing? = null

    override fun getName(): String = "tracking_print"

    override fun getTitle(): String = mResources.getString(R.string.module_tracking_print_title)

    /**
     * The cast to T is unchecked, so a wrong requested settings type only fails where the result
     * is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings(): T = SharedHelpers.getModuleSettingsByName("tracking") as T
}
