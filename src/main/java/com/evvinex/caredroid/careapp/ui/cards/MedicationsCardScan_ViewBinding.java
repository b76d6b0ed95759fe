package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;

/**
 * Binds the card's views and wires both button clicks; findRequiredView fails if a view id is
 * missing from the layout.
 */
public class MedicationsCardScan_ViewBinding implements Unbinder {
    private com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan target;

    public MedicationsCardScan_ViewBinding(final com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan target, View source) {
        this.target = target;
        target.mRootView = Utils.findRequiredView(source, R.id.medication_card_scan_root, "field 'mRootView'");
        target.mProcessingRootView = Utils.findRequiredView(source, R.id.medication_card_scan_processing_root, "field 'mProcessingRootView'");
        target.mProcessingTextView = (android.widget.TextView) Utils.findRequiredView(source, R.id.medication_card_scan_processing_text, "field 'mProcessingTextView'");
        View view;
        view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_try_again_bton, "field 'mTryAgainView' and method 'onTryAgainAsked'");
        target.mTryAgainView = (android.widget.Button) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            // Debounced click handler for the try again button.
            @Override
            public final void doClick(View view) {
                target.onTryAgainAsked();
            }
        });
        view = Utils.findRequiredView(source, R.id.medication_card_scan_processing_control_view_tips_bton, "field 'mViewTipsView' and method 'onViewTipsAsked'");
        target.mViewTipsView = (android.widget.Button) view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            // Debounced click handler for the view tips button.
            @Override
            public final void doClick(View view) {
                target.onViewTipsAsked();
            }
        });
    }

    /**
     * Nulls the bound views when the view is destroyed, so callers must check getView() before
     * using them.
     */
    @Override
    public void unbind() {
        com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan target = this.target;
        target.mRootView = null;
        target.mProcessingRootView = null;
        target.mProcessingTextView = null;
        target.mTryAgainView = null;
        target.mViewTipsView = null;
    }
}
