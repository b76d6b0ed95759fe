/*
 * Mutable, parcelable state for one order in the flow, so it can be passed in a Bundle, with
 * defaults for a fresh order.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full

import android.os.Parcelable

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy

import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocalOrderData(
    var paymentRequired: Boolean = false,
    var pharmacy: Pharmacy = EvviNexPharmacy, // the currently selected pharmacy
    var insuranceProviderSelectedAsNone: Boolean? = null,
    var showBanner: Boolean = false
) : Parcelable
