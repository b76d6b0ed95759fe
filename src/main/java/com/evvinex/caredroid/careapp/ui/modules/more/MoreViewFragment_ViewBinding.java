/*
 * Looks up the toolbar, the scroll root and the card container by id in the given view and stores
 * them in the fragment's fields; unbind clears those fields and the target. A lookup throws,
 * naming the field, when its id is missing or the view has another type. unbind works once; a
 * second call throws because the target is already null.
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar;

public class MoreViewFragment_ViewBinding implements Unbinder {
  public MoreViewFragment target;

  public MoreViewFragment_ViewBinding(MoreViewFragment target, View source) {
    this.target = target;

    target.mAppToolbar = Utils.findRequiredViewAsType(source, R.id.module_health_toolbar, "field 'mAppToolbar'", AppToolbar.class);
    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_health_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mMoreContainer = Utils.findRequiredViewAsType(source, R.id.module_health_container, "field 'mMoreContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MoreViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAppToolbar = null;
    target.mScrollRoot = null;
    target.mMoreContainer = null;
  }
}
