/*
 * Connects the transfer-pharmacy form's banner image, title, subheading, submit button and two
 * TextInputLayoutExt inputs (full name and phone number) from the inflated view to the fragment's
 * fields through ButterKnife's Utils. The view must exist for the whole lifetime of the binding,
 * and unbind nulls every field so the fragment no longer holds the views.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public final class TransferPharmacyFormFragment_ViewBinding implements Unbinder {
  public TransferPharmacyFormFragment target;

  public TransferPharmacyFormFragment_ViewBinding(TransferPharmacyFormFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if its id is missing from the layout or the view is not of the requested
    // class. The quoted text names the field in the error message.
    target.banner = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_flow_form_banner, "field 'banner'", ImageView.class);
    target.fullName = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_flow_form_name, "field 'fullName'", TextInputLayoutExt.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_flow_form_phone_number, "field 'phoneNumber'", TextInputLayoutExt.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_flow_form_title, "field 'title'", TextView.class);
    target.subHeading = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_flow_form_subheading, "field 'subHeading'", TextView.class);
    target.submitBtn = Utils.findRequiredViewAsType(source, R.id.module_transfer_pharmacy_flow_form_submit, "field 'submitBtn'", Button.class);
  }

  @Override
  public void unbind() {
    TransferPharmacyFormFragment target = this.target;
    // Only the first unbind succeeds, and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All six bound fields are cleared, matching the six set in the constructor.
    target.banner = null;
    target.fullName = null;
    target.phoneNumber = null;
    target.title = null;
    target.subHeading = null;
    target.submitBtn = null;
  }
}
