package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.chimera.fragment.AddressFields

/**
 * Null when the shipment has no shipping address or the address fragment is absent.
 */
fun ShipmentsQuery.UpcomingShipment.addressDetails(): AddressFields? =
        shippingAddress()?.fragments()?.addressFields()

/**
 * Keeps only items whose id is present and that carry a medication, so the non-null assertions
 * below hold for the medication itself. displayName still throws if it is null.
 */
fun ShipmentsQuery.UpcomingShipment.medications() =
        items()
                .filter { it.id().isPresent() && it.medication() != null }
                .map {
                    ShipmentMedication(
                            options = it.mutation()?.available() ?: listOf(),
                            title = it.medication()!!.displayName()!!,
                            medicationId = it.id(),
                            failReasonCodes = it.mutation()?.pending() ?: listOf(),
                            fillTypeCode = it.medication()!!.fillType()
                    )
                }

fun ShipmentsQuery.UpcomingShipment.status(): ShipmentStatus =
        ShipmentStatus(
                statusCode = internalStatus().code(),
                statusText = internalStatus().text()
        )

fun ShipmentsQuery.InTransitShipment.status(): ShipmentStatus =
        ShipmentStatus(
                statusCode = details().status().code(),
                statusText = details().status().text()
        )

/**
 * True only for a scheduled shipment while the account's status category is on hold, e.g.
 * "on_hold" with "scheduled".
 */
fun ShipmentsQuery.UpcomingShipment.toBeExcluded(
        accountStatus: ShipmentsQuery.AccountStatus
) = accountStatus.statusCategoryCode() == "on_hold" && internalStatus().code() == "scheduled"
