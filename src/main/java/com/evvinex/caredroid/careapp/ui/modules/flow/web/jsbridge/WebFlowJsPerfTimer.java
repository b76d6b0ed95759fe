/*
 * Builds the reply to performance timer calls. A success reply carries only a succeeded status; an
 * error reply carries an error status, a fixed reason text and the timer name.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * Return Wrapper for performance timer
 */
public class WebFlowJsPerfTimer extends AndroidJavaScriptBridge.Return
{
	@SerializedName("reason")
	public String              mReason;
	@SerializedName("timer")
	public String              mTimer;

	public static WebFlowJsPerfTimer success()
	{
		return new WebFlowJsPerfTimer();
	}

	/**
	 * Each error factory covers one misuse: starting a timer that is already running, stopping one
	 * that was not started, or canceling one that was not started.
	 */
	public static WebFlowJsPerfTimer errorOnStart(String timer)
	{
		return new WebFlowJsPerfTimer("Starting timer which is already in progress", timer);
	}

	public static WebFlowJsPerfTimer errorOnStop(String timer)
	{
		return new WebFlowJsPerfTimer("Stopping timer which was not started", timer);
	}

	public static WebFlowJsPerfTimer errorOnRemove(String timer)
	{
		return new WebFlowJsPerfTimer("Canceling timer which was not started", timer);
	}

	public WebFlowJsPerfTimer()
	{
		mStatus = "succeeded";
	}

	public WebFlowJsPerfTimer(String reason, String timer)
	{
		mStatus = "error";
		mReason = reason;
		mTimer = timer;
	}
}
