/*
 * Holds the completion reply for the driver license flow in the same shape as the card image
 * reply: a card id under id, callback_id and an error string.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * This represent a wrapper class for this JS bridge method return value.
 */
public class WebFlowJsCaptureDriverLicenseCompleted extends AndroidJavaScriptBridge.Return
{
	@SerializedName("id")
	public String              mInsuranceCardId;
	@SerializedName("callback_id")
	public String              mCallbackId;
	@SerializedName("error")
	public String              mError;

	public static WebFlowJsCaptureDriverLicenseCompleted create(String insuranceCardId, String callbackId, String error)
	{
		return new WebFlowJsCaptureDriverLicenseCompleted(insuranceCardId, callbackId, error);
	}

	/**
	 * All three values are stored exactly as passed, null included, with no validation.
	 */
	public WebFlowJsCaptureDriverLicenseCompleted(String insuranceCardId, String callbackId, String error)
	{
		this.mInsuranceCardId = insuranceCardId;
		this.mCallbackId = callbackId;
		this.mError = error;
	}
}
