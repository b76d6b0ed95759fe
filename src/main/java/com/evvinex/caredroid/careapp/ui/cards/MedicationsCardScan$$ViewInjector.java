package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.evvinex.caredroid.careapp.medications.R;

/**
 * Binds the card's views and wires both button clicks; findRequiredView fails if a view id is
 * missing from the layout.
 */
public class MedicationsCardScan$$ViewInjector {
    public static void inject(Finder finder, final com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan target, Object source) {
        target.mRootView = (android.view.View) finder.findRequiredView(source, R.id.medication_card_scan_root, "field 'mRootView'");
        target.mProcessingRootView = (android.view.View) finder.findRequiredView(source, R.id.medication_card_scan_processing_root, "field 'mProcessingRootView'");
        target.mProcessingTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.medication_card_scan_processing_text, "field 'mProcessingTextView'");
        View view;
        view = finder.findRequiredView(source, R.id.medication_card_scan_processing_control_try_again_bton, "field 'mTryAgainView' and method 'onTryAgainAsked'");
        target.mTryAgainView = (android.widget.Button) view;
        view.setOnClickListener(new MedicationsCardScan$$ViewInjector$1(target));
        view = finder.findRequiredView(source, R.id.medication_card_scan_processing_control_view_tips_bton, "field 'mViewTipsView' and method 'onViewTipsAsked'");
        target.mViewTipsView = (android.widget.Button) view;
        view.setOnClickListener(new MedicationsCardScan$$ViewInjector$2(target));
    }

    /**
     * Nulls the bound views when the view is destroyed, so callers must check getView() before
     * using them.
     */
    public static void reset(com.evvinex.caredroid.careapp.ui.cards.MedicationsCardScan target) {
        target.mRootView = null;
        target.mProcessingRootView = null;
        target.mProcessingTextView = null;
        target.mTryAgainView = null;
        target.mViewTipsView = null;
    }
}
