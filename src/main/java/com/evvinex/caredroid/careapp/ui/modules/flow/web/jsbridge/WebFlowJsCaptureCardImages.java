package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * This represent a wrapper class for this JS bridge method return value
 */
public class WebFlowJsCaptureCardImages extends AndroidJavaScriptBridge.Return
{
	/**
	 * The page sends this id and gets it back to match the reply with its pending request.
	 */
	@SerializedName("callback_id")
	public String              mCallbackId;

	public static WebFlowJsCaptureCardImages create(String callbackId)
	{
		return new WebFlowJsCaptureCardImages(callbackId);
	}

	public WebFlowJsCaptureCardImages(String callbackId)
	{
		this.mCallbackId = callbackId;
	}
}
