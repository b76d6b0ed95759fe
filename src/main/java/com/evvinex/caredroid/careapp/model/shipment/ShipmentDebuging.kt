/*
 * Top-level switches that, when true, bypass the editable and stop-fill checks.
 */
package com.evvinex.caredroid.careapp.model.shipment

val forceShipmentEditable = false

val forceShipmentStopFillable = false
