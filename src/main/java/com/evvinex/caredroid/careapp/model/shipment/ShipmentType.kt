/*
 * Groups shipments as in transit, scheduled or already delivered.
 */
package com.evvinex.caredroid.careapp.model.shipment

enum class ShipmentType {
    IN_TRANSIT,
    SCHEDULED,
    PAST,
    ;
}
