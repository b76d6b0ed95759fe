/*
 * A single tracker target that pairs a type with an optional float value, mapped from JSON keys by
 * Gson and passed through parcels.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Tracker target model.
 */

data class TrackerTarget(

	@SerializedName(TYPE)
	var type: String,

	@SerializedName(VALUE)
	var value: Float? = null) : Parcelable {

	companion object {

        @JvmField val CREATOR: Parcelable.Creator<TrackerTarget> = object : Parcelable.Creator<TrackerTarget> {

            override fun createFromParcel(parcel: Parcel) = TrackerTarget(parcel.readString()!!, if (0 != parcel.readInt()) parcel.readFloat() else null)

            override fun newArray(size: Int): Array<TrackerTarget?> = arrayOfNulls(size)
        }

		const val TYPE = "type"

		const val VALUE = "value"
	}

	/**
	 * {@inheritDoc}
	 */
	override fun describeContents() = 0

	/**
	 * {@inheritDoc}
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {

		parcel.writeString(type)
		// A 1/0 flag written before the float lets a null value survive parcelling. On read, a 0
		// flag yields null and no float is read.
		if (value != null) {
			parcel.writeInt(1)
			parcel.writeFloat(value!!)
		} else {
			parcel.writeInt(0)
		}
	}
}
