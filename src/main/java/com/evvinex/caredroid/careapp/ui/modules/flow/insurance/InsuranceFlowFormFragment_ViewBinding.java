/*
 * ButterKnife binding for InsuranceFlowFormFragment. The constructor assigns the three
 * TextInputLayoutExt fields from the inflated view and wires the submit button to onSubmitClicked
 * through a debounced listener, keeping the button view so unbind can remove that listener. unbind
 * nulls the target's three fields and detaches the listener.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.insurance;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public class InsuranceFlowFormFragment_ViewBinding implements Unbinder {
  public InsuranceFlowFormFragment target;

  public View view7f0a05cd;

  @UiThread
  public InsuranceFlowFormFragment_ViewBinding(final InsuranceFlowFormFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not a TextInputLayoutExt,
    // so a layout change surfaces at bind time.
    target.mFullName = Utils.findRequiredViewAsType(source, R.id.module_insurance_flow_form_name, "field 'mFullName'", TextInputLayoutExt.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.module_insurance_flow_form_phone_number, "field 'mPhoneNumber'", TextInputLayoutExt.class);
    target.mPostalCode = Utils.findRequiredViewAsType(source, R.id.module_insurance_flow_form_zip_code, "field 'mPostalCode'", TextInputLayoutExt.class);
    view = Utils.findRequiredView(source, R.id.module_insurance_flow_form_submit, "method 'onSubmitClicked'");
    view7f0a05cd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    InsuranceFlowFormFragment target = this.target;
    // The first unbind clears target, so a second call throws instead of touching fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFullName = null;
    target.mPhoneNumber = null;
    target.mPostalCode = null;

    view7f0a05cd.setOnClickListener(null);
    view7f0a05cd = null;
  }
}
