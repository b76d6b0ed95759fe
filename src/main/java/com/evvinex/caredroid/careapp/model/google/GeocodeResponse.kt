/*
 * Wraps the geocode results that Gson parses and carries them through Android parcels.
 * writeToParcel writes the list size, then each InfoSuggestion as a parcelable. Creator reads the
 * size, then that many entries in the same order, so both sides must stay in step.
 */
package com.evvinex.caredroid.careapp.model.google

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model that represent the geocode response.
 */
class GeocodeResponse(@SerializedName("results") var results: List<InfoSuggestion>) : BaseGooglePlacesResponse(), Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeInt(results.size)
        results.forEach { writeParcelable(it, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GeocodeResponse> {
        override fun createFromParcel(parcel: Parcel): GeocodeResponse {
            val size = parcel.readInt()
            val list = ArrayList<InfoSuggestion>(size)
            repeat(size) {
                // The class loader lets readParcelable find the InfoSuggestion class when it
                // rebuilds each entry.
                list.add(parcel.readParcelable(GeocodeResponse::class.java.classLoader))
            }
            return GeocodeResponse(list)
        }

        override fun newArray(size: Int): Array<GeocodeResponse?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeocodeResponse> = Creator()
    }
}
