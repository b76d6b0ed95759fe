/*
 * Binds the self-service pharmacy contact page's views to fields of
 * SelfServicePharmacyContactFragment and connects the physician field's keyboard action to the
 * fragment. The constructor looks up every view in the inflated source and wires the listener. It
 * also copies the done-button label from resources. unbind() reverses the view references and the
 * listener, and it may be called only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

import android.content.Context;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public class SelfServicePharmacyContactFragment_ViewBinding implements Unbinder {
  private SelfServicePharmacyContactFragment target;

  /**
   * The physician input is kept here only so unbind() can remove its editor-action listener; the
   * fragment gets no field for it.
   */
  private View physicianDoneView;

  public SelfServicePharmacyContactFragment_ViewBinding(
      final SelfServicePharmacyContactFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, and
    // the quoted text names the field in that error.
    target.mHeaderIcon = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_header_icon, "field 'mHeaderIcon'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_pharmacy_contact_title,
        "field 'mTitle'", TextView.class);
    target.mPharmacyNameContainer = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_pharmacy_name_container, "field 'mPharmacyNameContainer'",
        TextInputLayoutExt.class);
    target.mPharmacyName = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_name, "field 'mPharmacyName'", AddressEditText.class);
    target.mPhoneNumberContainer = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_pharmacy_phone_number_container, "field 'mPhoneNumberContainer'",
        TextInputLayoutExt.class);
    target.mPhysicianContainer = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_physician_container, "field 'mPhysicianContainer'",
        TextInputLayoutExt.class);
    target.mContainer = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_container, "field 'mContainer'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source,
        R.id.module_self_service_pharmacy_contact_scrollview, "field 'mScrollview'", ScrollView.class);
    target.mPharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source,
        R.id.module_pharmacy_partner_branding_logo, "field 'mPharmacyPartnerBrandingLogo'", ImageView.class);
    // The quoted text names the handler rather than a field, because this view is looked up only
    // to attach a listener.
    physicianDoneView = Utils.findRequiredView(source,
        R.id.module_self_service_pharmacy_contact_physician, "method 'onDoneAction'");
    ((TextView) physicianDoneView).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id reaches the fragment, and its return value tells the TextView whether
        // the keyboard action was consumed.
        return target.onDoneAction(p1);
      }
    });

    // The label is read from the source view's context once, at bind time, and unbind() does not
    // clear it.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.mRightBtnTxt = res.getString(R.string.pods_wizard_done);
  }

  @Override
  public void unbind() {
    SelfServicePharmacyContactFragment target = this.target;
    // A second unbind() fails here instead of silently clearing fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderIcon = null;
    target.mTitle = null;
    target.mPharmacyNameContainer = null;
    target.mPharmacyName = null;
    target.mPhoneNumberContainer = null;
    target.mPhysicianContainer = null;
    target.mContainer = null;
    target.mScrollview = null;
    target.mPharmacyPartnerBrandingLogo = null;

    ((TextView) physicianDoneView).setOnEditorActionListener(null);
    physicianDoneView = null;
  }
}
