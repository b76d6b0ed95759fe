/*
 * Holds one saved card for a person: ORMLite stores it in the payment_method table, Gson maps it
 * to and from server JSON, and it can be written to and rebuilt from a Parcel. The Contract names
 * serve as column names and JSON keys. writeToParcel and Creator.createFromParcel must keep the
 * same field order, so a new field has to go into both at the same position.
 */
package com.evvinex.caredroid.careapp.model.payment

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.PaymentMethodDao
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "payment_method", daoClass = PaymentMethodDao::class)
data class PaymentMethod(

    @DatabaseField(columnName = Contract.PERSON_LOCAL_ID) var personLocalId: Long = 0,
    @DatabaseField(columnName = Contract.EXPIRATION_MONTH) @SerializedName(Contract.EXPIRATION_MONTH) var expirationMonth: String = "",
    @DatabaseField(columnName = Contract.EXPIRATION_YEAR) @SerializedName(Contract.EXPIRATION_YEAR) var expirationYear: String = "",
    @DatabaseField(columnName = Contract.POSTAL_CODE) @SerializedName(Contract.POSTAL_CODE) var postalCode: String = "",
    @DatabaseField(columnName = Contract.PRIMARY) @SerializedName(Contract.PRIMARY) var primary: Boolean = false,
    @DatabaseField(columnName = Contract.PROVIDER) @SerializedName(Contract.PROVIDER) var providerServerName: String = "",
    @DatabaseField(columnName = Contract.CARD_TYPE) @SerializedName(Contract.CARD_TYPE) var cardType: String = "",
    @DatabaseField(columnName = Contract.LAST_FOUR_DIGITS) @SerializedName(Contract.LAST_FOUR_DIGITS) var lastFourDigits: String = ""

) : BaseCachedModel(), Parcelable {

    /**
     * The Reference is not applied here, so personLocalId keeps whatever value it was constructed
     * or assigned with.
     */
    override fun setParentLocalId(reference: Reference) {
        // intentionally ignored
    }
    
    /**
     * Puts four bullet characters and a space before the digits, so a lastFourDigits of "4242"
     * gives "•••• 4242".
     */
    fun formatCreditCardNumber(): String = String.format("\u2022\u2022\u2022\u2022 %s", lastFourDigits)
    
    fun formatExpirationDate(): String {
        // Month and year are joined with a slash exactly as stored, with no padding or reordering.
        val expirationDate = String.format("%s/%s", expirationMonth, expirationYear)
        return String.format(expirationDate)
    }

    /**
     * Matching is an exact, case-sensitive comparison with each provider's serverProviderName, so
     * a name that differs only in letter case also gets the fallback.
     */
    val paymentProvider: PaymentProvider
        get() = if (providerServerName == PaymentProvider.Braintree.serverProviderName) PaymentProvider.Braintree
            else if (providerServerName == PaymentProvider.Stripe.serverProviderName) PaymentProvider.Stripe
            else PaymentProvider.Braintree // unknown providers fall back to Braintree

    /**
     * Writes only the eight constructor fields and nothing from BaseCachedModel; the order here is
     * the order Creator reads them back in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(personLocalId)
        parcel.writeString(expirationMonth)
        parcel.writeString(expirationYear)
        parcel.writeString(postalCode)
        // primary is written as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if (primary) 1 else 0)
        parcel.writeString(providerServerName)
        parcel.writeString(cardType)
        parcel.writeString(lastFourDigits)
    }

    override fun describeContents(): Int = 0

    /**
     * Every constant names an ORMLite column, and all but PERSON_LOCAL_ID are also used as Gson
     * JSON keys.
     */
    interface Contract {
        companion object {
            const val PERSON_LOCAL_ID = "person_local_id"
            const val EXPIRATION_MONTH = "expiration_month"
            const val EXPIRATION_YEAR = "expiration_year"
            const val POSTAL_CODE = "postal_code"
            const val PRIMARY = "primary"
            const val PROVIDER = "provider"
            const val CARD_TYPE = "card_type"
            const val LAST_FOUR_DIGITS = "last_4_digits"
        }

    }

    class Creator : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(source: Parcel): PaymentMethod = PaymentMethod(source.readLong(),
        source.readString(), source.readString(), source.readString(),
        if (source.readInt() != 0) true else false, source.readString(), source.readString(), source.readString())
        override fun newArray(size: Int): Array<PaymentMethod?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PaymentMethod> = Creator()

        /**
         * The Gson adapter that reads and writes the server's payment method JSON.
         */
        @JvmStatic
        fun typeAdapter(gson: Gson): TypeAdapter<PaymentMethod> = gson.getAdapter(PaymentMethod::class.java)
    }
}
