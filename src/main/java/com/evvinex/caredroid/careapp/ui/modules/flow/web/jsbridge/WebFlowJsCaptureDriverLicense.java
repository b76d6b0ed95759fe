/*
 * Packages a driver license barcode scan reply for JavaScript. It holds the callback id from the
 * request, a status string and the decoded card data, which Gson writes as a nested object under
 * decodedData.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;
import com.google.gson.annotations.SerializedName;

/**
 * This represent a wrapper class for this JS bridge method return value
 */
public class WebFlowJsCaptureDriverLicense extends AndroidJavaScriptBridge.Return
{
	/**
	 * These are the status strings meant for mBarcodeStatus; create accepts any string and does
	 * not check that it is one of them.
	 */
	public interface BarcodeStatus
	{
		String SUCCEEDED = "succeeded";
		String CANCELED = "canceled";
	}

	@SerializedName("callback_id")
	public String              mCallbackId;
	@SerializedName("barcodeStatus")
	public String              mBarcodeStatus;
	@SerializedName("decodedData")
	public CardData            mDecodedData;

	public static WebFlowJsCaptureDriverLicense create(String callbackId, String barcodeStatus, CardData decodedData)
	{
		return new WebFlowJsCaptureDriverLicense(callbackId, barcodeStatus, decodedData);
	}

	public WebFlowJsCaptureDriverLicense(String callbackId, String barcodeStatus, CardData decodedData)
	{
		this.mCallbackId = callbackId;
		this.mBarcodeStatus = barcodeStatus;
		this.mDecodedData = decodedData;
	}
}
