/*
 * Carries the outcome of a Braintree payment-method nonce request back to JavaScript, which Gson
 * writes under the keys nonce and reason.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

public class WebFlowJsBraintreeNonce extends AndroidJavaScriptBridge.Return
{
	@SerializedName("nonce")
	public String                  mNonce;
	@SerializedName("reason")
	public String                  mReason;

	/**
	 * Both values are stored as given, so either may be null.
	 */
	public static WebFlowJsBraintreeNonce create(String nonce, String reason)
	{
		return new WebFlowJsBraintreeNonce(nonce, reason);
	}

	public WebFlowJsBraintreeNonce(String nonce, String reason)
	{
		this.mNonce = nonce;
		this.mReason = reason;
	}
}
