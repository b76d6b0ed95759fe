package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click handler for the view tips button.
 */
final class MedicationsCardScan$$ViewInjector$2 extends DebouncingOnClickListener {
    private MedicationsCardScan medicationsCardScan;

    MedicationsCardScan$$ViewInjector$2(MedicationsCardScan medicationsCardScan) {
        this.medicationsCardScan = medicationsCardScan;
    }

    @Override
    public final void doClick(View view) {
        medicationsCardScan.onViewTipsAsked();
    }
}
