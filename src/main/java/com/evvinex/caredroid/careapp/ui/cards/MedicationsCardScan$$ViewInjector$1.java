package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Debounced click handler for the try again button.
 */
final class MedicationsCardScan$$ViewInjector$1 extends DebouncingOnClickListener {
    private MedicationsCardScan medicationsCardScan;

    MedicationsCardScan$$ViewInjector$1(MedicationsCardScan medicationsCardScan) {
        this.medicationsCardScan = medicationsCardScan;
    }

    @Override
    public final void doClick(View view) {
        medicationsCardScan.onTryAgainAsked();
    }
}
