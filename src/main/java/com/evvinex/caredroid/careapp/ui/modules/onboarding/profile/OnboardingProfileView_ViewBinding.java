/*
 * Binds the onboarding profile screen's pager, step strip, previous button and next button from an
 * inflated view onto an OnboardingProfileView, and clears them again on unbind. The constructor
 * does every lookup at once, so a missing id or a wrong widget type fails there rather than later.
 * It also resolves a disabled color from the view's context.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.ui.view.StepPagerStrip;

public class OnboardingProfileView_ViewBinding implements Unbinder {
    private OnboardingProfileView target;

    public OnboardingProfileView_ViewBinding(OnboardingProfileView target, View source) {
        this.target = target;

        target.mPager = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_pager, "field 'mPager'", LockableViewPager.class);
        target.mStepPagerStrip = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_pager_strip, "field 'mStepPagerStrip'", StepPagerStrip.class);
        target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_bton_prev, "field 'mPrevButton'", Button.class);
        target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_bton_next, "field 'mNextButton'", Button.class);

        // The color is resolved once, at bind time, from the source view's context; unbind leaves
        // that field untouched.
        Context context = source.getContext();
        target.mDisabledColor = ContextCompat.getColor(context, R.color.grey_500);
    }

    @Override
    public void unbind() {
        OnboardingProfileView target = this.target;
        // A second unbind throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPager = null;
        target.mStepPagerStrip = null;
        target.mPrevButton = null;
        target.mNextButton = null;
    }
}
