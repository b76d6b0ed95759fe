/*
 * Ties the delivery-address fragment's view fields to views in its layout, connects four clickable
 * views to its handlers, and undoes both in unbind. The constructor finds each view under the
 * source root by id and casts it to the field's type, so every id must be present in the layout
 * before construction. Three click handlers are reached this way, and both mEditBtn and
 * mUspsVerifiedStamp call onEditAddressClicked$CareDroid_flagshipRelease. The four view fields
 * keep the clickable views so unbind can remove their listeners after the fragment's fields are
 * cleared. unbind works only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

/**
 * Holds the bound fragment and the four views that carry click listeners; target also records
 * whether unbind has already run.
 */
public class SelfServiceDeliveryAddressFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; once it is null, another unbind call throws.
   */
  public SelfServiceDeliveryAddressFragment target;

  /**
   * Edit button, kept so unbind can detach its listener.
   */
  public View view7f0a07ee;

  /**
   * Save-old-address button, kept for listener removal in unbind.
   */
  public View view7f0a07f0;

  /**
   * Save-suggested-address PillButton, kept for listener removal in unbind.
   */
  public View view7f0a07f1;

  /**
   * Verified-stamp view, kept for listener removal in unbind.
   */
  public View view7f0a07fc;

  /**
   * Each required lookup throws an IllegalStateException if its id is missing, and the quoted
   * description names the field in the message; a type lookup or castView also fails if the found
   * view is not the given class, so a layout change surfaces here at bind time.
   */
  public SelfServiceDeliveryAddressFragment_ViewBinding(final SelfServiceDeliveryAddressFragment target,
      View source) {
    this.target = target;

    // Reused for each clickable view, so one lookup serves both the field assignment and the
    // listener.
    View view;
    target.mAddressSecondaryRoot = Utils.findRequiredViewAsType(source, R.id.address_info_address_secondary_root, "field 'mAddressSecondaryRoot'", LinearLayout.class);
    target.mAddressLine1Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_1_container, "field 'mAddressLine1Container'", TextInputLayoutExt.class);
    target.mAddressLine1 = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_1, "field 'mAddressLine1'", AddressEditText.class);
    target.mAddressLine2Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_2_container, "field 'mAddressLine2Container'", TextInputLayoutExt.class);
    target.mCityContainer = Utils.findRequiredViewAsType(source, R.id.address_info_city_container, "field 'mCityContainer'", TextInputLayoutExt.class);
    target.mStateContainer = Utils.findRequiredViewAsType(source, R.id.address_info_state_container, "field 'mStateContainer'", TextInputLayoutExt.class);
    target.mStateEdit = Utils.findRequiredViewAsType(source, R.id.address_info_state, "field 'mStateEdit'", AutoCompleteTextView.class);
    target.mZipcodeContainer = Utils.findRequiredViewAsType(source, R.id.address_info_zipcode_container, "field 'mZipcodeContainer'", TextInputLayoutExt.class);
    // The description names both the field and the handler, since a missing view breaks both.
    view = Utils.findRequiredView(source, R.id.module_self_service_address_verification_edit_btn, "field 'mEditBtn' and method 'onEditAddressClicked$CareDroid_flagshipRelease'");
    target.mEditBtn = Utils.castView(view, R.id.module_self_service_address_verification_edit_btn, "field 'mEditBtn'", TextView.class);
    view7f0a07ee = view;
    // The debouncing listener drops a click that arrives before clicks are re-enabled after the
    // previous one, so a quick double tap runs the handler once; the clicked view p0 is not used.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls through the final constructor parameter captured by the anonymous class, not
        // through the field that unbind clears.
        target.onEditAddressClicked$CareDroid_flagshipRelease();
      }
    });
    target.mOldAddress = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_old_address, "field 'mOldAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_self_service_address_verification_save_old_btn, "field 'mSaveOldBtn' and method 'onSaveOldAddressClicked$CareDroid_flagshipRelease'");
    target.mSaveOldBtn = Utils.castView(view, R.id.module_self_service_address_verification_save_old_btn, "field 'mSaveOldBtn'", TextView.class);
    view7f0a07f0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveOldAddressClicked$CareDroid_flagshipRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_self_service_address_verification_save_usps_btn, "field 'mSaveUspsBtn' and method 'onSaveUspsAddressClicked$CareDroid_flagshipRelease'");
    target.mSaveUspsBtn = Utils.castView(view, R.id.module_self_service_address_verification_save_usps_btn, "field 'mSaveUspsBtn'", PillButton.class);
    view7f0a07f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveUspsAddressClicked$CareDroid_flagshipRelease();
      }
    });
    target.mUspsVerificationTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_title, "field 'mUspsVerificationTitle'", TextView.class);
    target.mUspsAddress = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_usps_address, "field 'mUspsAddress'", TextView.class);
    target.mUspsAddressContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_usps_address_container, "field 'mUspsAddressContainer'", LinearLayout.class);
    target.mUspsSuggests = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_usps_suggests, "field 'mUspsSuggests'", TextView.class);
    target.mYouEntered = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_you_entered, "field 'mYouEntered'", TextView.class);
    target.mHeaderIcon = Utils.findRequiredViewAsType(source, R.id.module_self_service_delivery_address_header_icon, "field 'mHeaderIcon'", ImageView.class);
    target.mHeaderContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_delivery_address_header_container, "field 'mHeaderContainer'", LinearLayout.class);
    target.mPharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_branding_logo, "field 'mPharmacyPartnerBrandingLogo'", ImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_self_service_delivery_address_scrollview, "field 'mScrollView'", ScrollView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_delivery_address_title, "field 'mTitle'", TextView.class);
    // Binds to the same edit handler as mEditBtn, so tapping the stamp acts like pressing Edit.
    view = Utils.findRequiredView(source, R.id.module_self_service_delivery_address_usps_verified_stamp, "field 'mUspsVerifiedStamp' and method 'onEditAddressClicked$CareDroid_flagshipRelease'");
    target.mUspsVerifiedStamp = Utils.castView(view, R.id.module_self_service_delivery_address_usps_verified_stamp, "field 'mUspsVerifiedStamp'", TextView.class);
    view7f0a07fc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAddressClicked$CareDroid_flagshipRelease();
      }
    });
    target.mUspsDoubleCheckTxt = Utils.findRequiredViewAsType(source, R.id.module_self_Service_address_verification_subtitle, "field 'mUspsDoubleCheckTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local first so this.target can be nulled before the fragment's fields are
    // cleared.
    SelfServiceDeliveryAddressFragment target = this.target;
    // Guards against a second call: unbind must run exactly once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields drops its references to the views, while the fragment
    // object itself stays usable.
    target.mAddressSecondaryRoot = null;
    target.mAddressLine1Container = null;
    target.mAddressLine1 = null;
    target.mAddressLine2Container = null;
    target.mCityContainer = null;
    target.mStateContainer = null;
    target.mStateEdit = null;
    target.mZipcodeContainer = null;
    target.mEditBtn = null;
    target.mOldAddress = null;
    target.mSaveOldBtn = null;
    target.mSaveUspsBtn = null;
    target.mUspsVerificationTitle = null;
    target.mUspsAddress = null;
    target.mUspsAddressContainer = null;
    target.mUspsSuggests = null;
    target.mYouEntered = null;
    target.mHeaderIcon = null;
    target.mHeaderContainer = null;
    target.mPharmacyPartnerBrandingLogo = null;
    target.mScrollView = null;
    target.mTitle = null;
    target.mUspsVerifiedStamp = null;
    target.mUspsDoubleCheckTxt = null;

    // Each listener is removed before its reference is dropped, so the view no longer holds an
    // anonymous listener that captures the fragment.
    view7f0a07ee.setOnClickListener(null);
    view7f0a07ee = null;
    view7f0a07f0.setOnClickListener(null);
    view7f0a07f0 = null;
    view7f0a07f1.setOnClickListener(null);
    view7f0a07f1 = null;
    view7f0a07fc.setOnClickListener(null);
    view7f0a07fc = null;
  }
}
