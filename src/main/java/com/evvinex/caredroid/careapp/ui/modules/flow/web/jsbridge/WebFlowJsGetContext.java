/*
 * Bundles the context a web flow requests: analytics properties, auth token, beloved id, current
 * person id, parameters, tracking code, user agent and tweaks. Gson writes each one under its
 * snake_case key. The constructor stores every value by reference except parameters.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class WebFlowJsGetContext extends AndroidJavaScriptBridge.Return
{
	@SerializedName("analytics_properties")
	public HashMap<String, Object> mAnalyticsProperties;
	@SerializedName("auth_token")
	public String                  mAuthToken;
	@SerializedName("beloved_id")
	public String                  mBelovedId;
	@SerializedName("current_person_id")
	public String                  mUserId;
	@SerializedName("parameters")
	public HashMap<String, Object> mParameters;
	@SerializedName("tracking_code")
	public String                  mTrackingCode;
	@SerializedName("user_agent")
	public String                  mUserAgent;
	@SerializedName("tweaks")
	public HashMap<String, Object> mTweaks;

	public static WebFlowJsGetContext create(HashMap<String, Object> analyticsProperties, String authToken, String belovedId,
											 String userId, HashMap<String, Object> parameters, String trackingCode, String userAgent,
											 HashMap<String, Object> tweaks)
	{
		return new WebFlowJsGetContext(analyticsProperties, authToken, belovedId, userId, parameters, trackingCode, userAgent, tweaks);
	}

	public WebFlowJsGetContext(HashMap<String, Object> analyticsProperties, String authToken, String belovedId, String userId,
	HashMap<String, Object> parameters, String trackingCode, String userAgent, HashMap<String, Object> tweaks)
	{
		this.mAnalyticsProperties = analyticsProperties;
		this.mAuthToken = authToken;
		this.mBelovedId = belovedId;
		this.mUserId = userId;
		// Parameters are copied entry by entry into a new map, so later puts or removes on the
		// caller's map do not reach this object, although the values themselves stay shared. Null
		// parameters leave mParameters null. Example: {step=2} yields a separate map holding
		// step=2.
		if(parameters != null)
		{
			this.mParameters = new HashMap<String, Object>();
			for(Map.Entry<String, Object> entry : parameters.entrySet())
			{
				this.mParameters.put(entry.getKey(), entry.getValue());
			}
		}
		this.mTrackingCode = trackingCode;
		this.mUserAgent = userAgent;
		this.mTweaks = tweaks;
	}
}
