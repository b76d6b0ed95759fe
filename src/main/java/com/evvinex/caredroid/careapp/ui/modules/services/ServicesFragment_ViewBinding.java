/*
 * Binds the fragment's scroll root and services container from the inflated view and clears both
 * on unbind. findRequiredViewAsType throws if either view is missing or has the wrong type.
 */
package com.evvinex.caredroid.careapp.ui.modules.services;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class ServicesFragment_ViewBinding implements Unbinder {
  private ServicesFragment target;

  public ServicesFragment_ViewBinding(ServicesFragment target, View source) {
    this.target = target;

    target.mScrollRoot = Utils.findRequiredViewAsType(source, R.id.module_services_root, "field 'mScrollRoot'", NestedScrollView.class);
    target.mServicesContainer = Utils.findRequiredViewAsType(source, R.id.module_services_container, "field 'mServicesContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ServicesFragment target = this.target;
    // A second unbind throws, since the target reference is cleared after the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollRoot = null;
    target.mServicesContainer = null;
  }
}
