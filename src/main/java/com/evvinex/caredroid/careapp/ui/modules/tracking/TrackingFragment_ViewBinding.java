/*
 * Connects TrackingFragment to its inflated layout. The constructor fills five view fields by id
 * and two pixel dimensions from resources. unbind clears the view fields and may run only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class TrackingFragment_ViewBinding implements Unbinder {
  private TrackingFragment target;

  public TrackingFragment_ViewBinding(TrackingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view has the wrong
    // type. The quoted field description appears in that error message.
    target.mQuickReturnLayout = Utils.findRequiredViewAsType(source, R.id.module_tracking_quick_return, "field 'mQuickReturnLayout'", QuickReturnLayout.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.module_tracking_swipe_refresh, "field 'mSwipeLayout'", SwipeRefreshLayoutExt.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_tracking_scroll, "field 'mScrollView'", ScrollView.class);
    target.mCardAnchor = Utils.findRequiredViewAsType(source, R.id.module_tracking_card_anchor, "field 'mCardAnchor'", FrameLayout.class);
    target.mAnchorParent = Utils.findRequiredViewAsType(source, R.id.module_tracking_anchor_parent, "field 'mAnchorParent'", ViewGroup.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts the dimension to whole pixels for the current density. For
    // example, 8dp on a density-2 screen gives 16.
    target.mCardPadding = res.getDimensionPixelSize(R.dimen.card_border_padding);
    target.mPaddingHeight = res.getDimensionPixelSize(R.dimen.quick_return_bottom_view_height);
  }

  @Override
  public void unbind() {
    TrackingFragment target = this.target;
    // Nulling target right after the check makes a second unbind call throw instead of silently
    // clearing views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared. The two int dimensions stay on the fragment because they
    // hold no view.
    target.mQuickReturnLayout = null;
    target.mSwipeLayout = null;
    target.mScrollView = null;
    target.mCardAnchor = null;
    target.mAnchorParent = null;
  }
}
