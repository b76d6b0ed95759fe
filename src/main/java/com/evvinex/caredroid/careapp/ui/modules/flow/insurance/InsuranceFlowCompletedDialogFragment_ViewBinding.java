/*
 * ButterKnife binding for InsuranceFlowCompletedDialogFragment. The constructor finds the call and
 * call-later buttons in the inflated view, stores the call button in mCallNow, attaches debounced
 * click listeners that invoke onCallNowClicked and onCallLaterClicked, and reads mPhoneNumber from
 * resources. Both button views are kept in fields so unbind can detach their listeners. unbind
 * clears target first, so a second call throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public class InsuranceFlowCompletedDialogFragment_ViewBinding implements Unbinder {
  public InsuranceFlowCompletedDialogFragment target;

  public View view7f0a05c9;

  public View view7f0a05ca;

  @UiThread
  public InsuranceFlowCompletedDialogFragment_ViewBinding(
      final InsuranceFlowCompletedDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.module_insurance_flow_dialog_button_call, "field 'mCallNow' and method 'onCallNowClicked'");
    target.mCallNow = Utils.castView(view, R.id.module_insurance_flow_dialog_button_call, "field 'mCallNow'", Button.class);
    view7f0a05c9 = view;
    // DebouncingOnClickListener filters out rapid repeat taps, so one quick double tap does not
    // notify the listener twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_insurance_flow_dialog_button_call_later, "method 'onCallLaterClicked'");
    view7f0a05ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallLaterClicked();
      }
    });

    Context context = source.getContext();
    Resources res = context.getResources();
    // The string is loaded during binding, so it is available when onCreateDialog formats the
    // button label right after bind.
    target.mPhoneNumber = res.getString(R.string.module_insurance_flow_phone_number);
  }

  @CallSuper
  @Override
  public void unbind() {
    InsuranceFlowCompletedDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCallNow = null;

    // Detaching the listeners drops their references to the fragment, so the views no longer call
    // into it after unbind.
    view7f0a05c9.setOnClickListener(null);
    view7f0a05c9 = null;
    view7f0a05ca.setOnClickListener(null);
    view7f0a05ca = null;
  }
}
