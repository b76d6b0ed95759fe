/*
 * Models a pharmacy order that is stored as a row in the local pharmacy_orders table, turned into
 * JSON by serializeForPost, and passed between Android components as a Parcelable. The order is
 * tied to its person by copying a Reference's local id into personLocalId through
 * setParentLocalId. writeToParcel and CREATOR must read and write the four fields in the same
 * order.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.PharmacyOrderDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Rows for this table are read and written through PharmacyOrderDao rather than a generic ORMLite
 * DAO.
 */
@DatabaseTable(tableName = "pharmacy_orders", daoClass = PharmacyOrderDao::class)
public data class PharmacyOrder(
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public var personLocalId: Long = 0,

    @SerializedName(REQUESTED_MEDICATION_IDS)
    @DatabaseField(columnName = REQUESTED_MEDICATION_IDS)
    public var requestedMedicationIds: StringList = StringList(),

    @SerializedName(FULFILLMENT_PHARMACY)
    @DatabaseField(columnName = FULFILLMENT_PHARMACY)
    public var fulfillmentPharmacy: String = "",

    @DatabaseField(columnName = PENDING_MEDICATION_CLIENT_REF_IDS)
    public var pendingMedicationClientRefIds: StringList = StringList()
) : BaseCachedModel(), Parcelable {

    public fun serializeForPost(): String = GsonFactory.getModelsFactorySerializer().toJson(this)

    /**
     * Stores the parent's local row id, so the saved order points at the local person record.
     */
    public override fun setParentLocalId(reference: Reference) {
        personLocalId = reference.mLocalId
    }

    /**
     * Writes the long first, then the medication ids list, then the pharmacy string, then the
     * pending ref ids list. createFromParcel reads back in exactly this order, so changing one
     * side alone would put values into the wrong fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(personLocalId)
        dest.writeParcelable(requestedMedicationIds, flags)
        dest.writeString(fulfillmentPharmacy)
        dest.writeParcelable(pendingMedicationClientRefIds, flags)
    }

    override fun describeContents(): Int = 0

    public companion object {
        public const val REQUESTED_MEDICATION_IDS: String = "requested_medication_ids"
        public const val FULFILLMENT_PHARMACY: String = "fulfillment_pharmacy"
        public const val PERSON_LOCAL_ID: String = "person_local_id"
        public const val PENDING_MEDICATION_CLIENT_REF_IDS: String = "pending_medication_client_ref_ids"

        @JvmField
        public val CREATOR: Parcelable.Creator<PharmacyOrder> = object : Parcelable.Creator<PharmacyOrder> {
            // If the parcel holds null for a value, it becomes an empty list or an empty string,
            // the same values the constructor uses as defaults.
            override fun createFromParcel(parcel: Parcel): PharmacyOrder = PharmacyOrder(
                parcel.readLong(),
                parcel.readParcelable<StringList>(PharmacyOrder::class.java.classLoader) ?: StringList(),
                parcel.readString() ?: "",
                parcel.readParcelable<StringList>(PharmacyOrder::class.java.classLoader) ?: StringList()
            )

            override fun newArray(size: Int): Array<PharmacyOrder?> = arrayOfNulls(size)
        }
    }
}
