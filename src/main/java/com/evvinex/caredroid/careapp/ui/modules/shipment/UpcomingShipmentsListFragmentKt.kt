/*
 * Header slot for the patient-on-hold card; 0 puts it first.
 */
@file:JvmName("UpcomingShipmentsListFragmentKt")

package com.evvinex.caredroid.careapp.ui.modules.shipment

const val CARD_PATIENT_ON_HOLD_POSITION = 0
