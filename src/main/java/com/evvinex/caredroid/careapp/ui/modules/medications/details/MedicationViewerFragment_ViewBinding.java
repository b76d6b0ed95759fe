/*
 * Binds MedicationViewerFragment's views and strings for ButterKnife. The constructor looks up the
 * toolbar and the bottom banner as required views of the given types, and reads both tab titles
 * from the source view's resources. unbind clears the two view fields and drops the target,
 * leaving the title strings in place.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class MedicationViewerFragment_ViewBinding implements Unbinder {
  public MedicationViewerFragment target;

  @UiThread
  public MedicationViewerFragment_ViewBinding(MedicationViewerFragment target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_toolbar, "field 'mToolbar'", Toolbar.class);
    target.mBottomBanner = Utils.findRequiredViewAsType(source, R.id.module_medication_viewer_bottom_banner, "field 'mBottomBanner'", FrameLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mTabDetailsTitle = res.getString(R.string.module_medication_tab_title_med_info);
    target.mTabRefillInfoTitle = res.getString(R.string.module_medication_tab_title_refill_info);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicationViewerFragment target = this.target;
    // A second unbind throws, because the target was dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mBottomBanner = null;
  }
}
