/*
 * Stores, keyed by shipment ID, the set of stop-fill request IDs in private shared preferences of
 * the application held by ContextHolder. Callers read or replace a whole set per shipment, remove
 * one shipment's entry, or wipe every entry.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.content.Context
import android.content.SharedPreferences

import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.ContextHolder

internal object ShipmentCacheController {

    private val sharedPrefName = CareDroidAuthorities.createPrefsConst("shipment_stop_fill_request_ids")

    private val stopFillRequestIdCache: SharedPreferences =
        ContextHolder.application.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)!!

    fun getStopFillRequestIds(shipmentId: String): HashSet<String> {
        return stopFillRequestIdCache.getStringSet(shipmentId, hashSetOf()) as HashSet<String>
    }

    fun setStopFillRequestIds(shipmentId: String, requestIds: Set<String>) {
        stopFillRequestIdCache.edit().run {
            putStringSet(shipmentId, requestIds)
            // commit writes synchronously, unlike the apply used by the removal methods.
            commit()
        }
    }

    fun clearStopFillRequestId(shipmentId: String?) {
        // Null or unknown shipment IDs are ignored.
        if (shipmentId != null && stopFillRequestIdCache.contains(shipmentId)) {
            stopFillRequestIdCache.edit().remove(shipmentId).apply()
        }
    }

    fun clear() {
        stopFillRequestIdCache.edit().clear().apply()
    }
}
