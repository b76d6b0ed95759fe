/*
 * Holds one insurance scan outcome: frame, error and scan info.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

public class InsuranceCardScanResult {

    public byte[] mCurrentFrame;
    public Exception mError;

    public InsuranceCardScanInfo mScanInfo;

}
