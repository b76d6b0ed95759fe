/*
 * Holds a customer's first and last name and shipping address, linked to a person by a server id
 * and a local id, stored in customer_details and mapped to JSON by Gson. The address getters read
 * through shippingAddress and give null, or false for verification, when no address is set.
 * Parceling writes the four scalar fields, then a 1 or 0 flag, then the address, and CREATOR reads
 * that same sequence back.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.dao.CustomerDetailsDao
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.utils.Reference
import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@Suppress("EqualsOrHashCode")
@DatabaseTable(tableName = "customer_details", daoClass = CustomerDetailsDao::class)
data class CustomerDetail(
        @SerializedName(PERSON_ID)
        @DatabaseField(columnName = PERSON_ID)
        var personId: String? = BaseCachedModel.INVALID_SERVER_ID,
        @DatabaseField(columnName = PERSON_LOCAL_ID)
        var personLocalId: Long = 0,
        @SerializedName(FIRST_NAME)
        @DatabaseField(columnName = FIRST_NAME)
        var firstName: String? = null,
        @SerializedName(LAST_NAME)
        @DatabaseField(columnName = LAST_NAME)
        var lastName: String? = null,
        @SerializedName(SHIPPING_ADDRESS)
        @DatabaseField(columnName = SHIPPING_ADDRESS)
        var shippingAddress: ShippingAddress? = null
) : BaseCachedModel(), Parcelable {

    val addressLine1: String?
        get() = shippingAddress?.addressLine1

    val addressLine2: String?
        get() = shippingAddress?.addressLine2

    val city: String?
        get() = shippingAddress?.city

    val phoneNumber: String?
        get() = shippingAddress?.phoneNumber

    val postalCode: String?
        get() = shippingAddress?.postalCode

    val state: String?
        get() = shippingAddress?.state

    /**
     * False both when there is no address and when the address reports itself unverified.
     */
    val isAddressVerified: Boolean
        get() = shippingAddress?.isAddressVerified() ?: false

    companion object {

        const val PERSON_ID = "person_id"
        const val PERSON_LOCAL_ID = "person_local_id"
        const val FIRST_NAME = "first_name"
        const val LAST_NAME = "last_name"
        const val SHIPPING_ADDRESS = "shipping_address"

        @JvmField val CREATOR: Parcelable.Creator<CustomerDetail> = object : Parcelable.Creator<CustomerDetail> {

            override fun createFromParcel(parcel: Parcel): CustomerDetail {

                // The int read before the address is the presence flag from writeToParcel. Nonzero
                // means the address fields follow and ShippingAddress.CREATOR reads them in place;
                // 0 means null. For example, a customer without an address parcels as id, local
                // id, two names, then 0.
                return CustomerDetail(
                        parcel.readString(),
                        parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0)
                            ShippingAddress.CREATOR.createFromParcel(parcel)
                        else
                            null
                )
            }

            override fun newArray(size: Int): Array<CustomerDetail?> {
                return arrayOfNulls(size)
            }
        }
    }

    fun serializeForPost(): String {
        // Builds the request body as JSON with the models serializer supplied by GsonFactory.
        return GsonFactory.getModelsFactorySerializer().toJson(this)
    }

    override fun setParentLocalId(reference: Reference) {
        // Ties this detail to its owning person row through the reference's local id.
        personLocalId = reference.mLocalId
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(personId)
        parcel.writeLong(personLocalId)
        parcel.writeString(firstName)
        parcel.writeString(lastName)

        // The 1/0 flag lets createFromParcel detect a missing address. The address writes its
        // fields inline rather than through writeParcelable, so no class name is stored and the
        // reader must call ShippingAddress.CREATOR directly.
        shippingAddress?.apply {
            parcel.writeInt(1)
            this.writeToParcel(parcel, 0)
        } ?: run {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
