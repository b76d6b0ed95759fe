/*
 * Holds one nearby search result that Gson parses from the place_id, name and vicinity fields. It
 * serves as an AddressItem, with the name as the primary text and the vicinity as the secondary
 * text. It passes through parcels as three strings in a fixed order.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model that represents a nearby search result.
 */
class NearbySearchResult(@SerializedName("place_id")
                         var id: String,
                         @SerializedName("name")
                         var name: String,
                         @SerializedName("vicinity")
                         var vicinity: String) : Parcelable, AddressItem {

    override fun getPlaceId(): String {
        return id
    }

    override fun getPrimaryText(): String {
        return name
    }

    override fun getSecondaryText(): String {
        return vicinity
    }

    /**
     * NearbySearchResponse writes each result inline through this method, so a change to this
     * layout also changes that response's parcel format.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(id)
        writeString(name)
        writeString(vicinity)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<NearbySearchResult> {
        override fun createFromParcel(parcel: Parcel): NearbySearchResult {
            // Reads id, name and vicinity in the same order writeToParcel wrote them; if the two
            // orders differ, the fields get mixed up.
            return NearbySearchResult(
                    id = parcel.readString(),
                    name = parcel.readString(),
                    vicinity = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<NearbySearchResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbySearchResult> = Creator()
    }
}
