/*
 * Fills three HomeFragment view fields from a source view when constructed, and nulls them again
 * in unbind. The target field doubles as the bound flag: non-null means bound.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;

public class HomeFragment_ViewBinding implements Unbinder {
  public HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType finds each id under source and casts it; the quoted field name
    // appears in its error if the view is absent or of another type.
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_home_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mAppToolbar = Utils.findRequiredViewAsType(source, R.id.fragment_module_home_apptoolbar, "field 'mAppToolbar'", AppToolbar.class);
    target.mMaskLayout = Utils.findRequiredViewAsType(source, R.id.module_home_mask_layout, "field 'mMaskLayout'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so the instance counts as unbound from this point.
    this.target = null;

    target.mQuickReturnLayout = null;
    target.mAppToolbar = null;
    target.mMaskLayout = null;
  }
}
