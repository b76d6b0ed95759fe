package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

/**
 * Callback for insurance card scan interface events.
 */
public interface InsuranceCardScanInterfaceFragment$Callback {

    /**
     * Events the scan interface can raise; implementers must handle all three, even if some are
     * never sent.
     */
    void onFrontCardScanAsked();

    void onBackCardScanAsked();

    void onFinishedScanAsked();

}
