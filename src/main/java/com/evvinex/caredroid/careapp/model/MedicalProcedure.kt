/*
 * Models one medical procedure for a person, with a free-form type string, that is stored in the
 * medical_procedures table through ORMLite, turned into JSON with Gson, passed between Android
 * components as a Parcelable and matched in recycler lists through DiffItem. The companion
 * factories copy both the server id and the local id from a Person, and setParentLocalId can later
 * replace the local id from a Reference. Parcel writing and CREATOR reading must keep the same
 * order of the eight constructor fields.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.MedicalProcedureDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

@DatabaseTable(tableName = "medical_procedures", daoClass = MedicalProcedureDao::class)
data class MedicalProcedure(

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    var personId: String? = BaseCachedModel.INVALID_SERVER_ID,

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    override var personLocalId: Long = 0L,

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    var type: String = "",

    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    var name: String = "",

    @SerializedName(DATE)
    @DatabaseField(columnName = DATE)
    var dateTimeStamp: String? = null,

    @SerializedName(NOTES)
    @DatabaseField(columnName = NOTES)
    var notes: String? = null,

    @SerializedName(LOCATION)
    @DatabaseField(columnName = LOCATION)
    var location: String? = null,

    @SerializedName(PRACTITIONER)
    @DatabaseField(columnName = PRACTITIONER)
    var practitioner: String? = null

) : BaseCachedModel(), Parcelable, DiffItem, BelovedModel {

    /**
     * Joins the local id and the name, so local id 5 and name "Appendectomy" give "5Appendectomy";
     * renaming a procedure changes its diff identity.
     */
    override val diffId get() = localId.toString() + name

    /**
     * Each key below is both the JSON name and the database column, so renaming one changes the
     * wire format and the table schema together.
     */
    companion object {

        const val PERSON_ID = "person_id"
        const val PERSON_LOCAL_ID = "person_local_id"
        const val TYPE = "type"
        const val NAME = "name"
        const val DATE = "date"
        const val NOTES = "notes"
        const val LOCATION = "location"
        const val PRACTITIONER = "practitioner"

        /**
         * Fixes the type to surgery and is the only factory that accepts location and
         * practitioner.
         */
        fun createSurgery(
            person: Person,
            name: String,
            dateTimeStamp: String? = null,
            notes: String? = null,
            location: String? = null,
            practitioner: String? = null
        ) = MedicalProcedure(
            personId = person.id,
            personLocalId = person.localId,
            type = MedicalProcedureType.TYPE_SURGERY,
            name = name,
            dateTimeStamp = dateTimeStamp,
            notes = notes,
            location = location,
            practitioner = practitioner
        )

        /**
         * Location and practitioner stay null for vaccinations.
         */
        fun createVaccination(
            person: Person,
            name: String,
            dateTimeStamp: String? = null,
            notes: String? = null
        ) = MedicalProcedure(
            personId = person.id,
            personLocalId = person.localId,
            type = MedicalProcedureType.TYPE_VACCINATION,
            name = name,
            dateTimeStamp = dateTimeStamp,
            notes = notes
        )

        /**
         * Only type, person id and person local id are set, with an empty name. The result is
         * flagged through setIsNew(true), which the other two factories do not do.
         */
        fun createBlankProcedure(person: Person, type: String): MedicalProcedure = MedicalProcedure(
            personId = person.id,
            personLocalId = person.localId,
            type = type
        ).also {
            it.setIsNew(true)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<MedicalProcedure> {
            // Reads values in the same order writeToParcel writes them. The non-null assertions on
            // type and name hold because those fields are non-null and are always written.
            override fun createFromParcel(parcel: Parcel) = MedicalProcedure(
                parcel.readString(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<MedicalProcedure>(size)
        }

    }

    fun serializeForPost(): String = GsonFactory.getModelsFactorySerializer().toJson(this)

    /**
     * Rebinds this procedure to a parent by copying the reference's local id into personLocalId.
     */
    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.mLocalId
    }

    /**
     * Returns null when the timestamp is null or blank, or when parsing or formatting throws. The
     * inner return leaves the whole function, because let is inlined.
     */
    fun getFormattedDateStrOrNull(): String? = dateTimeStamp?.let {
        if (it.isBlank()) return null

        runCatching {
            DateUtils.formatDateByCulture(DateUtils.getDateTimeFromTimestamp(it))
        }.getOrNull()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(personId)
        parcel.writeLong(personLocalId)
        parcel.writeString(type)
        parcel.writeString(name)
        parcel.writeString(dateTimeStamp)
        parcel.writeString(notes)
        parcel.writeString(location)
        parcel.writeString(practitioner)
    }

    override fun describeContents(): Int = 0
}
