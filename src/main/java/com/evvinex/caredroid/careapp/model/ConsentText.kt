/*
 * Stores a consent text record: a code plus a list of texts, kept in the consent_texts table
 * through ORMLite and read from JSON by Gson under the same key names. It also implements
 * Parcelable. writeToParcel writes code and then texts, and CREATOR reads them back in that same
 * order, so the two must change together.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.ConsentTextDao
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "consent_texts", daoClass = ConsentTextDao::class)
data class ConsentText(
        @SerializedName(CODE)
        @DatabaseField(columnName = CODE)
        var code: String = "",
        @SerializedName(TEXTS)
        @DatabaseField(columnName = TEXTS)
        var texts: StringList = StringList()
) : BaseCachedModel(), Parcelable {

    companion object {
        const val CODE = "code"
        const val TEXTS = "texts"

        var CODE_SAMS_PHARMACY_ORDER_FLOW = "sams_club_pharmacy_order_flow"
        var CODE_CZ_PHARMACY_ORDER_FLOW = "cz_pharmacy_order_flow"

        @JvmField val CREATOR: Parcelable.Creator<ConsentText> = object : Parcelable.Creator<ConsentText> {

            // Reads the fields in the order writeToParcel writes them. The code string comes
            // first, then the texts parcelable, which is loaded with this class's class loader.
            override fun createFromParcel(parcel: Parcel): ConsentText {
                return ConsentText(
                        parcel.readString(),
                        parcel.readParcelable(ConsentText::class.java.classLoader)
                )
            }

            override fun newArray(size: Int): Array<ConsentText?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A consent text has no parent record, so the reference passed in is ignored.
     */
    override fun setParentLocalId(reference: Reference) {
        // .. Nothing to do
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeParcelable(texts, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
