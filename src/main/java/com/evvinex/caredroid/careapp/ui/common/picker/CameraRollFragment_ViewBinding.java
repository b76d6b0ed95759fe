/*
 * Connects CameraRollFragment's list field to its view in the inflated layout, and clears it again
 * on unbind.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ExtRecyclerView;

public class CameraRollFragment_ViewBinding implements Unbinder {
  public CameraRollFragment target;

  @UiThread
  public CameraRollFragment_ViewBinding(CameraRollFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or it is not an ExtRecyclerView.
    target.mCameraRollList = Utils.findRequiredViewAsType(source, R.id.camera_roll_list_view, "field 'mCameraRollList'", ExtRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraRollFragment target = this.target;
    // A binding can be cleared once; a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCameraRollList = null;
  }
}
