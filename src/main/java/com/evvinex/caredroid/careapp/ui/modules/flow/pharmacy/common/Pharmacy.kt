/*
 * Sealed base for the pharmacies an order flow can target, each carrying a fulfillment pharmacy,
 * payment provider, optional analytics partner and pilot, and itself Parcelable.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider

sealed class Pharmacy(
        val analyticsPartner: String?,
        val fulfillmentPharmacy: String,
        val pilot: PharmacyPilot? = null,
        val paymentProvider: PaymentProvider
) : Parcelable
