/*
 * Binds BaseActivity's layout views and two resolved colors onto its fields, and unbind clears the
 * view fields again.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class BaseActivity_ViewBinding implements Unbinder {
  public BaseActivity target;

  public BaseActivity_ViewBinding(BaseActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public BaseActivity_ViewBinding(BaseActivity target, View source) {
    this.target = target;

    // An optional lookup, so the coordinator may be absent from the layout.
    target.mCoordinatorLayout = Utils.findOptionalViewAsType(source, R.id.content_coordinator_root, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.mContentView = Utils.castView(source.findViewById(R.id.content_host_view), R.id.content_host_view, "field 'mContentView'", FrameLayout.class);
    target.mContentDetails = Utils.castView(source.findViewById(R.id.content_host_details), R.id.content_host_details, "field 'mContentDetails'", FrameLayout.class);
    target.mBottomSheetContainer = Utils.castView(source.findViewById(R.id.content_bottom_sheet_container), R.id.content_bottom_sheet_container, "field 'mBottomSheetContainer'", ViewGroup.class);
    target.mContentDivider = source.findViewById(R.id.content_divider);

    Context context = source.getContext();
    // Colors are read once from the source view's context; unbind leaves these int fields as they
    // are.
    target.mMaxDimColor = ContextCompat.getColor(context, R.color.background_strong_dim);
    target.mToolbarBackgroundColor = ContextCompat.getColor(context, R.color.toolbar_background);
  }

  @Override
  public void unbind() {
    BaseActivity target = this.target;
    // A second unbind throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.mContentView = null;
    target.mContentDetails = null;
    target.mBottomSheetContainer = null;
    target.mContentDivider = null;
  }
}
