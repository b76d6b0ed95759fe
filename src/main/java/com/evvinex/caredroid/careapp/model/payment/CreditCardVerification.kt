/*
 * Holds one card verification response, with Gson key names for JSON and Parcelable support for
 * passing it between Android components. Predicate methods compare single response fields against
 * fixed codes by exact, case-sensitive string equality, and toValidationResult combines those
 * checks. The Builder fills one instance step by step. Fields left unset keep their empty-string
 * default, which matches none of the codes.
 */
package com.evvinex.caredroid.careapp.model.payment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to an empty string, so an instance built without arguments starts with no
 * predicate returning true. The CVV and processor property names differ from their JSON keys.
 */
data class CreditCardVerification(
        @SerializedName("avs_error_response_code") var avsErrorResponseCode: String = "",
        @SerializedName("avs_postal_code_response_code") var avsPostalCodeResponseCode: String = "",
        @SerializedName("avs_street_address_response_code") var avsStreetAddressResponseCode: String = "",
        @SerializedName("cvv_response_code") var avsCvvResponseCode: String = "",
        @SerializedName("status") var status: String = "",
        @SerializedName("gateway_rejection_reason") var gatewayRejectionReason: String = "",
        @SerializedName("processor_response_code") var processResponseCode: String = "",
        @SerializedName("message") var message: String = ""
) : Parcelable {

    /**
     * Status strings and single-letter AVS/CVV response codes that the predicates compare against.
     */
    interface Values {
        companion object {
            const val PROCESSOR_DECLINED = "processor_declined"
            const val GATEWAY_REJECTED = "gateway_rejected"
            const val NO_MATCH = "N"
            const val MATCH = "M"
            const val NOT_APPLICABLE = "A"
            const val NOT_PROVIDED = "I"
            const val NOT_VERIFIED = "U"
            const val BYPASS = "B"
        }
    }

    interface DeclineCodes {
        companion object {
            const val INSUFFICIENT_FUNDS = "2001"
        }
    }

    /**
     * True only for an exact "N". A match, bypass or not-verified code, or an empty field, does
     * not count as invalid.
     */
    fun cvvInvalid(): Boolean = this.avsCvvResponseCode == Values.NO_MATCH

    /**
     * Only the processor response code is checked, not the status. This can therefore be true even
     * when status is not "processor_declined".
     */
    fun hasInsufficientFundsAsError(): Boolean = this.processResponseCode == DeclineCodes.INSUFFICIENT_FUNDS

    /**
     * Both the postal code and the CVV code must equal "N". For example, postal "N" with CVV "M"
     * gives false here, while postalCodeInvalid alone is true.
     */
    fun postalCodeAndCvvInvalid(): Boolean = this.postalCodeInvalid() && cvvInvalid()

    fun postalCodeInvalid(): Boolean = this.avsPostalCodeResponseCode == Values.NO_MATCH

    /**
     * Only the "processor_declined" status makes this true; a gateway rejection is a different
     * status value.
     */
    fun processorDeclined(): Boolean = this.status == Values.PROCESSOR_DECLINED

    fun statusGateWayRejected(): Boolean = this.status == Values.GATEWAY_REJECTED

    override fun describeContents(): Int = 0

    /**
     * Writes the eight fields in constructor order. createFromParcel reads them back by position,
     * so adding or reordering a field needs the same change in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(avsErrorResponseCode)
        dest.writeString(avsPostalCodeResponseCode)
        dest.writeString(avsStreetAddressResponseCode)
        dest.writeString(avsCvvResponseCode)
        dest.writeString(this.status)
        dest.writeString(gatewayRejectionReason)
        dest.writeString(processResponseCode)
        dest.writeString(message)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreditCardVerification> = object : Parcelable.Creator<CreditCardVerification> {
            override fun createFromParcel(source: Parcel): CreditCardVerification = CreditCardVerification(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
            )

            override fun newArray(size: Int): Array<CreditCardVerification?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun builder(): Builder {
            return Builder()
        }
    }

    /**
     * Each setter mutates the wrapped instance and returns the builder for chaining. build hands
     * back that same instance, not a copy, so later setter calls change an object that was already
     * built.
     */
    class Builder(val creditCardVerification: CreditCardVerification = CreditCardVerification()) {

        fun avsErrorResponseCode(s: String): Builder {
            this.creditCardVerification.avsErrorResponseCode = s
            return this
        }

        fun avsPostalCodeResponseCode(s: String): Builder {
            this.creditCardVerification.avsPostalCodeResponseCode = s
            return this
        }

        fun avsStreetAddressResponseCode(s: String): Builder {
            this.creditCardVerification.avsStreetAddressResponseCode = s
            return this
        }

        fun avsCvvResponseCode(s: String): Builder {
            this.creditCardVerification.avsCvvResponseCode = s
            return this
        }

        fun status(s: String): Builder {
            this.creditCardVerification.status = s
            return this
        }

        fun gatewayRejectionReason(s: String): Builder {
            this.creditCardVerification.gatewayRejectionReason = s
            return this
        }

        fun processResponseCode(s: String): Builder {
            this.creditCardVerification.processResponseCode = s
            return this
        }

        fun message(s: String): Builder {
            this.creditCardVerification.message = s
            return this
        }

        fun build(): CreditCardVerification {
            return this.creditCardVerification
        }
    }
}
