/*
 * Fills the four view fields and the disabled colour of an OnboardingScanView from an inflated
 * layout, and clears them again. The constructor looks up each id and fails if a view is missing
 * or of the wrong type. The colour is resolved through the source view's context, and unbind
 * releases the views and may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.scan;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.careapp.ui.view.StepPagerStrip;

public class OnboardingScanView_ViewBinding implements Unbinder {
  private OnboardingScanView target;

  public OnboardingScanView_ViewBinding(OnboardingScanView target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_pager, "field 'mPager'", LockableViewPager.class);
    target.mStepPagerStrip = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_pager_strip, "field 'mStepPagerStrip'", StepPagerStrip.class);
    target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_bton_prev, "field 'mPrevButton'", Button.class);
    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_onboarding_scan_bton_next, "field 'mNextButton'", Button.class);
    Context context = source.getContext();
    // The colour is a primitive, so unbind leaves it in place.
    target.mDisabledColor = ContextCompat.getColor(context, R.color.grey_500);
  }

  @Override
  public void unbind() {
    OnboardingScanView target = this.target;
    // A second unbind throws, since target was nulled by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mStepPagerStrip = null;
    target.mPrevButton = null;
    target.mNextButton = null;
  }
}
