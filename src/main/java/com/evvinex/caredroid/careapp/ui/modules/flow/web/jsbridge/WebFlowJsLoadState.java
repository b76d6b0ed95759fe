package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * This represent a wrapper class for this JS bridge method return value
 */
public class WebFlowJsLoadState extends AndroidJavaScriptBridge.Return
{
	/**
	 * The page receives the state under "state" exactly as it was passed in.
	 */
	@SerializedName("state")
	public String              mState;

	public static WebFlowJsLoadState create(String state)
	{
		return new WebFlowJsLoadState(state);
	}

	public WebFlowJsLoadState(String state)
	{
		this.mState = state;
	}
}
