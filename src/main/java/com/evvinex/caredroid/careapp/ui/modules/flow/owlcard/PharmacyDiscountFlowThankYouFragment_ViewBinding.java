/*
 * Binds the thank-you screen's description TextView and routes taps on its learn-more view to the
 * fragment's onLearnMoreClicked. unbind detaches that click listener, drops both references and
 * rejects a second call.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class PharmacyDiscountFlowThankYouFragment_ViewBinding implements Unbinder
{
    private PharmacyDiscountFlowThankYouFragment target;

    /**
     * Kept only so unbind can remove its click listener; the fragment holds no field for it.
     */
    private View learnMoreView;

    public PharmacyDiscountFlowThankYouFragment_ViewBinding(final PharmacyDiscountFlowThankYouFragment target, View source)
    {
        this.target = target;

        target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_thank_you_description, "field 'mDescription'", TextView.class);
        learnMoreView = Utils.findRequiredView(source, R.id.module_pharmacy_discount_thank_you_learn_more, "method 'onLearnMoreClicked'");
        // Debounced listener: a rapid second tap is ignored instead of calling onLearnMoreClicked
        // again.
        learnMoreView.setOnClickListener(new butterknife.internal.DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onLearnMoreClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        PharmacyDiscountFlowThankYouFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mDescription = null;

        // Detaching first stops the view from calling back into the fragment after unbinding.
        learnMoreView.setOnClickListener(null);
        learnMoreView = null;
    }
}
