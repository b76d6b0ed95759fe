/*
 * Sends a picked contact to JavaScript as two strings, a name and an address.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsContact extends AndroidJavaScriptBridge.Return
{
	/**
	 * The name argument is written under the JSON key first_name, not under name.
	 */
	@SerializedName("first_name")
	public String mName;
	@SerializedName("address")
	public String mAddress;

	public static WebFlowJsContact create(String name, String address)
	{
		return new WebFlowJsContact(name, address);
	}

	public WebFlowJsContact(String name, String address)
	{
		this.mName = name;
		this.mAddress = address;
	}
}
