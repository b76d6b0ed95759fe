/*
 * Carries a person's name, phone number, postal code and TCPA consent flag, mapped to snake_case
 * JSON keys through the constants in the companion object. It can be turned into a JSON string
 * with the cache Gson factory, or written to and rebuilt from an Android Parcel. The field order
 * in writeToParcel must match the read order in createFromParcel, or the values land in the wrong
 * fields.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.annotations.SerializedName

/**
 * Model for BrokerOfRecordRequest
 *
 *
 * Houses all saved fields and business logic on a BrokerOfRecordRequest object
 *
 */
data class BrokerOfRecordRequest(
        @field:SerializedName(NAME)
        var name: String,

        @field:SerializedName(PHONE_NUMBER)
        var phoneNumber: String,

        @field:SerializedName(POSTAL_CODE)
        var postalCode: String,

        @field:SerializedName(TCPA_CONSENTED)
        var tcpaConsented: Boolean) : Parcelable, BaseModel() {

    /**
     * The JSON keys come from the SerializedName constants, so phoneNumber is written under
     * "phone_number". Passing the class fixes the type Gson works from.
     */
    fun serialize(): String {
        val factory = GsonFactory.getCacheFactory()
        return factory.toJson(this, BrokerOfRecordRequest::class.java)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(postalCode)
        // The flag is stored as an int: true becomes 1 and false becomes 0.
        parcel.writeInt(if (tcpaConsented) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BrokerOfRecordRequest> = object : Parcelable.Creator<BrokerOfRecordRequest> {
            override fun newArray(size: Int): Array<BrokerOfRecordRequest?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): BrokerOfRecordRequest {
                val name = source.readString()
                val phoneNumber = source.readString()
                val postalCode = source.readString()
                // Any nonzero int reads as true, so the 1 from writeToParcel comes back as true
                // and 0 as false.
                val tcpaConsented = source.readInt() != 0
                return BrokerOfRecordRequest(name, phoneNumber,
                                           postalCode, tcpaConsented)
            }
        }
        /**
         * These keys feed the SerializedName annotations above, so renaming one changes the JSON
         * that serialize produces.
         */
        const val NAME = "name"
        const val PHONE_NUMBER = "phone_number"
        const val POSTAL_CODE = "postal_code"
        const val TCPA_CONSENTED = "tcpa_consented"
    }
}
