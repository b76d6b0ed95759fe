package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.medications.R;

public class InsuranceCardScanInterfaceFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, InsuranceCardScanInterfaceFragment target, Object source) {
        // The submit view is required: if the layout lacks this id, injection fails instead of
        // leaving the button unbound.
        finder.findRequiredView(source, R.id.insurance_card_scan_interface_submit, "method 'onSubmitAsked'")
                .setOnClickListener(new InsuranceCardScanInterfaceFragment$$ViewInjector$1(target));
    }

    /**
     * Nothing to clear, since only a listener is set and no view fields are held.
     */
    public static void reset(InsuranceCardScanInterfaceFragment target) {
    }
}
