/*
 * No-op callback shared as one INSTANCE, so the fragment can raise events without null checks;
 * each event method does nothing.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

/**
 * Callback void implementation.
 */
final class InsuranceCardScanInterfaceFragment$Fallback implements InsuranceCardScanInterfaceFragment$Callback {

    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final InsuranceCardScanInterfaceFragment$Callback INSTANCE = new InsuranceCardScanInterfaceFragment$Fallback();

    private InsuranceCardScanInterfaceFragment$Fallback() {}

    @Override
    public void onFrontCardScanAsked() {

    }

    @Override
    public void onBackCardScanAsked() {

    }

    @Override
    public void onFinishedScanAsked() {

    }
}
