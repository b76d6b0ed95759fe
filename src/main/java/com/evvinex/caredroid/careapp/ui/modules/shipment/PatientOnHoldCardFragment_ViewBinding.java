/*
 * Binds PatientOnHoldCardFragment's title, description and call-to-action button from the card
 * view, and loads its inbox subject string. Clicks on the button reach onCtaClicked through
 * ButterKnife's DebouncingOnClickListener, which drops rapid repeat clicks. The button view is
 * also kept in view7f0a00f8 so unbind can remove the listener after clearing the fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.PillButton;

public final class PatientOnHoldCardFragment_ViewBinding implements Unbinder {
  public PatientOnHoldCardFragment target;

  public View view7f0a00f8;

  public PatientOnHoldCardFragment_ViewBinding(final PatientOnHoldCardFragment target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.card_patient_on_hold_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.card_patient_on_hold_description, "field 'description'", TextView.class);
    // Looked up once as a plain View, so the same reference can be cast to PillButton and also
    // kept for unbind.
    view = Utils.findRequiredView(source, R.id.card_patient_on_hold_cta, "field 'callToActionBtn' and method 'onCtaClicked'");
    target.callToActionBtn = Utils.castView(view, R.id.card_patient_on_hold_cta, "field 'callToActionBtn'", PillButton.class);
    view7f0a00f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCtaClicked();
      }
    });
    Context context = source.getContext();
    Resources res = context.getResources();
    target.inboxSubject = res.getString(R.string.module_shipments_patient_on_hold_subject);
  }

  @Override
  public void unbind() {
    PatientOnHoldCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.description = null;
    target.callToActionBtn = null;

    // Removing the listener breaks the link from the view back to target that the anonymous
    // listener holds.
    view7f0a00f8.setOnClickListener(null);
    view7f0a00f8 = null;
  }
}
