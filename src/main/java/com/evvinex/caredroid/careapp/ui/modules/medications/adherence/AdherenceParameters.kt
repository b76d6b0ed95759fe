/*
 * A Parcelable holder for one Joda DateTime, so it can travel in Android bundles or intents;
 * writeToParcel and CREATOR must stay in step, writing and reading the single serialized value.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence

import android.os.Parcel
import android.os.Parcelable

import org.joda.time.DateTime

data class AdherenceParameters(val scheduleTypeDateTime: DateTime = DateTime.now()) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(scheduleTypeDateTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AdherenceParameters> = object : Parcelable.Creator<AdherenceParameters> {
            override fun createFromParcel(parcel: Parcel): AdherenceParameters {
                // The cast throws if the value read back is null or not a DateTime.
                return AdherenceParameters(scheduleTypeDateTime = parcel.readSerializable() as DateTime)
            }

            override fun newArray(size: Int): Array<AdherenceParameters?> {
                return arrayOfNulls(size)
            }
        }
    }
}
