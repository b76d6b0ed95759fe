/*
 * Shared string constants for the shipment module: its name and URI path components.
 */
@file:JvmName("ConfigKt")

package com.evvinex.caredroid.careapp.ui.modules.shipment

internal const val SHIPMENT_CENTER_SYNC = "shipment_center"

internal const val CIURI_COMPONENT_UPCOMING = "upcoming"
internal const val CIURI_COMPONENT_SHIPMENTS = "shipments"
