/*
 * Registers the shipment module: its name constant, delivery icon and analytics label, plus
 * routing of the shipment-list and single-shipment URIs to ShipmentsResolver.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig

class Config(val context: Context) : ModuleConfig(context) {
    override fun getName(): String = SHIPMENT_CENTER_SYNC
    override fun getIcon(): Drawable? = ContextCompat.getDrawable(context, R.drawable.icon_delivery)
    override fun getAnalyticsType(): String = "Shipment"

    override fun bindUris(matcher: ModuleCiuriMatcher) {
        // Each URI gets its own resolver instance, both built from the same context and this
        // config.
        matcher.addURI(ShipmentsResolver.SHIPMENTS_URI, ShipmentsResolver(context, this))
        matcher.addURI(ShipmentsResolver.SHIPMENT_ITEM_URI, ShipmentsResolver(context, this))
    }

}
