/*
 * Models one insurance provider, stored in the insurance_providers table through
 * InsuranceProvidersDao and read from JSON by Gson under the column-name constants. It is passed
 * between Android components as a Parcelable. writeToParcel and CREATOR exchange the four fields
 * in a fixed order (name, code, active, sortOrder), with active sent as an int. The
 * PROVIDER_ID_CODE constants are values that code may hold, and isHumana tests for one of them.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.InsuranceProvidersDao
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "insurance_providers", daoClass = InsuranceProvidersDao::class)
data class InsuranceProviders(
        @SerializedName(NAME) @DatabaseField(columnName = NAME) var name: String = "",
        @SerializedName(CODE) @DatabaseField(columnName = CODE) var code: String = "",
        @SerializedName(ACTIVE) @DatabaseField(columnName = ACTIVE) var active: Boolean = false,
        @SerializedName(SORT_ORDER) @DatabaseField(columnName = SORT_ORDER) var sortOrder: Int = 0
) : BaseCachedModel(), Parcelable {

    companion object {

        const val NAME = "name"
        const val CODE = "code"
        const val ACTIVE = "active"
        const val SORT_ORDER = "sort_order"

        /**
         * Known values for code; of these, the class itself uses only PROVIDER_ID_CODE_HUMANA,
         * through isHumana.
         */
        const val PROVIDER_ID_CODE_NONE = "none"
        const val PROVIDER_ID_CODE_OTHER = "other"
        const val PROVIDER_ID_CODE_AETNA = "aetna"
        const val PROVIDER_ID_CODE_ANTHEM = "anthem"
        const val PROVIDER_ID_CODE_CIGNA = "cigna"
        const val PROVIDER_ID_CODE_HUMANA = "humana"
        const val PROVIDER_ID_CODE_UNITED_HEALTH = "united-health"

        @JvmField val CREATOR = object : Parcelable.Creator<InsuranceProviders> {

            // Any nonzero int reads back as true, which matches the 1 or 0 written for active: 1
            // gives true and 0 gives false.
            override fun createFromParcel(source: Parcel): InsuranceProviders {
                return InsuranceProviders(
                        source.readString(),
                        source.readString(),
                        source.readInt() != 0,
                        source.readInt()
                )
            }

            override fun newArray(size: Int): Array<InsuranceProviders?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Case-sensitive equality, so a code of "Humana" with a capital letter gives false.
     */
    val isHumana: Boolean
        get() = code.equals(PROVIDER_ID_CODE_HUMANA)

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
        parcel.writeString(name)
        parcel.writeString(code)
        parcel.writeInt((if (active) 1 else 0))
        parcel.writeInt(sortOrder)
    }
}
