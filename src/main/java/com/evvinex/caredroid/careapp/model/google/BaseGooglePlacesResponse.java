/*
 * Base for Places replies that carries the status string. isSuccess counts OK and ZERO_RESULTS as
 * success, so an empty result is not an error, while OVER_QUERY_LIMIT or a missing status is.
 */
package com.evvinex.caredroid.careapp.model.google;

import com.google.gson.annotations.SerializedName;

public class BaseGooglePlacesResponse {
	public static final String STATUS = "status";

	public static final String RESULT_STATUS_CODE_OK = "OK";
	public static final String RESULT_STATUS_CODE_ZERO_RESULTS = "ZERO_RESULTS";
	public static final String RESULT_STATUS_CODE_QUOTA = "OVER_QUERY_LIMIT";

	@SerializedName(STATUS)
	public String mStatus;

	public String getStatus() {
		return mStatus;
	}

	public boolean isSuccess() {
		return RESULT_STATUS_CODE_OK.equals(mStatus) || RESULT_STATUS_CODE_ZERO_RESULTS.equals(mStatus);
	}
}
