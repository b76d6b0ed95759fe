/*
 * Describes a fulfillment pharmacy by one type string, stored in the fulfillment_pharmacy table
 * through FulfillmentPharmacyDao, read from JSON by Gson under the "type" key and passed between
 * Android components as a Parcelable. The parcel carries only type: writeToParcel writes it and
 * CREATOR reads it back. The isHumana, isEvviNex and isSams flags compare type with the strings
 * held in Types.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.FulfillmentPharmacyDao
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "fulfillment_pharmacy", daoClass = FulfillmentPharmacyDao::class)
data class FulfillmentPharmacy(
        @SerializedName(TYPE) @DatabaseField(columnName = TYPE) var type: String = ""
): BaseCachedModel(), Parcelable {

    companion object {

        const val TYPE = "type"

        /**
         * Rebuilds an instance from the single string that writeToParcel wrote, so the two must
         * change together if fields are added.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<FulfillmentPharmacy> {
            override fun createFromParcel(source: Parcel): FulfillmentPharmacy {
                return FulfillmentPharmacy(
                        source.readString()
                )
            }

            override fun newArray(size: Int): Array<FulfillmentPharmacy?> {
                return arrayOfNulls(size)
            }
        }
    }

    object Types {
        /**
         * These are vars, so reassigning one changes what every isHumana, isEvviNex and isSams
         * check matches from then on.
         */
        @JvmField var EVVINEX = "CzPharmacy"
        @JvmField var HUMANA = "HumanaPharmacy"
        @JvmField var SAMS_CLUB = "SamsClubPharmacy"
    }

    /**
     * No parent reference is kept here, so the Reference argument is ignored.
     */
    override fun setParentLocalId(reference: Reference) {
        // nothing to do here
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }

    /**
     * Each flag is an exact, case-sensitive match, so a type of "humanapharmacy" makes all three
     * false.
     */
    val isHumana: Boolean
        get() = type == FulfillmentPharmacy.Types.HUMANA
    val isEvviNex: Boolean
        get() = type == FulfillmentPharmacy.Types.EVVINEX
    val isSams: Boolean
        get() = type == FulfillmentPharmacy.Types.SAMS_CLUB
}
