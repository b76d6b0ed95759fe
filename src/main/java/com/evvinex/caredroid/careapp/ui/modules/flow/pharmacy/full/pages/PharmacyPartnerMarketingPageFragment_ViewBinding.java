/*
 * Binds the partner marketing page's header logo and its two choice cards, deliver and pick-up, to
 * the fragment. The constructor looks up each view and routes clicks to the fragment's
 * onDeliverClicked and onPickupClicked. unbind() nulls the fragment fields and detaches both
 * listeners, and it throws if called twice.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ToggledCardView;

public final class PharmacyPartnerMarketingPageFragment_ViewBinding implements Unbinder {
  private PharmacyPartnerMarketingPageFragment target;

  /**
   * The raw card views are kept so unbind() can remove their click listeners after the fragment
   * fields are nulled.
   */
  private View deliverBtnView;

  private View pickUpBtnView;

  public PharmacyPartnerMarketingPageFragment_ViewBinding(
      final PharmacyPartnerMarketingPageFragment target, View source) {
    this.target = target;

    target.headerLogo = Utils.findRequiredViewAsType(source,
        R.id.module_pharmacy_partner_marketing_header_logo, "field 'headerLogo'", ImageView.class);
    View view;
    // A single lookup serves both the field and the click handler, and the quoted text names both
    // in the error thrown when the id is absent.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_marketing_deliver_btn, "field 'deliverBtn' and method 'onDeliverClicked'");
    // The cast fails with the same kind of descriptive error if the view is not a ToggledCardView.
    target.deliverBtn = Utils.castView(view, R.id.module_pharmacy_partner_marketing_deliver_btn, "field 'deliverBtn'", ToggledCardView.class);
    deliverBtnView = view;
    // The debouncing listener drops a repeat click that arrives before it re-enables clicks, so a
    // fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeliverClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_marketing_pick_up_btn, "field 'pickUpBtn' and method 'onPickupClicked'");
    target.pickUpBtn = Utils.castView(view, R.id.module_pharmacy_partner_marketing_pick_up_btn, "field 'pickUpBtn'", ToggledCardView.class);
    pickUpBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPickupClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PharmacyPartnerMarketingPageFragment target = this.target;
    // The target is cleared first, so a repeated call fails here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLogo = null;
    target.deliverBtn = null;
    target.pickUpBtn = null;

    // Listeners are removed through the stored views because the fragment fields were already
    // nulled above.
    deliverBtnView.setOnClickListener(null);
    deliverBtnView = null;
    pickUpBtnView.setOnClickListener(null);
    pickUpBtnView = null;
  }
}
