/*
 * Turns a scanner event into a medication capture status, either canceled or succeeded, and stores
 * it in the inherited status field.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web.jsbridge;

import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.ui.utils.AndroidJavaScriptBridge;

import java.util.ArrayList;

public class WebFlowJsCaptureMedications extends AndroidJavaScriptBridge.Return
{
	/**
	 * The event must not be null. Only the first scanner result is read, and a null or empty list
	 * stays canceled. Example: a first result that is not cancelled, has mTypeInstead false and
	 * has two scan ids gives succeeded.
	 */
	public static WebFlowJsCaptureMedications create(ScannerEvent scannerEvent)
	{
		ArrayList<ScannerResult> scannerResults = scannerEvent.mScannerResults;

		String status = "canceled";
		ScannerResult scannerResult = null;
		if(scannerResults != null && scannerResults.size() > 0)
		{
			scannerResult = scannerEvent.mScannerResults.get(0);
		}
		if(scannerResult != null && !scannerResult.mSessionCancelled)
		{
			// Choosing to type instead counts as success; otherwise at least one scan is required
			if(scannerResult.mTypeInstead || (scannerResult.mScanInfoIds != null && scannerResult.mScanInfoIds.size() > 0))
			{
				status = "succeeded";
			}
		}
		return new WebFlowJsCaptureMedications(status);
	}

	public WebFlowJsCaptureMedications(String status)
	{
		mStatus = status;
	}
}
