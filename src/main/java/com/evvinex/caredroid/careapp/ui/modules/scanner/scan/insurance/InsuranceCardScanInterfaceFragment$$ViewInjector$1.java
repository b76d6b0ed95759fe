package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener that forwards the submit button tap to the fragment; the debouncing base drops
 * rapid repeat taps.
 */
final class InsuranceCardScanInterfaceFragment$$ViewInjector$1 extends DebouncingOnClickListener {

    private InsuranceCardScanInterfaceFragment fragment;

    InsuranceCardScanInterfaceFragment$$ViewInjector$1(InsuranceCardScanInterfaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void doClick(View view) {
        // Calls the package-private handler, which is why onSubmitAsked must not become private.
        this.fragment.onSubmitAsked();
    }
}
