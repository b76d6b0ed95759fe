/*
 * A Parcelable holding a pilot name, which is written and read as a single string. The companion
 * object also holds an experience flag and a name constant.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

public class PharmacyPilot(public val name: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }

    override fun describeContents(): Int = 0

    public companion object {
        public val PHARMACY_PILOT_EXPERIENCE_ENABLED: Boolean = false

        public const val SAMS_CLUB: String = "sams_club"

        @JvmField
        public val CREATOR: Parcelable.Creator<PharmacyPilot> = object : Parcelable.Creator<PharmacyPilot> {
            // Reads the one string that writeToParcel wrote.
            override fun createFromParcel(parcel: Parcel): PharmacyPilot = PharmacyPilot(parcel.readString())

            override fun newArray(size: Int): Array<PharmacyPilot?> = arrayOfNulls(size)
        }
    }
}
