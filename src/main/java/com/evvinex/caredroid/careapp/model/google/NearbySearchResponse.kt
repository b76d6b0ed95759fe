/*
 * Holds the nearby search results that Gson parses, with an empty list as the default, and moves
 * them through Android parcels. Each result is written inline with no class header: writeToParcel
 * writes the count and then each result's own fields. Creator reads the count and rebuilds each
 * result with NearbySearchResult's creator.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model representing response to a nearby search.
 */
class NearbySearchResponse(@SerializedName("results") val results: List<NearbySearchResult> = emptyList()) : BaseGooglePlacesResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(results.size)
        // Only the fields are written here, so the reader must already know the element type and
        // layout, as Creator does.
        results.forEach { it.writeToParcel(this, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<NearbySearchResponse> {
        override fun createFromParcel(parcel: Parcel): NearbySearchResponse {
            val size = parcel.readInt()
            val list = ArrayList<NearbySearchResult>(size)
            repeat(size) {
                list.add(NearbySearchResult.CREATOR.createFromParcel(parcel))
            }
            return NearbySearchResponse(list)
        }

        override fun newArray(size: Int): Array<NearbySearchResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NearbySearchResponse> = Creator()
    }
}
