// Stand-in for the Microblink BlinkID SDK (device-side recognizer, not served by any registry).
// A US driver licence barcode result (the stand-in recognizer never produces one).
package com.microblink.recognizers.blinkbarcode.usdl;

import com.microblink.recognizers.BaseRecognitionResult;

public class USDLScanResult extends BaseRecognitionResult {
    private final String mStringData;
    private final boolean mUncertain;

    public USDLScanResult(String stringData, boolean uncertain) {
        mStringData = stringData;
        mUncertain = uncertain;
    }

    public String getStringData() {
        return mStringData;
    }

    public boolean isUncertain() {
        return mUncertain;
    }
}
