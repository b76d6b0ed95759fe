/*
 * Tells the list differ that items match by shipment local id and match in content when whole
 * shipments are equal.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class ShipmentsDiffCallback : DiffCallback<ShipmentListItem> {
    override fun areItemsTheSame(oldItem: ShipmentListItem?, newItem: ShipmentListItem?): Boolean {
        return oldItem?.shipment?.localId == newItem?.shipment?.localId
    }

    override fun areContentsTheSame(oldItem: ShipmentListItem?, newItem: ShipmentListItem?): Boolean {
        // An item whose shipment changes but keeps its local id is redrawn in place rather than
        // removed and re-added.
        return oldItem?.shipment == newItem?.shipment
    }

    override fun getChangePayload(oldItem: ShipmentListItem?, oldItemPosition: Int, newItem: ShipmentListItem?, newItemPosition: Int): Void? {
        // No payload is given, so a changed item is fully rebound.
        return null
    }
}
