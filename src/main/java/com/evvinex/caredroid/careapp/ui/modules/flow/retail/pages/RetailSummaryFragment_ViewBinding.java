/*
 * Binds the retail order-summary screen: payment card, shipping address, item, price lines and
 * disclaimer views go into the fragment's fields, and the shipping and payment edit buttons call
 * onEditAddressClicked and onEditPaymentClicked. Both buttons are kept in this binding so unbind
 * can strip their listeners once the fields are cleared; a second unbind throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;

public final class RetailSummaryFragment_ViewBinding implements Unbinder {
  private RetailSummaryFragment target;

  /**
   * Kept only for unbind, like paymentEditButton below; the fragment has no field for either edit
   * button.
   */
  private View shippingEditButton;

  private View paymentEditButton;

  public RetailSummaryFragment_ViewBinding(final RetailSummaryFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a wrong view class throws IllegalStateException
    // naming the field, so the layout must contain all twelve views and both buttons.
    target.mPaymentCardDetails = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_card_details, "field 'mPaymentCardDetails'", TextView.class);
    target.mPaymentCardImage = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_card_image, "field 'mPaymentCardImage'", ImageView.class);
    target.mShippingAddress = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_shipping_address, "field 'mShippingAddress'", TextView.class);
    target.mItemImage = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_item_image, "field 'mItemImage'", ImageView.class);
    target.mItemTitle = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_item_title, "field 'mItemTitle'", TextView.class);
    target.mItemSubtitle = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_item_subtitle, "field 'mItemSubtitle'", TextView.class);
    target.mSubtotalText = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_line_1_description, "field 'mSubtotalText'", TextView.class);
    target.mSubtotalPriceText = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_line_1_cost, "field 'mSubtotalPriceText'", TextView.class);
    target.mPromoLabelText = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_line_4_description, "field 'mPromoLabelText'", TextView.class);
    target.mPromoText = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_line_4_cost, "field 'mPromoText'", TextView.class);
    target.mTotalDueText = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_payment_total_due, "field 'mTotalDueText'", TextView.class);
    target.mDisclaimer = Utils.findRequiredViewAsType(source, R.id.module_retail_summary_disclaimer, "field 'mDisclaimer'", TextView.class);
    View view;
    // The local view variable is reused for both buttons, which is why each one is copied into its
    // own field before the next lookup.
    view = Utils.findRequiredView(source, R.id.module_retail_summary_shipping_edit, "method 'onEditAddressClicked'");
    shippingEditButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAddressClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_retail_summary_payment_edit, "method 'onEditPaymentClicked'");
    paymentEditButton = view;
    // Both listeners are debounced, so a quick repeated tap on an edit button reaches the fragment
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditPaymentClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The fragment is read into a local before this.target is cleared, so its fields can still be
    // nulled after the binding marks itself unbound.
    RetailSummaryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPaymentCardDetails = null;
    target.mPaymentCardImage = null;
    target.mShippingAddress = null;
    target.mItemImage = null;
    target.mItemTitle = null;
    target.mItemSubtitle = null;
    target.mSubtotalText = null;
    target.mSubtotalPriceText = null;
    target.mPromoLabelText = null;
    target.mPromoText = null;
    target.mTotalDueText = null;
    target.mDisclaimer = null;

    shippingEditButton.setOnClickListener(null);
    shippingEditButton = null;
    paymentEditButton.setOnClickListener(null);
    paymentEditButton = null;
  }
}
