/*
 * Decodes a text search reply: the inherited status plus the list of hits under results, which is
 * null when absent.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TextSearchResult extends BaseGooglePlacesResponse {

    public static final String RESULTS = "results";

    @SerializedName(RESULTS)
    public List<TextSearch> mResults;

    public List<TextSearch> getResults() {
        return mResults;
    }

}
