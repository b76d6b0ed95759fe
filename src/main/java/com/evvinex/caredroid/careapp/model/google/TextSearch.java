/*
 * Holds one text search hit, keeping only its place_id.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class TextSearch {

	@SerializedName("place_id")
	public String mId;

	public String getId() {
		return mId;
	}
}
