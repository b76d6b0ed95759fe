/*
 * Holds whether careful mode is active, an optional URL and a debug override flag. Gson maps these
 * from the keys defined below, and the object can be passed through parcels. Both flags default to
 * true when the constructor is not given them.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.google.gson.annotations.SerializedName

/**
 * Beloved user transition status model.
 */
data class UserTransitionStatus(

	@SerializedName(IS_CAREFUL_ACTIVE)
	val isCarefulActive: Boolean = true,

	@SerializedName(URL)
	val url: String? = null,

	@SerializedName(DEBUG_IS_CAREFUL_ACTIVE)
	var debugIsCarefulActive: Boolean = true) : BaseModel(), Parcelable {

	companion object {

		@JvmField val CREATOR: Parcelable.Creator<UserTransitionStatus> = object : Parcelable.Creator<UserTransitionStatus> {

            // Booleans travel as ints, and any nonzero int reads back as true. The fields are read
            // in the same order writeToParcel writes them.
            override fun createFromParcel(parcel: Parcel) =
                    UserTransitionStatus(
                            isCarefulActive = parcel.readInt() != 0,
                            url = parcel.readString(),
                            debugIsCarefulActive = parcel.readInt() != 0)

            override fun newArray(size: Int): Array<UserTransitionStatus?> = arrayOfNulls(size)
        }

		const val IS_CAREFUL_ACTIVE = "is_careful_active"

		const val URL = "url"

		const val DEBUG_IS_CAREFUL_ACTIVE = "debug_is_careful_active"

		const val VERSION = "version"

		const val VERSION_1 = 1

		const val VALID_ANDROID_SCHEMES = "valid_android_schemes"
	}

	/**
	 * {@inheritDoc}
	 */
	override fun describeContents(): Int {
        return 0
    }

	/**
	 * {@inheritDoc}
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {

		parcel.writeInt(if (isCarefulActive) 1 else 0)
		// writeString accepts null, so a missing URL reads back as null through readString.
		parcel.writeString(url)
		parcel.writeInt(if (debugIsCarefulActive) 1 else 0)
	}

}
