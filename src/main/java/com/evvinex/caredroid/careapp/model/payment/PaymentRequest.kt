/*
 * Carries a provider name, a payment token and the user's consent to card charges. Gson writes it
 * as a request body under the three @SerializedName keys, and it can also be written to and
 * rebuilt from a Parcel.
 */
package com.evvinex.caredroid.careapp.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.annotations.SerializedName

data class PaymentRequest(

    @SerializedName("provider") val provider: String,
    @SerializedName("token") val token: String,
    @SerializedName("consented_to_credit_card_charges") val consentedToCreditCardCharges: Boolean

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(provider)
        parcel.writeString(token)
        // Consent is written as 1 or 0 after the two strings, and createFromParcel reads in that
        // same order, treating any non-zero int as true.
        parcel.writeInt(if (consentedToCreditCardCharges) 1 else 0)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<PaymentRequest> {
        override fun createFromParcel(source: Parcel): PaymentRequest = PaymentRequest(source.readString(), source.readString(), if (source.readInt() != 0) true else false)
        override fun newArray(size: Int): Array<PaymentRequest?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PaymentRequest> = Creator()

        /**
         * The Gson adapter that writes the payment request body.
         */
        @JvmStatic
        fun typeAdapter(gson: Gson): TypeAdapter<PaymentRequest> = gson.getAdapter(PaymentRequest::class.java)
    }

}
