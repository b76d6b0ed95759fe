/*
 * Holds the completion reply for card image capture. Gson writes the card id as id, the request's
 * id as callback_id and an error string as error.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * This represent a wrapper class for this JS bridge method return value.
 */
public class WebFlowJsCaptureCardImagesCompleted extends AndroidJavaScriptBridge.Return
{
	@SerializedName("id")
	public String              mInsuranceCardId;
	@SerializedName("callback_id")
	public String              mCallbackId;
	@SerializedName("error")
	public String              mError;

	/**
	 * Every argument may be null and is stored unchanged, with no check that an id and an error
	 * are not both set.
	 */
	public static WebFlowJsCaptureCardImagesCompleted create(String insuranceCardId, String callbackId, String error)
	{
		return new WebFlowJsCaptureCardImagesCompleted(insuranceCardId, callbackId, error);
	}

	public WebFlowJsCaptureCardImagesCompleted(String insuranceCardId, String callbackId, String error)
	{
		this.mInsuranceCardId = insuranceCardId;
		this.mCallbackId = callbackId;
		this.mError = error;
	}
}
