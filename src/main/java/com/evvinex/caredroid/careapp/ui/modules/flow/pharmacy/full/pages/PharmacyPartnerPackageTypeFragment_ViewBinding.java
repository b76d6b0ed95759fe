/*
 * Binds the partner package-type page, with a header logo and two cards for bottles or strips, to
 * its fragment. Each card is stored both as a typed field on the fragment and as a raw view here.
 * Clicks go through debounced listeners to onBottlesClicked or onStripsClicked. unbind() is
 * single-use; it clears the fields and then detaches the listeners.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.ToggledCardView;

public final class PharmacyPartnerPackageTypeFragment_ViewBinding implements Unbinder {
  private PharmacyPartnerPackageTypeFragment target;

  /**
   * Holds the bottles card view for unbind(), independent of the fragment's own bottlesBtn field.
   */
  private View bottlesBtnView;

  private View stripsBtnView;

  public PharmacyPartnerPackageTypeFragment_ViewBinding(
      final PharmacyPartnerPackageTypeFragment target, View source) {
    this.target = target;

    target.headerLogo = Utils.findRequiredViewAsType(source,
        R.id.module_pharmacy_partner_package_type_header_logo, "field 'headerLogo'", ImageView.class);
    View view;
    // The lookup throws with this description if the layout lacks the bottles card.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_package_type_bottles_btn, "field 'bottlesBtn' and method 'onBottlesClicked'");
    target.bottlesBtn = Utils.castView(view, R.id.module_pharmacy_partner_package_type_bottles_btn, "field 'bottlesBtn'", ToggledCardView.class);
    bottlesBtnView = view;
    // Rapid repeat taps are ignored by the debouncing listener, so onBottlesClicked sees one click
    // per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottlesClicked();
      }
    });
    // The same pattern is repeated for the strips card; each card has its own listener instance.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_package_type_strips_btn, "field 'stripsBtn' and method 'onStripsClicked'");
    target.stripsBtn = Utils.castView(view, R.id.module_pharmacy_partner_package_type_strips_btn, "field 'stripsBtn'", ToggledCardView.class);
    stripsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStripsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PharmacyPartnerPackageTypeFragment target = this.target;
    // unbind() called a second time throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerLogo = null;
    target.bottlesBtn = null;
    target.stripsBtn = null;

    // The stored views are needed here because target.bottlesBtn and target.stripsBtn were set to
    // null just above.
    bottlesBtnView.setOnClickListener(null);
    bottlesBtnView = null;
    stripsBtnView.setOnClickListener(null);
    stripsBtnView = null;
  }
}
