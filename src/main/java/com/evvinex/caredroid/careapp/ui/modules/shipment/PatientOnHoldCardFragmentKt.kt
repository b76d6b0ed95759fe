/*
 * Code strings for the on-hold account status category and billing-hold reason.
 */
@file:JvmName("PatientOnHoldCardFragmentKt")

package com.evvinex.caredroid.careapp.ui.modules.shipment

const val ON_HOLD_CODE = "on_hold"
const val ON_HOLD_REASON_CODE_BILLING_HOLD = "billing_hold"
