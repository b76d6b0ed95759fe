/*
 * Binds the order wizard's views onto a BaseOrderFragment and releases them again. The constructor
 * looks up six views by id in the given root view and stores them in the target's fields; unbind()
 * later sets all six to null and drops the target reference. unbind() is meant to run once per
 * binding, after construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager;
import com.evvinex.caredroid.pods.wizardpager.ui.StepPagerStrip;

public class BaseOrderFragment_ViewBinding<T extends BaseOrderFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup fails with an exception naming the field if its id is missing or has another view
   * type, so the layout must hold all six views.
   */
  @UiThread
  public BaseOrderFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_pager, "field 'mPager'", LockableViewPager.class);
    target.mStepPagerStrip = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_pager_strip, "field 'mStepPagerStrip'", StepPagerStrip.class);
    target.mPrevButton = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_prev_button, "field 'mPrevButton'", Button.class);
    target.mNextButton = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_next_button, "field 'mNextButton'", Button.class);
    target.mBottomButtonContainer = Utils.findRequiredViewAsType(source, R.id.module_order_refill_by_page_bottom_button_container, "field 'mBottomButtonContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here because the target reference was already cleared at the end of
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mPager = null;
    target.mStepPagerStrip = null;
    target.mPrevButton = null;
    target.mNextButton = null;
    target.mBottomButtonContainer = null;

    this.target = null;
  }
}
