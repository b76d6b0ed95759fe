/*
 * Holds one shipment's delivery data and medications, and derives a date-based local ID, a
 * pending-request flag and whether the shipment may be edited.
 */
package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.chimera.type.AvailableMutation
import org.joda.time.LocalDate

data class Shipment(
        val actualDeliveryDate: LocalDate? = null,
        val delayed: Boolean = false,
        val firstDoseConsumptionDate: LocalDate? = null,
        val id: String? = null,
        val medications: List<ShipmentMedication> = listOf(),
        val stopFillFailures: List<ShipmentsQuery.StopFillFailure>? = null,
        val scheduledArrival: LocalDate,
        val shippingAddress: String? = null,
        val trackingUrl: String? = null,
        val type: ShipmentType,
        val status: ShipmentStatus = ShipmentStatus()) {

    /**
     * Built from the scheduled arrival date alone, so two shipments due on the same day share one
     * local ID.
     */
    val localId: String
        get() = scheduledArrival.toString()

    val localIdLong: Long
        get() = localId.hashCode().toLong()

    /**
     * Recomputed on each read, so it follows later changes to a medication's mutable
     * clientRequestedStopFill flag.
     */
    val hasPendingRequests: Boolean
        get() = medications.any {
            it.pendingRequest.isNotEmpty() || it.clientRequestedStopFill
        }

    /**
     * Unlike the getters above, this is evaluated once, when the object is built.
     */
    val medicationNames = medications.map { it.displayName }

    // A scheduled shipment is editable while nothing is pending and some medication still allows a stop fill
    fun editable(): Boolean {
        // This top-level override skips every other check when it is set.
        if (forceShipmentEditable)
            return true
        return type == ShipmentType.SCHEDULED && id != null && !hasPendingRequests &&
                medications.any { it.availableMutations.contains(AvailableMutation.STOP_FILL) }
    }
}
