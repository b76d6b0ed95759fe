/*
 * Holds the content of an error alert: an icon URL, a header, body text, and a button URL and
 * label. Gson reads these by their SerializedName keys, and each defaults to an empty string. It
 * is not an ORMLite table; the nested Persister object hands the class to BasePersister. Parceling
 * writes the five strings in declaration order, and CREATOR reads them back in that same order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

@Suppress("EqualsOrHashCode")
data class ErrorAlert(
        @SerializedName(ICON_URL) val iconUrl: String = "",
        @SerializedName(HEADER) val header: String = "",
        @SerializedName(BODY) val body: String = "",
        @SerializedName(BUTTON_URL) val buttonUrl: String = "",
        @SerializedName(BUTTON_LABEL) val buttonLabel: String = ""
) : BaseModel(), Parcelable {

    companion object {

        const val ICON_URL = "icon_url"
        const val HEADER = "header"
        const val BODY = "body"
        const val BUTTON_URL = "button_url"
        const val BUTTON_LABEL = "button_label"

        @JvmField val CREATOR: Parcelable.Creator<ErrorAlert> = object : Parcelable.Creator<ErrorAlert> {

            // Reads are positional, so swapping any two would put, for example, the header text
            // into iconUrl.
            override fun createFromParcel(parcel: Parcel) = ErrorAlert(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun newArray(size: Int): Array<ErrorAlert?> = arrayOfNulls(size)
        }
    }

    object Persister : BasePersister(ErrorAlert::class.java)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(iconUrl)
        parcel.writeString(header)
        parcel.writeString(body)
        parcel.writeString(buttonUrl)
        parcel.writeString(buttonLabel)
    }

    override fun describeContents(): Int = 0
}
