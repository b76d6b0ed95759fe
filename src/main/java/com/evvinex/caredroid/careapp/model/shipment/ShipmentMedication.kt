/*
 * Describes one medication in a shipment and says whether a stop fill may be requested or is
 * already pending, combining the server's allowed mutations and pending requests with a
 * client-side flag.
 */
package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.chimera.type.AvailableMutation
import com.evvinex.caredroid.chimera.type.FillType

data class ShipmentMedication(
        val availableMutations: List<AvailableMutation> = listOf(),
        var clientRequestedStopFill: Boolean = false,
        val displayName: String,
        val parentItemId: String = "",
        val pendingRequest: List<ShipmentsQuery.Pending> = listOf(),
        val fillType: FillType = FillType.UNKNOWN) {

    fun stopFillAllowed(): Boolean {
        if (forceShipmentStopFillable)
            return true
        // Once the client has marked a stop fill, it is no longer offered, even though the server
        // still lists it.
        return availableMutations.contains(AvailableMutation.STOP_FILL) && clientRequestedStopFill == false
    }

    fun stopFillPending(): Boolean = pendingRequest.any { it.type == AvailableMutation.STOP_FILL } || clientRequestedStopFill
}
