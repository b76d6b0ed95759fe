/*
 * Looks up the name and phone-number input views of the retail delivery-address layout and assigns
 * them to the fragment, on top of the views the parent binding already assigns, then clears them
 * again on unbind.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.SelfServiceDeliveryAddressFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public final class RetailDeliveryAddressFragment_ViewBinding extends SelfServiceDeliveryAddressFragment_ViewBinding {
  private RetailDeliveryAddressFragment target;

  public RetailDeliveryAddressFragment_ViewBinding(RetailDeliveryAddressFragment target,
      View source) {
    // The parent constructor runs first, so its fields on the same fragment are bound before this
    // class adds its five.
    super(target, source);

    this.target = target;

    // Each lookup throws IllegalStateException naming the quoted field if the id is missing from
    // source or the view is not the requested class.
    target.mNameContainer = Utils.findRequiredViewAsType(source, R.id.module_retail_delivery_address_name_container, "field 'mNameContainer'", LinearLayout.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.module_retail_delivery_address_first_name, "field 'mFirstName'", TextInputLayoutExt.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.module_retail_delivery_address_last_name, "field 'mLastName'", TextInputLayoutExt.class);
    target.mPhoneNumberContainer = Utils.findRequiredViewAsType(source, R.id.module_retail_delivery_address_phone_container, "field 'mPhoneNumberContainer'", LinearLayout.class);
    target.mPhoneNumber = Utils.findRequiredViewAsType(source, R.id.module_retail_delivery_address_phone_number, "field 'mPhoneNumber'", TextInputLayoutExt.class);
  }

  @Override
  public void unbind() {
    RetailDeliveryAddressFragment target = this.target;
    // A second call finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNameContainer = null;
    target.mFirstName = null;
    target.mLastName = null;
    target.mPhoneNumberContainer = null;
    target.mPhoneNumber = null;

    // Parent cleanup runs last, after this class has released its own fields.
    super.unbind();
  }
}
