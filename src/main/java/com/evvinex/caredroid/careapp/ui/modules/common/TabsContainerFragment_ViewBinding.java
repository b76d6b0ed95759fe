/*
 * Finds the tab strip view in the fragment's layout and stores it in mViewPagerTabs. unbind nulls
 * that field and throws if called a second time, using a null target as the sign that it already
 * ran.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.android.support.design.widget.TabLayoutExt;
import com.evvinex.caredroid.careapp.R;

public class TabsContainerFragment_ViewBinding implements Unbinder {
  public TabsContainerFragment target;

  @UiThread
  public TabsContainerFragment_ViewBinding(TabsContainerFragment target, View source) {
    this.target = target;

    target.mViewPagerTabs = Utils.findRequiredViewAsType(source, R.id.module_base_tabs_pager_tabs_container, "field 'mViewPagerTabs'", TabLayoutExt.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabsContainerFragment target = this.target;
    // A null target means the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPagerTabs = null;
  }
}
