/*
 * Singleton pharmacy of type HUMANA, paid through Braintree, that parcels only a marker int. The
 * creator maps that marker back to the one shared object, so identity comparisons with
 * HumanaPharmacy still hold after a parcel round trip.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider

object HumanaPharmacy : Pharmacy("Humana", FulfillmentPharmacy.Types.HUMANA, paymentProvider = PaymentProvider.Braintree) {

    /**
     * Used by Parcel to create new instances of the class.
     */
    @JvmField
    val CREATOR: Parcelable.Creator<HumanaPharmacy> = object : Parcelable.Creator<HumanaPharmacy> {
        override fun createFromParcel(source: Parcel): HumanaPharmacy? {
            val empty = source.readInt() == 0
            return if (!empty) HumanaPharmacy else null
        }

        override fun newArray(size: Int): Array<out HumanaPharmacy?>? {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This value must be nonzero, because createFromParcel reads 0 as empty and returns null.
        dest.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

}
