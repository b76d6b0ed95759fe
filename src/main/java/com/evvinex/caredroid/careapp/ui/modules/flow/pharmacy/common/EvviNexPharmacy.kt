/*
 * Singleton pharmacy of type EVVINEX, paid through Braintree, that parcels as a single marker int.
 * Unparcelling therefore returns this same object rather than building a copy.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider

object EvviNexPharmacy : Pharmacy(null, FulfillmentPharmacy.Types.EVVINEX, paymentProvider = PaymentProvider.Braintree) {

    @JvmField
    val CREATOR: Parcelable.Creator<EvviNexPharmacy> = object : Parcelable.Creator<EvviNexPharmacy> {

        override fun createFromParcel(source: Parcel): EvviNexPharmacy? {
            // Reading 0 means empty and yields null, while any other value, such as the 1 written
            // below, yields the singleton.
            val empty = source.readInt() == 0
            return if (!empty) EvviNexPharmacy else null
        }

        override fun newArray(size: Int): Array<out EvviNexPharmacy?>? {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }
}
