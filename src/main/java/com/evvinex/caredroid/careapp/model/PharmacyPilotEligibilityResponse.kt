/*
 * A response read by Gson from the JSON key "eligible", with false as the default. When sent
 * through a Parcel, the boolean is carried as an int.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

public class PharmacyPilotEligibilityResponse(@SerializedName("eligible")
                                              public val eligible: Boolean = false) : Parcelable {

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<PharmacyPilotEligibilityResponse> = object : Parcelable.Creator<PharmacyPilotEligibilityResponse> {
            // Any nonzero int becomes true. writeToParcel writes only 1 or 0, so a round trip
            // keeps the original value.
            override fun createFromParcel(parcel: Parcel): PharmacyPilotEligibilityResponse = PharmacyPilotEligibilityResponse(parcel.readInt() != 0)

            override fun newArray(size: Int): Array<PharmacyPilotEligibilityResponse?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (eligible) 1 else 0)
    }
}
