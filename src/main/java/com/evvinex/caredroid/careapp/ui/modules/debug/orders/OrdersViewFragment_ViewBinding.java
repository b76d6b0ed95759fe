/*
 * Binds OrdersViewFragment's views from the inflated layout: the order list, two spinners, the
 * force-flow and force-webflow checkboxes, and the payment and insurance provider containers,
 * images and text. Each checkbox forwards its new checked state to the matching fragment handler.
 * Both checkbox views are kept so unbind can remove those listeners. Required lookups fail at bind
 * time if a view is missing or has the wrong type. unbind clears every field and listener once and
 * throws if called again.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.orders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;

public final class OrdersViewFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind to mark the binding as cleared.
   */
  public OrdersViewFragment target;

  /**
   * The force-flow checkbox, kept only so unbind can detach its listener.
   */
  public View view7f0a0743;

  /**
   * The force-webflow checkbox, kept for the same reason.
   */
  public View view7f0a0744;

  public OrdersViewFragment_ViewBinding(final OrdersViewFragment target, View source) {
    this.target = target;

    View view;
    target.orderList = Utils.findRequiredViewAsType(source, R.id.module_order_view_order_list, "field 'orderList'", RecyclerView.class);
    target.flowSpinner = Utils.findRequiredViewAsType(source, R.id.module_order_view_flow_selector, "field 'flowSpinner'", CZTextInputLayoutSpinner.class);
    target.mCiUriType = Utils.findRequiredViewAsType(source, R.id.module_order_view_flow_ciuri_type, "field 'mCiUriType'", CZTextInputLayoutSpinner.class);
    // Looked up once because the same view backs both a field and a listener.
    view = Utils.findRequiredView(source, R.id.module_order_view_force_flow_checkbox, "field 'mForceFlowCheckBox' and method 'onForceFlowChecked'");
    target.mForceFlowCheckBox = Utils.castView(view, R.id.module_order_view_force_flow_checkbox, "field 'mForceFlowCheckBox'", CheckBox.class);
    view7f0a0743 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        // Only the new checked state is passed on; the button argument is ignored.
        target.onForceFlowChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.module_order_view_force_webflow_checkbox, "field 'mForceWebflowCheckBox' and method 'onForceWebflowChecked'");
    target.mForceWebflowCheckBox = Utils.castView(view, R.id.module_order_view_force_webflow_checkbox, "field 'mForceWebflowCheckBox'", CheckBox.class);
    view7f0a0744 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onForceWebflowChecked(p1);
      }
    });
    // The remaining views only fill fields and get no listeners.
    target.mPaymentContainer = Utils.findRequiredViewAsType(source, R.id.module_order_view_payment_container, "field 'mPaymentContainer'", ConstraintLayout.class);
    target.mPaymentImage = Utils.findRequiredViewAsType(source, R.id.module_order_view_payment_image, "field 'mPaymentImage'", ImageView.class);
    target.mPaymentDetails = Utils.findRequiredViewAsType(source, R.id.module_order_view_payment_details, "field 'mPaymentDetails'", TextView.class);
    target.insuranceProviderContainer = Utils.findRequiredViewAsType(source, R.id.module_order_view_insurance_provider_container, "field 'insuranceProviderContainer'", ConstraintLayout.class);
    target.insuranceProviderImage = Utils.findRequiredViewAsType(source, R.id.module_order_view_insurance_provider_image, "field 'insuranceProviderImage'", ImageView.class);
    target.insuranceProviderDetails = Utils.findRequiredViewAsType(source, R.id.module_order_view_insurance_provider, "field 'insuranceProviderDetails'", TextView.class);
  }

  @Override
  public void unbind() {
    OrdersViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw.
    this.target = null;

    // Nulling the fields drops the fragment's references to these views.
    target.orderList = null;
    target.flowSpinner = null;
    target.mCiUriType = null;
    target.mForceFlowCheckBox = null;
    target.mForceWebflowCheckBox = null;
    target.mPaymentContainer = null;
    target.mPaymentImage = null;
    target.mPaymentDetails = null;
    target.insuranceProviderContainer = null;
    target.insuranceProviderImage = null;
    target.insuranceProviderDetails = null;

    ((CompoundButton) view7f0a0743).setOnCheckedChangeListener(null);
    // With its listener removed, the checkbox can no longer call back into the fragment after this
    // reference is dropped.
    view7f0a0743 = null;
    ((CompoundButton) view7f0a0744).setOnCheckedChangeListener(null);
    view7f0a0744 = null;
  }
}
