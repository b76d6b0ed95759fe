/*
 * Binds the title, subtitle, header icon, branding logo and call-us button of
 * PharmacyPartnerDoneFragment from its layout, and sends debounced call-us clicks to
 * onCallUsClicked. The constructor sets each field on the target, and unbind nulls the same five
 * and removes the click listener. The binder is single use; a second unbind throws
 * IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public class PharmacyPartnerDoneFragment_ViewBinding implements Unbinder {
  public PharmacyPartnerDoneFragment target;

  /**
   * Held apart from target.callUsBtn so the listener can still be removed after that field is
   * nulled.
   */
  public View callUsBtnView;

  @UiThread
  public PharmacyPartnerDoneFragment_ViewBinding(final PharmacyPartnerDoneFragment target,
      View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_done_title,
        "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_done_subtitle,
        "field 'subtitle'", TextView.class);
    // Found once as a plain View and then cast to PillButton; a view of any other type makes
    // castView throw.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_done_call_us,
        "field 'callUsBtn' and method 'onCallUsClicked'");
    target.callUsBtn = Utils.castView(view, R.id.module_pharmacy_partner_done_call_us, "field 'callUsBtn'", PillButton.class);
    callUsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallUsClicked();
      }
    });
    target.headerIcon = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_done_header_logo,
        "field 'headerIcon'", ImageView.class);
    target.pharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_branding_logo,
        "field 'pharmacyPartnerBrandingLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    PharmacyPartnerDoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.callUsBtn = null;
    target.headerIcon = null;
    target.pharmacyPartnerBrandingLogo = null;

    // Detaching the listener removes the view's last hold on the target, whose fields were cleared
    // above.
    callUsBtnView.setOnClickListener(null);
    callUsBtnView = null;
  }
}
