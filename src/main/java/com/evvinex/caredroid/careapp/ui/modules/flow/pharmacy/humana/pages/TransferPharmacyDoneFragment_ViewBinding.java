/*
 * Connects the done page's subtitle and call button, both TextViews, from the inflated view to the
 * fragment's fields through ButterKnife's Utils. Unbinding nulls those fields again.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class TransferPharmacyDoneFragment_ViewBinding implements Unbinder {
  public TransferPharmacyDoneFragment target;

  public TransferPharmacyDoneFragment_ViewBinding(TransferPharmacyDoneFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_done_subtitle, "field 'subTitle'", TextView.class);
    target.callBtn = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_done_call_btn, "field 'callBtn'", TextView.class);
  }

  @Override
  public void unbind() {
    TransferPharmacyDoneFragment target = this.target;
    // Unbinding may happen only once, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subTitle = null;
    target.callBtn = null;
  }
}
