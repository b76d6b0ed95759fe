/*
 * Module configuration for the pharmacy partner flow. It gives the module name and the content
 * types to sync, binds no URIs and reports no analytics type. It also exposes one
 * OrdersLocalSettings built under the same name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.OrdersLocalSettings

class Config(context: Context) : ModuleConfig(context) {

    override fun getName() = "pharmacy_partner_flow"

    override fun getSyncContentTypes(): Array<Int> = arrayOf(2, 32, 48, 25, 11, 10, 0, 29)

    override fun bindUris(matcher: ModuleCiuriMatcher) {}

    override fun getAnalyticsType() = null

    /**
     * Created once for each Config, using the same key string that getName returns.
     */
    val settings = OrdersLocalSettings(context, "pharmacy_partner_flow")

    /**
     * The cast is unchecked, so callers must ask for OrdersLocalSettings or a supertype of it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ModuleLocalSettings> getModuleSettings() = settings as T

}
