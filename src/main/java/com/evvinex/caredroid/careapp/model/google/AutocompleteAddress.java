/*
 * Holds one Google place autocomplete result. Gson fills the identifier from the "place_id" JSON
 * field and the description from the "description" field.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class AutocompleteAddress {

    private static final String ID = "place_id";
    private static final String DESCRIPTION = "description";

    @SerializedName(ID)
    private String mId;

    @SerializedName(DESCRIPTION)
    private String mDescription;

    /**
     * Builds an address from an identifier alone, leaving its description null.
     */
    public static AutocompleteAddress create(final String pId) {
        final AutocompleteAddress address = new AutocompleteAddress();
        address.mId = pId;
        return address;
    }

    public String getId() {
        return mId;
    }

    public String getDescription() {
        return mDescription;
    }
}
