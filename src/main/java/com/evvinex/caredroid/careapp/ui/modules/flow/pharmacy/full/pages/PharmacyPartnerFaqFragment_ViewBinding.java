/*
 * Binds the subtitle and call-us button of PharmacyPartnerFaqFragment and sends debounced call-us
 * taps to onCallUsClicked. unbind clears both fields and the listener, and throws if the binding
 * was already cleared.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public final class PharmacyPartnerFaqFragment_ViewBinding implements Unbinder {
  public PharmacyPartnerFaqFragment target;

  /**
   * Keeps the clickable view so unbind can remove its listener after the fragment field is nulled.
   */
  public View callUsBtnView;

  @UiThread
  public PharmacyPartnerFaqFragment_ViewBinding(final PharmacyPartnerFaqFragment target,
      View source) {
    this.target = target;

    View view;
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_faq_subtitle,
        "field 'subtitle'", TextView.class);
    // The field and the handler both rely on this one required lookup, so a missing id fails at
    // bind time rather than on the first tap.
    view = Utils.findRequiredView(source, R.id.module_pharmacy_partner_faq_call_us,
        "field 'callUsBtn' and method 'onCallUsClicked'");
    target.callUsBtn = Utils.castView(view, R.id.module_pharmacy_partner_faq_call_us, "field 'callUsBtn'", PillButton.class);
    callUsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCallUsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PharmacyPartnerFaqFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subtitle = null;
    target.callUsBtn = null;

    // Without this, the button would keep a listener holding the fragment after unbinding.
    callUsBtnView.setOnClickListener(null);
    callUsBtnView = null;
  }
}
