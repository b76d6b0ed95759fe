/*
 * Extension functions that turn upcoming and in-transit shipment query results into the app's
 * shipment models: an address fragment, a medication list, a status pair and an exclusion check.
 * Each one only reads the query object.
 */
package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.chimera.ShipmentsQuery
import com.evvinex.caredroid.chimera.fragment.AddressFields

fun ShipmentsQuery.UpcomingShipment.addressDetails(): AddressFields? =
        shippingAddress()?.fragments()?.addressFields()

/**
 * Skips items whose id fails isPresent() or that have no medication. A missing mutation block
 * gives empty available and pending lists.
 */
fun ShipmentsQuery.UpcomingShipment.medications() =
        items()
                .filter { it.id().isPresent() && it.medication() != null }
                .map {
                    ShipmentMedication(
                            availableMutations = it.mutation()?.available() ?: listOf(),
                            displayName = it.medication()!!.displayName()!!,
                            parentItemId = it.id(),
                            pendingRequest = it.mutation()?.pending() ?: listOf(),
                            fillType = it.medication()!!.fillType()
                    )
                }

fun ShipmentsQuery.UpcomingShipment.status(): ShipmentStatus =
        ShipmentStatus(
                code = internalStatus().code(),
                text = internalStatus().text()
        )

fun ShipmentsQuery.InTransitShipment.status(): ShipmentStatus =
        ShipmentStatus(
                code = details().status().code(),
                text = details().status().text()
        )

/**
 * True only for an account in category "on_hold" combined with a shipment whose code is
 * "scheduled". An on-hold account with a "shipped" shipment is kept.
 */
fun ShipmentsQuery.UpcomingShipment.toBeExcluded(
        accountStatus: ShipmentsQuery.AccountStatus
) = accountStatus.statusCategoryCode() == "on_hold" && internalStatus().code() == "scheduled"
