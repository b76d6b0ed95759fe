/*
 * Carries one medication scan outcome: succeeded with its scan info, or failed with null info.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.squareup.otto.Produce;

public class ScanEvent
{
    public ScanEvent(MedicationScanInfo scanInfo, boolean succeeded)
    {
        mScanInfo = scanInfo;
        mSucceeded = succeeded;
    }

    @Produce
    public static ScanEvent failed()
    {
        // The failed event has a null mScanInfo, so readers must check mSucceeded first.
        return new ScanEvent(null, false);
    }

    @Produce
    public static ScanEvent succeeded(final Object info)
    {
        // A non-null argument of another type throws ClassCastException; null yields a succeeded
        // event with null info.
        return new ScanEvent((MedicationScanInfo) info, true);
    }

    @Override
    public String toString()
    {
        return "ScanEvent{" +
                "mSucceeded=" + mSucceeded +
                ", mScanInfo=" + mScanInfo +
                '}';
    }

    public boolean mSucceeded;
    public MedicationScanInfo mScanInfo;
}
