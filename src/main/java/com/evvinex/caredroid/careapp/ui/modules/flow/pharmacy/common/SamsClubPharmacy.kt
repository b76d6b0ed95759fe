/*
 * Defines a single shared pharmacy object configured with a name, a fulfillment type, a pilot and
 * the Stripe payment provider. It writes itself to a parcel as one int marker, so unparcelling
 * hands back this same instance.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider

object SamsClubPharmacy : Pharmacy(
    "Sams",
    FulfillmentPharmacy.Types.SAMS_CLUB,
    PharmacyPilot("sams_club"),
    PaymentProvider.Stripe
) {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes 1 as a presence marker; no field data is written because the object's state is
        // fixed.
        parcel.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<SamsClubPharmacy?> {
        override fun createFromParcel(`in`: Parcel): SamsClubPharmacy? {
            // Any nonzero marker returns the existing singleton instead of building a new object,
            // and 0 gives null.
            return if (`in`.readInt() == 0) null else SamsClubPharmacy
        }

        override fun newArray(size: Int) = arrayOfNulls<SamsClubPharmacy>(size)
    }
}
