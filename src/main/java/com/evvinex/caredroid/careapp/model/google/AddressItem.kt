package com.evvinex.caredroid.careapp.model.google

/**
 * Generic item representing a google address
 */
interface AddressItem {

    /**
     * Retrieve the place id
     *
     * @return A [String]
     */
    fun getPlaceId(): String {
        // Default for items without this value, so implementers override only the texts they have.
        return ""
    }

    /**
     * Retrieve the address primary text

     * @return A [String]
     */
    fun getPrimaryText(): String {
        return ""
    }

    /**
     * Retrieve the address secondary text

     * @return A [String]
     */
    fun getSecondaryText(): String {
        return ""
    }
}
