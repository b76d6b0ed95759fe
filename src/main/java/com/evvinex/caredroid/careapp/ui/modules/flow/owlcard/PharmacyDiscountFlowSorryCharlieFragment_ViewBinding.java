/*
 * Binds the sorry-charlie screen's title and description views and reads the clickable text
 * portion and the FAQ link string into the fragment. unbind clears only the two view fields and
 * throws if called a second time.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public final class PharmacyDiscountFlowSorryCharlieFragment_ViewBinding implements Unbinder
{
    private PharmacyDiscountFlowSorryCharlieFragment target;

    public PharmacyDiscountFlowSorryCharlieFragment_ViewBinding(PharmacyDiscountFlowSorryCharlieFragment target, View source)
    {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_sorry_charlie_title, "field 'mTitle'", TextView.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_discount_sorry_charlie_description, "field 'mDescription'", SpannableTextView.class);

        // Resources come from the source view's context, so the strings follow that context's
        // locale and configuration at bind time.
        Resources res = source.getContext().getResources();
        target.mClickablePart = res.getString(R.string.module_pharmacy_discount_sorry_charlie_description_clickable_part);
        target.mFaqLink = res.getString(R.string.module_pharmacy_discount_sorry_charlie_description_link);
    }

    @Override
    public void unbind()
    {
        PharmacyDiscountFlowSorryCharlieFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is nulled before the fields are cleared, so this instance cannot be reused
        // after unbind.
        this.target = null;

        target.mTitle = null;
        target.mDescription = null;
    }
}
