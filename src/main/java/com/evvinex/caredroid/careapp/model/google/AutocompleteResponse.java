/*
 * Decodes an autocomplete reply: the inherited status plus a predictions list. When predictions
 * are absent, getPredictions stores an empty list, so later additions to it are kept.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AutocompleteResponse extends BaseGooglePlacesResponse {

	public static final String PREDICTIONS = "predictions";

	@SerializedName(PREDICTIONS)
	public List<AutocompletePrediction> mPredictions;

	public List<AutocompletePrediction> getPredictions() {
		if (mPredictions == null) {
			mPredictions = new ArrayList<>();
		}
		return mPredictions;
	}

}
