/*
 * Holds one image URL as sent in JSON under "url" and passes it between Android components as a
 * Parcelable whose parcel contains only that raw string, read back by CREATOR in the same order.
 */
package com.evvinex.caredroid.careapp.model.community

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MobileImage (
        @SerializedName("url") private val url: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    val imageUrl
        get() = "https:" + url

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MobileImage> {
            override fun createFromParcel(parcel: Parcel): MobileImage {
                return MobileImage(parcel.readString())
            }

            override fun newArray(size: Int): Array<MobileImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
