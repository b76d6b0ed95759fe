/*
 * Carries the ids of a Beloved's fulfillment pharmacies, read from the "fulfillment_pharmacies"
 * JSON key. It is parcelled as a single string list.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.BasePersister
import com.google.gson.annotations.SerializedName

/**
 * Beloved [BaseModel] links, holding the ids of the fulfillment pharmacies.
 */
data class BelovedLinks(@SerializedName("fulfillment_pharmacies")
                        var fulfillmentPharmacyIds: List<String> = emptyList()) : BaseModel(), Parcelable {

    companion object {
        @JvmField val CREATOR = Creator()
    }

//region Parcelable

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This pairs with createStringArrayList below, so an empty list comes back as an empty
        // list.
        dest.writeStringList(fulfillmentPharmacyIds)
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<BelovedLinks> {
        override fun createFromParcel(source: Parcel): BelovedLinks {
            return BelovedLinks(source.createStringArrayList())
        }

        override fun newArray(size: Int): Array<BelovedLinks?> = arrayOfNulls(size)
    }

//endregion

    object Persister : BasePersister(BelovedLinks::class.java)

}
