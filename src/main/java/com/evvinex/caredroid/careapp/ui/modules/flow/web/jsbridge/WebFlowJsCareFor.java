/*
 * Returns the chosen beloved id to JavaScript under the key belovedId; the value is stored as
 * given, null included.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsCareFor extends AndroidJavaScriptBridge.Return
{
	@SerializedName("belovedId")
	public String              mBelovedId;

	public static WebFlowJsCareFor create(String belovedId)
	{
		return new WebFlowJsCareFor(belovedId);
	}

	public WebFlowJsCareFor(String belovedId)
	{
		this.mBelovedId = belovedId;
	}
}
