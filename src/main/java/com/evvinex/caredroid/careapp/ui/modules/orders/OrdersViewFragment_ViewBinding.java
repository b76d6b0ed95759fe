package com.evvinex.caredroid.careapp.ui.modules.orders;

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

/**
 * Binds the orders debug screen's list, spinners, checkboxes and payment views onto
 * OrdersViewFragment, with its two checked-change handlers and the long click that clears payment.
 */
public final class OrdersViewFragment_ViewBinding implements Unbinder {
  public OrdersViewFragment target;

  public View forceOrderFlowSelectionView;

  public View forceOrderFlowWebflowView;

  public View reloadViewContentView;

  public OrdersViewFragment_ViewBinding(final OrdersViewFragment target, View source) {
    this.target = target;

    View view;
    target.mCiUriType = Utils.findRequiredViewAsType(source, R.id.module_order_view_flow_ciuri_type, "field 'mCiUriType'", CZTextInputLayoutSpinner.class);
    target.flowSpinner = Utils.findRequiredViewAsType(source, R.id.module_order_view_flow_selector, "field 'flowSpinner'", CZTextInputLayoutSpinner.class);
    target.mForceFlowCheckBox = Utils.findRequiredViewAsType(source, R.id.module_order_view_force_flow_checkbox, "field 'mForceFlowCheckBox'", CheckBox.class);
    target.mForceWebflowCheckBox = Utils.findRequiredViewAsType(source, R.id.module_order_view_force_webflow_checkbox, "field 'mForceWebflowCheckBox'", CheckBox.class);
    target.mPaymentContainer = Utils.findRequiredViewAsType(source, R.id.module_order_view_payment_container, "field 'mPaymentContainer'", ConstraintLayout.class);
    target.mPaymentDetails = Utils.findRequiredViewAsType(source, R.id.module_order_view_payment_details, "field 'mPaymentDetails'", TextView.class);
    target.mPaymentImage = Utils.findRequiredViewAsType(source, R.id.module_order_view_payment_image, "field 'mPaymentImage'", ImageView.class);
    target.orderList = Utils.findRequiredViewAsType(source, R.id.module_order_view_order_list, "field 'orderList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.module_order_view_force_flow_checkbox, "method 'onForceFlowChecked'");
    forceOrderFlowSelectionView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onForceFlowChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.module_order_view_force_webflow_checkbox, "method 'onForceWebflowChecked'");
    forceOrderFlowWebflowView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onForceWebflowChecked(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.reload_view_content, "method 'onDeletePaymentInfoViaLongClick'");
    reloadViewContentView = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onDeletePaymentInfoViaLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    OrdersViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCiUriType = null;
    target.flowSpinner = null;
    target.mForceFlowCheckBox = null;
    target.mForceWebflowCheckBox = null;
    target.mPaymentContainer = null;
    target.mPaymentDetails = null;
    target.mPaymentImage = null;
    target.orderList = null;

    ((CompoundButton) forceOrderFlowSelectionView).setOnCheckedChangeListener(null);
    forceOrderFlowSelectionView = null;
    ((CompoundButton) forceOrderFlowWebflowView).setOnCheckedChangeListener(null);
    forceOrderFlowWebflowView = null;
    reloadViewContentView.setOnLongClickListener(null);
    reloadViewContentView = null;
  }
}
