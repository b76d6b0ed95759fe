/*
 * Computes the upcoming and past shipment lists and the hold flag once, when constructed.
 */
package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.chimera.ShipmentsQuery

class Shipments(data: ShipmentsQuery.Data) {
    val upcomingShipments = data.upcomingShipments()
    val pastShipments = data.pastShipments()
    val patientOnHold = data.patientOnHold()
}
