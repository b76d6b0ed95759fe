/*
 * Binds GetStartedCard's layout. Each of the three row roots is stored in a card field and given a
 * debouncing listener that calls the matching handler. The image and title views of the medication
 * and insurance rows are stored as typed fields. The row roots are also kept here, so unbind can
 * remove their listeners after nulling all seven card fields. unbind works once; a second call
 * throws.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.RoundImageView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class GetStartedCard_ViewBinding implements Unbinder {
    private GetStartedCard target;

    private View view2131755458;
    private View view2131755460;
    private View view2131755201;

    public GetStartedCard_ViewBinding(final GetStartedCard target, View source) {
        this.target = target;

        View view;
        // The description names both the field and the method, so a missing view reports which
        // binding needed it.
        view = Utils.findRequiredView(source, R.id.get_started_card_meds_scan_root, "field 'mMedsScanRoot' and method 'onMedsScanClickAsked'");
        target.mMedsScanRoot = view;
        view2131755458 = view;
        // The debouncing listener drops a tap that follows another too quickly, so a double tap
        // does not ask the module callback for the same action twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMedsScanClickAsked();
            }
        });
        // Typed as RoundImageView because GetStartedCard calls toggleColor on it to show step
        // completion.
        target.mMedsScanImg = Utils.findRequiredViewAsType(source, R.id.get_started_card_meds_scan_img, "field 'mMedsScanImg'", RoundImageView.class);
        target.mMedsScanTitle = Utils.findRequiredViewAsType(source, R.id.get_started_card_meds_scan_txt_title, "field 'mMedsScanTitle'", SpannableTextView.class);
        view = Utils.findRequiredView(source, R.id.get_started_card_insurance_card_root, "field 'mInsuranceCardRoot' and method 'onCardsScanClickAsked'");
        target.mInsuranceCardRoot = view;
        view2131755460 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCardsScanClickAsked();
            }
        });
        target.mInsuranceCardImg = Utils.findRequiredViewAsType(source, R.id.get_started_card_insurance_card_img, "field 'mInsuranceCardImg'", RoundImageView.class);
        target.mInsuranceCardTitle = Utils.findRequiredViewAsType(source, R.id.get_started_card_insurance_card_txt_title, "field 'mInsuranceCardTitle'", SpannableTextView.class);
        // GetStartedCard.onCreateView sets this view's visibility right after super.onCreateView
        // returns.
        view = Utils.findRequiredView(source, R.id.get_started_card_pharmacy_promote_root, "field 'mPharmacyPromoteRoot' and method 'onPharmacyPromoteClickAsked'");
        target.mPharmacyPromoteRoot = view;
        view2131755201 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPharmacyPromoteClickAsked();
            }
        });
    }

    @Override
    public void unbind() {
        GetStartedCard target = this.target;
        // Captured in a local before this.target is cleared, so the card's fields can still be
        // nulled below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mMedsScanRoot = null;
        target.mMedsScanImg = null;
        target.mMedsScanTitle = null;
        target.mInsuranceCardRoot = null;
        target.mInsuranceCardImg = null;
        target.mInsuranceCardTitle = null;
        target.mPharmacyPromoteRoot = null;

        // Listeners are removed through the views kept by this binder, since the card's own
        // references were nulled above.
        view2131755458.setOnClickListener(null);
        view2131755458 = null;
        view2131755460.setOnClickListener(null);
        view2131755460 = null;
        view2131755201.setOnClickListener(null);
        view2131755201 = null;
    }
}
