/*
 * Connects the exit and resume buttons of PharmacyPartnerAbandonDialogFragment to
 * onExitOrderClicked and onResumeOrderClicked through debounced click listeners. No fragment
 * fields are assigned; only the two button views are kept here, so unbind can detach their
 * listeners. Calling unbind twice throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class PharmacyPartnerAbandonDialogFragment_ViewBinding implements Unbinder {
  public PharmacyPartnerAbandonDialogFragment target;

  public View exitOrderBtnView;
  public View resumeOrderBtnView;

  @UiThread
  public PharmacyPartnerAbandonDialogFragment_ViewBinding(final PharmacyPartnerAbandonDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // This view is required: if the layout lacks this id, findRequiredView throws with the handler
    // name in its message.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_abandon_dialog_button_exit_order,
        "method 'onExitOrderClicked'");
    exitOrderBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExitOrderClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_abandon_dialog_button_resume_order,
        "method 'onResumeOrderClicked'");
    resumeOrderBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onResumeOrderClicked();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail fast before it touches the already-nulled
    // views.
    target = null;

    exitOrderBtnView.setOnClickListener(null);
    exitOrderBtnView = null;
    resumeOrderBtnView.setOnClickListener(null);
    resumeOrderBtnView = null;
  }
}
