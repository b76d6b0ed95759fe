/*
 * Holds the URLs of the front and back photos of an insurance card under the Gson keys
 * front_photo_url and back_photo_url, and carries them between Android components as a Parcelable.
 * It has no database table; Persister is a BasePersister bound to this class.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

data class InsuranceCardPhoto(
        @SerializedName(FRONT_PHOTO_URL) var frontPhotoUrl: String? = null,
        @SerializedName(BACK_PHOTO_URL) var backPhotoUrl: String? = null
): Parcelable {

    companion object {

        const val FRONT_PHOTO_URL = "front_photo_url"
        const val BACK_PHOTO_URL = "back_photo_url"

        /**
         * Reads front first, then back, in the same order writeToParcel writes them; either URL
         * may be null.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<InsuranceCardPhoto> {
            override fun createFromParcel(source: Parcel): InsuranceCardPhoto {
                return InsuranceCardPhoto(
                        source.readString(),
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<InsuranceCardPhoto?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Persister: BasePersister(InsuranceCardPhoto::class.java)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(frontPhotoUrl)
        parcel.writeString(backPhotoUrl)
    }
}
