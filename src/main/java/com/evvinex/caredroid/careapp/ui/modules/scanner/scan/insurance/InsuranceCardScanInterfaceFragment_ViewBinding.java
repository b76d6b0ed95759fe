package com.evvinex.caredroid.careapp.ui.modules.scanner.scan.insurance;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

public class InsuranceCardScanInterfaceFragment_ViewBinding implements Unbinder {
    private InsuranceCardScanInterfaceFragment target;

    public InsuranceCardScanInterfaceFragment_ViewBinding(final InsuranceCardScanInterfaceFragment target, View source) {
        this.target = target;
        // The submit view is required: if the layout lacks this id, injection fails instead of
        // leaving the button unbound.
        Utils.findRequiredView(source, R.id.insurance_card_scan_interface_submit, "method 'onSubmitAsked'")
                .setOnClickListener(new DebouncingOnClickListener() {
                    // Click listener that forwards the submit button tap to the fragment; the
                    // debouncing base drops rapid repeat taps.
                    @Override
                    public final void doClick(View view) {
                        // Calls the package-private handler, which is why onSubmitAsked must not become private.
                        target.onSubmitAsked();
                    }
                });
    }

    /**
     * Nothing to clear, since only a listener is set and no view fields are held.
     */
    @Override
    public void unbind() {
    InsuranceCardScanInterfaceFragment target = this.target;
    }
}
