/*
 * Defines a recommended tracker that is stored through ORMLite under a person's local id, with its
 * reasons and type also named for Gson, and that can be passed between components as an Android
 * parcel. Parceling writes the id, then the reasons list behind an int marker, then the type. Both
 * CREATOR objects read the values back in exactly that order, so a change to one side must be
 * matched on the other. The nested list type has its own parcel format, so it is written and
 * restored as one unit.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.dao.RecommendedTrackersDao
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "recommended_trackers", daoClass = RecommendedTrackersDao::class)
data class RecommendedTracker @JvmOverloads constructor(
        @DatabaseField(columnName = PERSON_LOCAL_ID) var personLocalId: Long = 0,
        @SerializedName(REASONS) @DatabaseField(columnName = REASONS) var reasons: RecommendedTrackerReasons = RecommendedTrackerReasons(),
        @SerializedName(TYPE) @DatabaseField(columnName = TYPE) var type: String? = null
) : BaseCachedModel(), Parcelable {

    /**
     * Only the first reason is exposed. Kotlin's first() throws NoSuchElementException when the
     * list is empty.
     */
    val reason: RecommendedTrackerReason
        get() = reasons.first()

    /**
     * This model does nothing when linked to a parent, so the reference is ignored.
     */
    override fun setParentLocalId(reference: Reference) = Unit

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(personLocalId)
        // Writes a presence marker followed by the reasons themselves.
        reasons.writeToParcel(parcel, 0)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    class RecommendedTrackerReasons : ArrayList<RecommendedTrackerReason>(), Parcelable {

        // A presence marker is written, followed by the elements.
        override fun writeToParcel(parcel: Parcel, i: Int) {
            parcel.writeInt(1)
            parcel.writeList(this)
        }

        override fun describeContents(): Int = 0

        object Persister : BasePersister(RecommendedTrackerReasons::class.java)

        companion object {

            @JvmField val CREATOR = object : Parcelable.Creator<RecommendedTrackerReasons> {
                // A zero marker yields null. Any other value creates an empty list and fills it
                // with readList, using the reason class's loader.
                override fun createFromParcel(`in`: Parcel): RecommendedTrackerReasons? = if (`in`.readInt() != 0) RecommendedTrackerReasons().apply { `in`.readList(this, RecommendedTrackerReason::class.java.classLoader) } else null

                override fun newArray(size: Int): Array<RecommendedTrackerReasons?> = arrayOfNulls(size)
            }
        }
    }

    companion object {

        const val PERSON_LOCAL_ID = "person_local_id"
        const val REASONS = "reasons"
        const val TYPE = "type"

        @JvmField val CREATOR = object : Parcelable.Creator<RecommendedTracker> {
            // Reads a long, then the reasons, then a string, in the same order writeToParcel
            // writes them.
            override fun createFromParcel(parcel: Parcel): RecommendedTracker = RecommendedTracker(parcel.readLong(), RecommendedTrackerReasons.CREATOR.createFromParcel(parcel), parcel.readString())

            override fun newArray(size: Int): Array<RecommendedTracker?> = arrayOfNulls(size)
        }
    }


}
