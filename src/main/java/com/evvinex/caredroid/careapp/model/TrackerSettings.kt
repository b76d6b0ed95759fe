/*
 * Holds a person's tracker settings: a list of typed targets plus type, author and person
 * identifiers. It is stored as one ORMLite row in tracker_settings, serialised with Gson for
 * posting, and passed through Android parcels. When parcelled, the local person id is written
 * first, then the nested targets list with its own presence marker, then the three strings, and
 * CREATOR reads them back in that same order. getTarget finds a target by its type, and
 * setParentLocalId ties the row to its parent person.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Person tracker settings model.
 * This model holds tracker targets and more.
 */
@DatabaseTable(daoClass = TrackerSettingsDao::class, tableName = "tracker_settings")
data class TrackerSettings(

	@DatabaseField(columnName = "person_local_id")
	override var personLocalId: Long = 0L,

	@SerializedName(TARGETS)
	@DatabaseField(columnName = TARGETS)
	var targets: TrackerTargets = TrackerTargets(),

	@SerializedName(TYPE)
	@DatabaseField(columnName = TYPE)
	var type: String = "",

	@SerializedName(AUTHOR_ID)
	@DatabaseField(columnName = AUTHOR_ID)
	var authorId: String = "",

	@SerializedName(PERSON_ID)
	@DatabaseField(columnName = PERSON_ID)
	var personId: String = "") : BaseCachedModel(), Parcelable, BelovedModel {

    companion object {

        @JvmField val CREATOR: Parcelable.Creator<TrackerSettings> = object : Parcelable.Creator<TrackerSettings> {

            // Reads the fields in the order writeToParcel writes them: a long, then the targets
            // block, then three strings, each of which was written from a non-null property.
            override fun createFromParcel(parcel: Parcel) =
                    TrackerSettings(
                            personLocalId = parcel.readLong(),
                            targets = TrackerSettings.TrackerTargets.CREATOR.createFromParcel(parcel)!!,
                            type = parcel.readString()!!,
                            authorId = parcel.readString()!!,
                            personId = parcel.readString()!!
                    )

            override fun newArray(size: Int): Array<TrackerSettings?> = arrayOfNulls(size)
        }

        const val TARGETS = "targets"

        const val TYPE = "type"

        const val AUTHOR_ID = "author_id"

        const val PERSON_ID = "person_id"
    }


    /**
     * A list of targets that parcels itself as an int marker followed by the list contents, so a
     * reader can tell a present list from a null one.
     */
    class TrackerTargets() : ArrayList<TrackerTarget>(), Parcelable {

        object Persister : BasePersister(TrackerTargets::class.java)

        /**
         * {@inheritDoc}
         */
        override fun describeContents() = 0

        /**
         * {@inheritDoc}
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Marker 1 tells CREATOR that a list follows, and writeList then writes each element
            // as a Parcelable TrackerTarget.
            parcel.writeInt(1)
            parcel.writeList(this)
        }

        companion object {

            @JvmField val CREATOR: Parcelable.Creator<TrackerTargets?> = object : Parcelable.Creator<TrackerTargets?> {

                // A 0 marker yields null without reading further. Otherwise the list is read with
                // TrackerTarget's class loader so that its CREATOR can be found.
                override fun createFromParcel(parcel: Parcel) = if (0 != parcel.readInt()) TrackerTargets().apply { parcel.readList(this, TrackerTarget::class.java.classLoader) } else null

                override fun newArray(size: Int) = arrayOfNulls<TrackerTargets>(size)

            }
        }
    }

    /**
     * Get tracker target.
     *
     * @param measurementType The measurement type.
     * @return The tracker target.
     */
    fun getTarget(measurementType: String): TrackerTarget? {

        // A linear scan that returns the first target whose type matches exactly. With targets
        // [steps, sleep] and "sleep" it returns the second one, and with no match or an empty list
        // it returns null.
        var result: TrackerTarget? = null
        for (target in targets) {
            if (target.type == measurementType) {
                result = target
                break
            }
        }
        return result
    }

    /**
     * Serialize entity for post request.
     *
     * @return Serialized string.
     */
    fun serializeForPost() = GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this)

    override fun setParentLocalId(reference: Reference) {

        // Copies the parent reference's local id into person_local_id, linking this row to its
        // person locally.
        personLocalId = reference.mLocalId
    }

    /**
     * {@inheritDoc}
     */
    override fun describeContents() = 0

    /**
     * {@inheritDoc}
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // This order must match createFromParcel; the targets call writes its own marker and list
        // in place.
        parcel.writeLong(personLocalId)
        targets.writeToParcel(parcel, 0)
        parcel.writeString(type)
        parcel.writeString(authorId)
        parcel.writeString(personId)
    }
}
