/*
 * Attaches click listeners to the card root and to its action view, and detaches them again on
 * unbind. Both listeners call onInsuranceScanActionClickAsked, so a tap anywhere on the card opens
 * the selector. DebouncingOnClickListener drops a click that follows another too closely, and
 * findRequiredView fails construction if either view is missing.
 */
package com.evvinex.caredroid.careapp.ui.cards;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class InsuranceCardEmptyState_ViewBinding implements Unbinder {
  public InsuranceCardEmptyState target;

  /**
   * Views are kept so unbind can remove their listeners later.
   */
  public View view7f0a022e;

  public View view7f0a022d;

  @UiThread
  public InsuranceCardEmptyState_ViewBinding(final InsuranceCardEmptyState target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.insurance_empty_state_card_root, "method 'onInsuranceScanActionClickAsked'");
    view7f0a022e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInsuranceScanActionClickAsked();
      }
    });
    view = Utils.findRequiredView(source, R.id.insurance_empty_state_card_action, "method 'onInsuranceScanActionClickAsked'");
    view7f0a022d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInsuranceScanActionClickAsked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Only click listeners were bound, so nothing on the fragment itself needs resetting here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The anonymous listeners capture target, so clearing them stops the views from keeping the
    // fragment reachable after unbind.
    view7f0a022e.setOnClickListener(null);
    view7f0a022e = null;
    view7f0a022d.setOnClickListener(null);
    view7f0a022d = null;
  }
}
