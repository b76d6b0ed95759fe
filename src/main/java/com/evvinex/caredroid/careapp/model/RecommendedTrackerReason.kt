/*
 * Describes why a tracker is recommended, as a basedOn kind string plus an optional value whose
 * meaning depends on that kind. basedOnValue turns the pair into display text, reading app
 * resources, the tracking registry or the medication table as the kind requires. A reason is
 * parceled as two strings, basedOn then value, and CREATOR reads them back in that order.
 */
package com.evvinex.caredroid.careapp.model

import android.app.Application
import app.util.SharedHelpers
import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry
import com.google.gson.annotations.SerializedName

data class RecommendedTrackerReason(
        @SerializedName(BASED_ON) var basedOn: String,
        @SerializedName(VALUE) private var value: String?
) : Parcelable {

    /**
     * For the tracker kind, value is a tracker key resolved to the tracker's localized name, with
     * null returned if value is null or no tracker matches. For the condition kind, value is
     * returned unchanged. For the medication kind, the result is the name of the first Medication
     * whose id equals value. Any other kind, including popular, falls through to null.
     */
    fun basedOnValue(): String? {
        when (basedOn) {
            BasedOn.TRACKER -> {
                val application: Application = ContextHolder.application
                val tracker: Tracker = TrackingRegistry.getInstance().getTracker(value ?: return null) ?: return null
                return application.getString(tracker.getNameResId())
            }
            BasedOn.CONDITION -> return value
            BasedOn.MEDICATION -> {
                val id = value
                val qb = SharedHelpers.queryBuilderFor(Medication::class.java)
                val where = qb.where()
                if (id != null) {
                    where.eq("id", id)
                }
                val medication: Medication? = qb.queryForFirst()
                return medication?.name
            }
        }
        return null
    }

    val isPopular: Boolean
        get() = basedOn == BasedOn.POPULAR

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(basedOn)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Holds the recognised basedOn strings that basedOnValue and isPopular compare against.
     */
    internal annotation class BasedOn {

        companion object {

            const val POPULAR = "popular"
            const val MEDICATION = "medication"
            const val CONDITION = "condition"
            const val TRACKER = "tracker"
        }
    }

    companion object {

        const val BASED_ON = "based_on"
        const val VALUE = "value"

        @JvmField val CREATOR = object : Parcelable.Creator<RecommendedTrackerReason> {
            override fun createFromParcel(parcel: Parcel): RecommendedTrackerReason? {
                return RecommendedTrackerReason(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<RecommendedTrackerReason?> {
                return arrayOfNulls(size)
            }
        }
    }
}
