/*
 * Connects InsuranceFlowScanFragment to its layout with ButterKnife: it looks up the subtitle and
 * scan button by id and sends clicks on the button to onScanMedicareCardsClicked through a
 * debouncing listener. unbind clears both fields and the listener and may run only once per
 * binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public class InsuranceFlowScanFragment_ViewBinding implements Unbinder {
  public InsuranceFlowScanFragment target;

  /**
   * Holds the clicked view so unbind can remove its listener.
   */
  public View view7f0a05d6;

  @UiThread
  public InsuranceFlowScanFragment_ViewBinding(final InsuranceFlowScanFragment target,
      View source) {
    this.target = target;

    View view;
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.module_insurance_flow_scan_subtitle, "field 'mSubtitleView'", TextView.class);
    // Looked up as a plain View first because it serves both the field and the click handler.
    view = Utils.findRequiredView(source, R.id.module_insurance_flow_scan_medicare_cards, "field 'mScanView' and method 'onScanMedicareCardsClicked'");
    target.mScanView = Utils.castView(view, R.id.module_insurance_flow_scan_medicare_cards, "field 'mScanView'", PillButton.class);
    view7f0a05d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onScanMedicareCardsClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    InsuranceFlowScanFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubtitleView = null;
    target.mScanView = null;

    view7f0a05d6.setOnClickListener(null);
    view7f0a05d6 = null;
  }
}
