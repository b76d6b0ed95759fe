/*
 * Holds one autocomplete prediction that Gson parses from the place_id and description fields, and
 * exposes it as an AddressItem.
 */
package com.evvinex.caredroid.careapp.model.google

import com.google.gson.annotations.SerializedName

/**
 * Model that represents an autocomplete prediction.
 */
class AutocompletePrediction(@SerializedName("place_id")
                             var id: String,
                             @SerializedName("description")
                             var description: String) : AddressItem {

    override fun getPlaceId(): String {
        return id
    }

    /**
     * The description becomes the primary text; the secondary text keeps the interface default.
     */
    override fun getPrimaryText(): String {
        return description
    }
}
