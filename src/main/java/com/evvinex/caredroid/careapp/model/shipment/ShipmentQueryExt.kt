/*
 * Converts a ShipmentsQuery result into Shipment models. Small extensions reach into the pharmacy
 * shipment fragment for details, shipping, tracking and address data. Three private builders map
 * delivered, upcoming and in-transit shipments to Shipment with type PAST, SCHEDULED or
 * IN_TRANSIT. upcomingShipments and pastShipments are the entry points, and both return an empty
 * list when the customer or pharmacy is absent. Account-status helpers compare fixed status code
 * strings.
 */
package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.chimera.fragment.AddressFields
import com.evvinex.caredroid.chimera.fragment.PharmacyShipmentFields

/**
 * Null when customerByPersonId is null, which the list builders below turn into an empty list.
 */
fun ShipmentsQuery.Data.pharmacy() = customerByPersonId()?.pharmacy()

fun ShipmentsQuery.InTransitShipment.details(): PharmacyShipmentFields = fragments().pharmacyShipmentFields()

fun ShipmentsQuery.DeliveredShipment.details(): PharmacyShipmentFields = fragments().pharmacyShipmentFields()

fun ShipmentsQuery.InTransitShipment.shippingDetails(): PharmacyShipmentFields.Shipping =
        details().shipping()

fun ShipmentsQuery.DeliveredShipment.shippingDetails(): PharmacyShipmentFields.Shipping =
        details().shipping()

fun ShipmentsQuery.DeliveredShipment.trackingDetails(): PharmacyShipmentFields.Tracking =
        shippingDetails().tracking()

fun ShipmentsQuery.InTransitShipment.trackingDetails(): PharmacyShipmentFields.Tracking =
        shippingDetails().tracking()

/**
 * Follows shipping, then shippingAddress, then the address fragment; addressDetails on in-transit
 * shipments reuses this path.
 */
fun PharmacyShipmentFields.addressFields() = shipping().shippingAddress().fragments().addressFields()

/**
 * Same chain as addressFields, written out against the delivered shipment's own shippingDetails.
 */
fun ShipmentsQuery.DeliveredShipment.addressDetails() =
        shippingDetails().shippingAddress().fragments().addressFields()

fun ShipmentsQuery.InTransitShipment.addressDetails() = details().addressFields()

/**
 * Each item becomes a ShipmentMedication holding only its name; a null items list makes the !!
 * throw NullPointerException.
 */
fun ShipmentsQuery.DeliveredShipment.medications() =
        details().items()!!.map { ShipmentMedication(displayName = it.name()) }

/**
 * Delivered shipments take the actual arrival date from tracking; id, status, delay and stop-fill
 * failures are not passed, so Shipment's defaults apply.
 */
private fun fromDeliveredShipment(shipment: ShipmentsQuery.DeliveredShipment) =
    Shipment(
        actualDeliveryDate = shipment.trackingDetails().actualArrivalDate(),
        firstDoseConsumptionDate = shipment.earliestConsumptionDate(),
        medications = shipment.medications(),
        scheduledArrival = shipment.details().scheduledArrivalDate(),
        shippingAddress = shipment.addressDetails()?.shippingAddressAsString(),
        trackingUrl = shipment.trackingDetails().trackingUrl(),
        type = ShipmentType.PAST)

/**
 * Needs the whole query data because stop-fill failures are looked up by this shipment's id. It is
 * the only builder that passes id, which upcomingShipment(id) matches on.
 */
private fun fromUpcomingShipment(
        data: ShipmentsQuery.Data,
        shipment: ShipmentsQuery.UpcomingShipment) = Shipment(
        firstDoseConsumptionDate = shipment.earliestConsumptionDate(),
        medications = shipment.medications(),
        id = shipment.id(),
        stopFillFailures = data.actionableStopFillFailures(shipment.id()),
        scheduledArrival = shipment.scheduledArrivalDate(),
        shippingAddress = shipment.addressDetails()?.shippingAddressAsString(),
        type = ShipmentType.SCHEDULED,
        status = shipment.status())

/**
 * Only this builder passes delayed; the arrival date is the scheduled one, not a tracked arrival.
 */
private fun fromInTransitShipment(
        shipment: ShipmentsQuery.InTransitShipment) = Shipment(
        delayed = shipment.delayed(),
        firstDoseConsumptionDate = shipment.earliestConsumptionDate(),
        medications = shipment.medications(),
        scheduledArrival = shipment.details().scheduledArrivalDate(),
        shippingAddress = shipment.addressDetails()?.shippingAddressAsString(),
        trackingUrl = shipment.trackingDetails().trackingUrl(),
        type = ShipmentType.IN_TRANSIT,
        status = shipment.status())

/**
 * Copies the fragment's fields into a PharmacyFlowAddress, mapping postalCode to zipcode, so
 * formatting matches the pharmacy flow.
 */
fun AddressFields.shippingAddressAsString(): String =
        PharmacyFlowAddress.builder()
                .addressLine1(this.addressLine1())
                .addressLine2(this.addressLine2())
                .city(this.city())
                .zipcode(this.postalCode())
                .state(this.state())
                .build()
                .formatAddress()

/**
 * Exact string match, so any other code, including a different case, is not a billing hold.
 */
fun ShipmentsQuery.AccountStatus.hasBillingHold() = customerFacingStatusCode() == "billing_hold"

fun ShipmentsQuery.Data.accountStatus() = customerByPersonId()?.pharmacy()?.accountStatus()

/**
 * False when the customer, pharmacy or account status is missing, since null never equals
 * "on_hold".
 */
fun ShipmentsQuery.Data.patientOnHold() = (accountStatus()?.statusCategoryCode() == "on_hold")

fun ShipmentsQuery.InTransitShipment.medications() =
        details().items()!!.map { ShipmentMedication(displayName = it.name()) }

// In-transit shipments come first, followed by the scheduled ones that are not excluded; each group is sorted by arrival date.
fun ShipmentsQuery.Data.upcomingShipments(): List<Shipment> =
    pharmacy()?.let { pharmacy ->
        pharmacy.inTransitShipments()!!
                .sortedBy { it.details().scheduledArrivalDate() }
                .map { fromInTransitShipment(it) }
                .plus(pharmacy.upcomingShipments()!!
                        .filter { !it.toBeExcluded(pharmacy.accountStatus()) }
                        .sortedBy { it.scheduledArrivalDate() }
                        .map { fromUpcomingShipment(this, shipment = it) })
    } ?: emptyList()

/**
 * Delivered shipments keep the query's order, with no sorting, and a null list yields an empty
 * one.
 */
fun ShipmentsQuery.Data.pastShipments(): List<Shipment> =
        pharmacy()?.deliveredShipments()?.map { fromDeliveredShipment(it) } ?: emptyList()

// Throws NoSuchElementException when no upcoming shipment has the given id.
fun ShipmentsQuery.Data.upcomingShipment(id: String) =
        upcomingShipments().first { it.id == id }
