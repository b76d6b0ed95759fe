/*
 * Carries the settings of a pharmacy order flow as a Parcelable so they can be passed between
 * Android components. writeToParcel writes every field in declaration order, with booleans stored
 * as ints, and CREATOR reads them back strictly by position, so both lists must change together.
 * Builder sets only the pharmacy, ciurlName, existingSubscriber and hasPaymentInfo; every other
 * field keeps its constructor default.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Parcel
import android.os.Parcelable

data class OrderFlowParameters(
        val ciurlName: String = "",
        val fulfillmentPharmacy: String? = null,
        val hasPrescriberInfo: Boolean = false,
        val hasPharmacyContactInfo: Boolean = false,
        val hasServiceableMeds: Boolean = false,
        val isNewPatient: Boolean = false,
        val medicationLocalId: Long = 0,
        val analyticsOfferName: String = "",
        val skipMarketingPage: Boolean = false,
        val hasHumanaInsuranceProvider: Boolean = false,
        val insuranceProviderKnown: Boolean = false,
        val desiredPharmacy: Pharmacy,
        val existingSubscriber: Boolean = false,
        val hasPaymentInfo: Boolean = false
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order is the whole format: a field added here must be read at the same position in
     * createFromParcel, or every later value shifts into the wrong field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(ciurlName)
        writeString(fulfillmentPharmacy)
        writeInt(if (hasPrescriberInfo) 1 else 0)
        writeInt(if (hasPharmacyContactInfo) 1 else 0)
        writeInt(if (hasServiceableMeds) 1 else 0)
        writeInt(if (isNewPatient) 1 else 0)
        writeLong(medicationLocalId)
        writeString(analyticsOfferName)
        writeInt(if (skipMarketingPage) 1 else 0)
        writeInt(if (hasHumanaInsuranceProvider) 1 else 0)
        writeInt(if (insuranceProviderKnown) 1 else 0)
        // The nested pharmacy writes itself through its own Parcelable implementation, with the
        // same flags.
        writeParcelable(desiredPharmacy, flags)
        writeInt(if (existingSubscriber) 1 else 0)
        writeInt(if (hasPaymentInfo) 1 else 0)
    }

    /**
     * Builds the parameters of a native order flow; values not set keep their defaults.
     */
    class Builder(private val desiredPharmacy: Pharmacy) {
        private var ciurlName: String = ""
        private var existingSubscriber: Boolean = false
        private var hasPaymentInfo: Boolean = false

        fun ciurlName(ciurlName: String) = apply { this.ciurlName = ciurlName }

        fun existingSubscriber(existingSubscriber: Boolean) = apply { this.existingSubscriber = existingSubscriber }

        fun hasPaymentInfo(hasPaymentInfo: Boolean) = apply { this.hasPaymentInfo = hasPaymentInfo }

        fun build() = OrderFlowParameters(ciurlName = ciurlName, desiredPharmacy = desiredPharmacy,
                existingSubscriber = existingSubscriber, hasPaymentInfo = hasPaymentInfo)
    }

    companion object {
        const val KEY = "OrderFlowParameters.Key"
        @JvmField val CREATOR = object : Parcelable.Creator<OrderFlowParameters> {
            // Arguments are positional and mirror writeToParcel; ciurlName and analyticsOfferName
            // are non-null here, while fulfillmentPharmacy stays nullable, and any nonzero int
            // becomes true.
            override fun createFromParcel(parcel: Parcel) = OrderFlowParameters(
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readParcelable<Pharmacy>(OrderFlowParameters::class.java.classLoader)!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0
            )
            override fun newArray(size: Int) = arrayOfNulls<OrderFlowParameters>(size)
        }
    }
}
