/*
 * Holds a shipment status code and its display text.
 */
package com.evvinex.caredroid.careapp.model.shipment

data class ShipmentStatus(val code: String = "",
                          val text: String = "")
