/*
 * Selects stop-fill failures whose request ids are cached for one shipment.
 */
package com.evvinex.caredroid.careapp.model.shipment

import com.evvinex.caredroid.careapp.ui.modules.shipment.ShipmentCacheController
import com.evvinex.caredroid.chimera.ShipmentsQuery

fun ShipmentsQuery.Data.stopFillFailures() = customerByPersonId()?.stopFillFailures()

internal fun ShipmentsQuery.Data.actionableStopFillFailures(shipmentId: String) =
        ShipmentCacheController.getStopFillRequestIds(shipmentId).let { requestIds ->
            stopFillFailures()?.filter {
                // Null when the customer or its failure list is missing.
                it.fragments().mutationFields().requestId() in requestIds
            }
        }
