/*
 * Decodes a place details reply: the inherited status plus one place under result, returned as an
 * InfoSuggestion or null when absent.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class PlacesDetailResult extends BaseGooglePlacesResponse {

    public static final String RESULT = "result";

    @SerializedName(RESULT)
    public InfoSuggestion mResult;

    public InfoSuggestion getResult() {
        return mResult;
    }

}
