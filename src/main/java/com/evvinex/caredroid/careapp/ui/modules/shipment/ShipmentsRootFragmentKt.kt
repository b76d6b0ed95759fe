/*
 * Tab indexes used by the shipments root's tab setup; the upcoming tab comes first.
 */
@file:JvmName("ShipmentsRootFragmentKt")

package com.evvinex.caredroid.careapp.ui.modules.shipment

const val POSITION_UPCOMING = 0
const val POSITION_PAST = 1
