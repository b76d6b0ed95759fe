package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Request sent to people/{person id}/humana_transfer; each page of the transfer flow fills its
 * own fields before the flow submits it for the person.
 */
@Parcelize
data class TransferPharmacyRequest(
        val personId: Long,

        @field:SerializedName("full_name")
        var fullName: String? = null,

        @field:SerializedName("phone_number")
        var phoneNumber: String? = null) : BaseModel(), Parcelable {

    /**
     * The person travels in the URL, so only the form fields are written.
     */
    fun serialize(): String {
        val json = GsonFactory.getCacheFactory().toJsonTree(this).asJsonObject
        json.remove("personId")
        return json.toString()
    }
}
