package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.content.Context

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver

class ShipmentsResolver(appContext: Context, config: Config) : SimpleModuleViewResolver(appContext, config) {

    companion object {
        /**
         * The list URI matches any person id through the wildcard segment and ends at "shipments";
         * the item URI adds one more wildcard segment for a single shipment.
         */
        @JvmField
        val SHIPMENTS_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("shipments").build()

        val SHIPMENT_ITEM_URI = ModuleCiUri.newBuilder().segment("people").segment("*").segment("shipments").segment("*").build()
    }
}
