/*
 * Binds the review page's title and spannable subtitle from an inflated view onto an
 * OnboardingScanReview and nulls them on unbind. Both lookups are required, so a missing id or a
 * wrong type throws at bind time. Unbinding twice throws, because target is already cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;

public class OnboardingScanReview_ViewBinding implements Unbinder {
    private OnboardingScanReview target;

    public OnboardingScanReview_ViewBinding(OnboardingScanReview target, View source) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_review_title, "field 'mTitle'", TextView.class);
        target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_page_review_sub_title, "field 'mSubTitle'", SpannableTextView.class);
    }

    @Override
    public void unbind() {
        OnboardingScanReview target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mSubTitle = null;
    }
}
