/*
 * Resolves, once from the given context, the colors used to draw shipment items, plus the string
 * resource for a failed stop-fill request.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.content.Context

import androidx.core.content.ContextCompat

import com.evvinex.caredroid.careapp.R

class ShipmentItemResources(context: Context) {
    val defaultCardBackground = ContextCompat.getColor(context, R.color.pure_white)
    val delayedHeaderBackground = ContextCompat.getColor(context, R.color.orange_100)
    val pendingTextColor = ContextCompat.getColor(context, R.color.amber_500)
    val pendingRequestBackground = ContextCompat.getColor(context, R.color.orange_50)
    /**
     * Kept as a resource ID, not resolved text.
     */
    val stopFillFailedMessage = R.string.module_shipments_ephemeral_error_stopfill_failed
}
