package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

public class InsuranceCardScanInterfaceFragment_ViewBinding implements Unbinder {
    private InsuranceCardScanInterfaceFragment target;

    public InsuranceCardScanInterfaceFragment_ViewBinding(final InsuranceCardScanInterfaceFragment target, View source) {
        this.target = target;
        // The submit view is required: if the layout lacks this id, injection fails instead of
        // leaving the button unbound.
        Utils.findRequiredView(source, R.id.insurance_card_scan_interface_submit, "method 'onSubmitAsked'")
                .setOnClickListener(new InsuranceCardScanInterfaceFragment$$ViewInjector$1(target));
    }

    /**
     * Nothing to clear, since only a listener is set and no view fields are held.
     */
    @Override
    public void unbind() {
    InsuranceCardScanInterfaceFragment target = this.target;
    }
}
