/*
 * A consent-grant record kept in the consent_grants table through ConsentGrantDao, linking a
 * person by local and remote ids to a consent text id. Every constructor parameter has a default,
 * so Kotlin also generates a no-argument constructor, which ORMLite relies on to build rows. Only
 * consentTextId carries a SerializedName, giving it the "consent_text_id" key when
 * serializeForPost runs it through the models serializer. Parcelling writes the long local id and
 * then the two strings, and the creator reads them back in that order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.ConsentGrantDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Model for ConsentGrant
 *
 *
 * Houses all saved fields and business logic on a ConsentGrant object
 *
 */
@DatabaseTable(daoClass = ConsentGrantDao::class, tableName = "consent_grants")
data class ConsentGrant(
        @DatabaseField(columnName = PERSON_LOCAL_ID)
        var personLocalId: Long = 0,

        @DatabaseField(columnName = PERSON_ID)
        var personId: String = "",

        @field:SerializedName(CONSENT_TEXT_ID)
        @DatabaseField(columnName = CONSENT_TEXT_ID)
        var consentTextId: String = "") : BaseCachedModel(), Parcelable {

    /**
     * {@inheritDoc}
     */
    override fun setParentLocalId(reference: Reference) {

    }

    /**
     * Sends the object through the models Gson serializer for posting.
     */
    fun serializeForPost(): String {
        // This uses the models serializer factory, not the cache factory the other models use.
        val factory = GsonFactory.getModelsFactorySerializer()
        // No class is given, so Gson works from the runtime class of this object.
        return factory.toJson(this)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Written first as a long, so the creator must call readLong first to keep the later
        // strings aligned.
        parcel.writeLong(personLocalId)
        parcel.writeString(personId)
        parcel.writeString(consentTextId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ConsentGrant> = object : Parcelable.Creator<ConsentGrant> {
            override fun newArray(size: Int): Array<ConsentGrant?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): ConsentGrant {
                val personLocalId = source.readLong()
                val personId = source.readString()
                val consentTextId = source.readString()
                // Arguments are passed by position, matching the constructor order: local id,
                // person id, consent text id.
                return ConsentGrant(personLocalId, personId, consentTextId)
            }
        }
        /**
         * These names feed the DatabaseField annotations. CONSENT_TEXT_ID also serves as the JSON
         * key.
         */
        const val PERSON_LOCAL_ID = "person_local_id"
        const val PERSON_ID = "person_id"
        const val CONSENT_TEXT_ID = "consent_text_id"
    }
}
