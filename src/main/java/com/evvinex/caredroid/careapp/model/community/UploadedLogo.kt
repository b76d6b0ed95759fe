/*
 * Holds the URL of an uploaded logo and parcels it as a single string; here the companion object
 * itself serves as the Parcelable creator and reads that string back.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class UploadedLogo(
        @SerializedName("url") private val url: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun imageUrl() = "https:" + url

    companion object CREATOR : Parcelable.Creator<UploadedLogo> {
        override fun createFromParcel(parcel: Parcel): UploadedLogo {
            return UploadedLogo(parcel.readString())
        }

        override fun newArray(size: Int): Array<UploadedLogo?> {
            return arrayOfNulls(size)
        }
    }

    object Persister : BasePersister(UploadedLogo::class.java)
}
