/*
 * Binds ShipmentsRootFragment's toolbar from the root view and loads the upcoming and past tab
 * titles from string resources. unbind may run only once, throws on a second call, and clears only
 * the toolbar, leaving both title strings set.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class ShipmentsRootFragment_ViewBinding implements Unbinder {
  public ShipmentsRootFragment target;

  public ShipmentsRootFragment_ViewBinding(ShipmentsRootFragment target, View source) {
    this.target = target;

    // Throws if the id is missing from the layout or the view found is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.module_shipments_toolbar, "field 'toolbar'", Toolbar.class);
    Context context = source.getContext();
    Resources res = context.getResources();

    target.mUpcomingShipmentsTabTitle = res.getString(R.string.module_shipments_tab_upcoming_shipments);
    target.mPastShipmentsTabTitle = res.getString(R.string.module_shipments_tab_past_shipments);
  }

  @Override
  public void unbind() {
    ShipmentsRootFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
