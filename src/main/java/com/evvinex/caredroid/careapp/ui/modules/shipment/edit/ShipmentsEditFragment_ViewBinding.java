package com.evvinex.caredroid.careapp.ui.modules.shipment.edit;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.common.BaseGraphQlEditFragment_ViewBinding;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

public class ShipmentsEditFragment_ViewBinding extends BaseGraphQlEditFragment_ViewBinding {
  public ShipmentsEditFragment target;

  public View contactUsView;

  public ShipmentsEditFragment_ViewBinding(final ShipmentsEditFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.firstDose = Utils.findRequiredViewAsType(source, R.id.module_shipment_first_dose, "field 'firstDose'", TextView.class);
    target.shippingAddress = Utils.findRequiredViewAsType(source, R.id.module_shipment_address, "field 'shippingAddress'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.module_shipment_progress_bar, "field 'progressBar'", SwipeRefreshLayoutExt.class);
    target.eligibleItemsTitle = Utils.findRequiredViewAsType(source, R.id.module_shipment_edit_eligible_title, "field 'eligibleItemsTitle'", TextView.class);
    target.eligibleMedicationsList = Utils.findRequiredViewAsType(source, R.id.module_shipment_medications_eligible_list, "field 'eligibleMedicationsList'", StaticListView.class);
    target.inEligibleItemsTitle = Utils.findRequiredViewAsType(source, R.id.module_shipment_edit_ineligible_title, "field 'inEligibleItemsTitle'", TextView.class);
    target.inEligibleMedicationsList = Utils.findRequiredViewAsType(source, R.id.module_shipment_medications_ineligible_list, "field 'inEligibleMedicationsList'", StaticListView.class);
    view = Utils.findRequiredView(source, R.id.module_shipments_edit_contact_us, "method 'onContactUsClicked'");
    contactUsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onContactUsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShipmentsEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstDose = null;
    target.shippingAddress = null;
    target.progressBar = null;
    target.eligibleItemsTitle = null;
    target.eligibleMedicationsList = null;
    target.inEligibleItemsTitle = null;
    target.inEligibleMedicationsList = null;

    contactUsView.setOnClickListener(null);
    contactUsView = null;
    super.unbind();
  }
}
