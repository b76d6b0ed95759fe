/*
 * Binds BaseShipmentsListFragment's views and resources from its root view under ButterKnife's
 * Unbinder contract. The constructor looks up each view by id and fails with an exception naming
 * the field if a required view is missing or has the wrong type. It also loads a divider drawable
 * and three strings. unbind clears only the five view fields and leaves the drawable and strings
 * set; it may run only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class BaseShipmentsListFragment_ViewBinding implements Unbinder {
  public BaseShipmentsListFragment target;

  public BaseShipmentsListFragment_ViewBinding(BaseShipmentsListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.module_shipment_recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.module_shipment_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayoutExt.class);
    target.cardsAnchor = Utils.findRequiredViewAsType(source, R.id.module_shipments_card_anchor, "field 'cardsAnchor'", FrameLayout.class);
    // Bound as a plain View without a type check, unlike the other views.
    target.emptyStateContainer = Utils.findRequiredView(source, R.id.module_shipment_empty_state, "field 'emptyStateContainer'");
    target.emptyStateBody = Utils.findRequiredViewAsType(source, R.id.shipments_empty_body, "field 'emptyStateBody'", TextView.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // Resolved through the source view's context, so the drawable follows that context's theme and
    // configuration.
    target.divider = ContextCompat.getDrawable(context, R.drawable.divider);
    target.trackPackage = res.getString(R.string.module_shipments_track_package);
    target.emptyPastBodyText = res.getString(R.string.module_shipments_empty_body_past);
    target.emptyUpcomingBodyText = res.getString(R.string.module_shipments_empty_body_upcoming);
  }

  @Override
  public void unbind() {
    BaseShipmentsListFragment target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.cardsAnchor = null;
    target.emptyStateContainer = null;
    target.emptyStateBody = null;
  }
}
