/*
 * Holds one partner store's identity, address and coordinates, with Gson field names set by
 * SerializedName. It parcels the six string fields in declaration order. The CREATOR reads them
 * back in that same order to rebuild the object.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PartnerStore(
        @SerializedName("id")    var id: String,
        @SerializedName("name")  var name: String,
        @SerializedName("address") var address: String,
        @SerializedName("latitude")    var latitude: String,
        @SerializedName("longitude")   var longitude: String,
        @SerializedName("branch")   var branch: String
) : Parcelable {

    /**
     * The constructor-argument order is the wire format. Latitude and longitude travel as strings,
     * exactly like the other fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with (parcel) {
            writeString(id)
            writeString(name)
            writeString(address)
            writeString(latitude)
            writeString(longitude)
            writeString(branch)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PartnerStore> {
            override fun createFromParcel(parcel: Parcel): PartnerStore {
                with (parcel) {
                    // Kotlin evaluates arguments left to right, so each readString call lines up
                    // with the field written in the same position.
                    return PartnerStore(readString(), readString(), readString(),
                            readString(), readString(), readString())
                }
            }

            override fun newArray(size: Int): Array<PartnerStore?> {
                return arrayOfNulls(size)
            }
        }
    }
}
