/*
 * Stores one insurance provider for a person in the ORMLite table beloveds_insurance_providers,
 * with JSON keys that match its column names. setParentLocalId copies the parent Reference's local
 * id into personLocalId, the column that ties the row to its person. serializeForDelete builds a
 * body with the source only, while serializeForPost sends the whole object through the shared Gson
 * serializer. Parcelling writes and reads five fields in one fixed order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.BelovedsInsuranceProvidersDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Beloved's [BaseCachedModel] InsuranceProvider linked by source.
 */
@DatabaseTable(daoClass = BelovedsInsuranceProvidersDao::class, tableName = "beloveds_insurance_providers")
data class BelovedsInsuranceProviders(

        @SerializedName(PERSON_LOCAL_ID)
        @DatabaseField(columnName = PERSON_LOCAL_ID)
        var personLocalId: Long = 0,

        @SerializedName(SOURCE)
        @DatabaseField(columnName = SOURCE)
        var source: String = "",

        @SerializedName("name")
        @DatabaseField(columnName = "name")
        var name: String = "",

        @SerializedName("code")
        @DatabaseField(columnName = "code")
        var code: String = "",

        @SerializedName("active")
        @DatabaseField(columnName = "active")
        var active: Boolean = false) : BaseCachedModel(), Parcelable {

    /**
     * An exact, case-sensitive comparison on code, so the same code in a different case returns
     * false.
     */
    fun isHumana(): Boolean = "humana" == code

    /**
     * Also exact: a code of "None" returns false.
     */
    fun isNone(): Boolean = "none" == code

    //region Posting

    fun serializeForDelete(): String {
        val jObject = JsonObject()
        // A delete body has only the source key. For example, a source of SOURCE_PHARMACY_APP
        // gives {"source":"pharmacy_order_app"}.
        jObject.addProperty(SOURCE, source)
        return jObject.toString()
    }

    fun serializeForPost(): String = GsonFactory.getModelsFactorySerializer().toJson(this)

    override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.mLocalId
    }

    //endregion

    //region Parcelable

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order must stay the same as the argument order in createFromParcel.
        parcel.writeLong(personLocalId)
        parcel.writeString(source)
        parcel.writeString(name)
        parcel.writeString(code)
        // The Boolean is written as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (active) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<BelovedsInsuranceProviders> {
        override fun createFromParcel(parcel: Parcel): BelovedsInsuranceProviders {
            return BelovedsInsuranceProviders(
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<BelovedsInsuranceProviders?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * This is the same string as BelovedModel.PERSON_LOCAL_ID and serves as both the JSON key
         * and the column name.
         */
        const val PERSON_LOCAL_ID = "person_local_id"
        const val HUMANA = "Humana"
        const val SOURCE = "source"
        const val SOURCE_PHARMACY_APP = "pharmacy_order_app"

        @JvmField val CREATOR = Creator()
    }

    //endregion

}
