/*
 * Holds a shipping address as nullable strings that Gson maps to snake_case JSON keys and that
 * Android parcels carry between components. writeToParcel writes the nine fields in a fixed order,
 * and CREATOR rebuilds an instance through the private top-level factory, which reads them back in
 * that same order. Adding, removing or reordering a field means changing both sides together, or
 * every later field lands in the wrong property.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class ShippingAddress(
    @SerializedName(FIRST_NAME)
    var firstName: String? = null,
    @SerializedName(LAST_NAME)
    var lastName: String? = null,
    @SerializedName(PHONE_NUMBER)
    var phoneNumber: String? = null,
    @SerializedName(ADDRESS_LINE_1)
    var addressLine1: String? = null,
    @SerializedName(ADDRESS_LINE_2)
    var addressLine2: String? = null,
    @SerializedName(CITY)
    var city: String? = null,
    @SerializedName(STATE)
    var state: String? = null,
    @SerializedName(POSTAL_CODE)
    var postalCode: String? = null,
    @SerializedName(VERIFIED)
    var verified: String? = null
) : Parcelable {

    /**
     * Any non-null value other than UNVERIFIED counts as verified, AUTO included. For example,
     * null gives false, "unverified" gives false and "auto" gives true. The comparison is
     * case-sensitive.
     */
    fun isAddressVerified(): Boolean {
        return verified != null && verified != UNVERIFIED
    }

    /**
     * This order is the parcel format that the factory at the end of the file depends on.
     * writeString also accepts null, so unset fields come back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(phoneNumber)
        parcel.writeString(addressLine1)
        parcel.writeString(addressLine2)
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(postalCode)
        parcel.writeString(verified)
    }

    override fun describeContents(): Int {
        return 0
    }

    object Persister : BasePersister(ShippingAddress::class.java)
    companion object {
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val PHONE_NUMBER = "phone_number"
        const val ADDRESS_LINE_1 = "address_line_1"
        const val ADDRESS_LINE_2 = "address_line_2"
        const val CITY = "city"
        const val STATE = "state"
        const val AUTO = "auto"
        const val UNVERIFIED = "unverified"
        const val POSTAL_CODE = "postal_code"
        const val VERIFIED = "verified"
        @JvmField
        val CREATOR = object : Parcelable.Creator<ShippingAddress> {
            override fun createFromParcel(parcel: Parcel): ShippingAddress {
                return ShippingAddress(parcel = parcel)
            }

            override fun newArray(size: Int): Array<ShippingAddress?> {
                return arrayOfNulls(size)
            }
        }
    }
}

// Reads the fields in the same order writeToParcel writes them.
private fun ShippingAddress(parcel: Parcel): ShippingAddress {
    return ShippingAddress(
        firstName = parcel.readString(),
        lastName = parcel.readString(),
        phoneNumber = parcel.readString(),
        addressLine1 = parcel.readString(),
        addressLine2 = parcel.readString(),
        city = parcel.readString(),
        state = parcel.readString(),
        postalCode = parcel.readString(),
        verified = parcel.readString()
    )
}
