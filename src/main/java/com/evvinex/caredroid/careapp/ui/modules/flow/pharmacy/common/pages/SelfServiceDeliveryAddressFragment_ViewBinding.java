/*
 * Connects the views of a delivery-address screen to fields of SelfServiceDeliveryAddressFragment
 * and routes four of those views' taps to its handler methods. The constructor looks up each view
 * by id under the given root, casts it to the field's type and stores it on the target. It also
 * keeps the four clickable views in its own fields so that unbind can later detach their listeners
 * and null every target field. The expected order is to construct once with an inflated root, then
 * call unbind at most once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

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

public class SelfServiceDeliveryAddressFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. It is set to null by unbind, and that null is how a
   * second unbind is detected.
   */
  private SelfServiceDeliveryAddressFragment target;

  /**
   * Views that received click listeners, kept here only so unbind can remove those listeners after
   * the target's own fields are cleared.
   */
  private View editBtnView;

  private View saveOldBtnView;

  private View saveUspsBtnView;

  private View uspsVerifiedStampView;

  public SelfServiceDeliveryAddressFragment_ViewBinding(
      final SelfServiceDeliveryAddressFragment target, View source) {
    this.target = target;

    // Shared local for the views that need both a field assignment and a listener, so one raw View
    // reference can serve both steps.
    View view;
    // Each required lookup fails with an exception naming the quoted field description if the id
    // is absent from the source hierarchy, so a layout missing any of these ids cannot be bound.
    target.mAddressSecondaryRoot = Utils.findRequiredViewAsType(source, R.id.address_info_address_secondary_root, "field 'mAddressSecondaryRoot'", LinearLayout.class);
    target.mAddressLine1Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_1_container, "field 'mAddressLine1Container'", TextInputLayoutExt.class);
    target.mAddressLine1 = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_1, "field 'mAddressLine1'", AddressEditText.class);
    target.mAddressLine2Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_2_container, "field 'mAddressLine2Container'", TextInputLayoutExt.class);
    target.mCityContainer = Utils.findRequiredViewAsType(source, R.id.address_info_city_container, "field 'mCityContainer'", TextInputLayoutExt.class);
    target.mStateContainer = Utils.findRequiredViewAsType(source, R.id.address_info_state_container, "field 'mStateContainer'", TextInputLayoutExt.class);
    target.mStateEdit = Utils.findRequiredViewAsType(source, R.id.address_info_state, "field 'mStateEdit'", AutoCompleteTextView.class);
    target.mZipcodeContainer = Utils.findRequiredViewAsType(source, R.id.address_info_zipcode_container, "field 'mZipcodeContainer'", TextInputLayoutExt.class);
    // The lookup and the cast are split here because the uncast View is needed afterwards for the
    // listener and for editBtnView.
    view = Utils.findRequiredView(source, R.id.module_self_service_address_verification_edit_btn, "field 'mEditBtn' and method 'onEditAddressClicked'");
    target.mEditBtn = Utils.castView(view, R.id.module_self_service_address_verification_edit_btn, "field 'mEditBtn'", TextView.class);
    editBtnView = view;
    // The debouncing listener drops a tap that arrives before the previous one has been let
    // through, so a quick double tap calls onEditAddressClicked once. The anonymous class captures
    // target, so the view holds the fragment until the listener is removed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAddressClicked();
      }
    });
    target.mOldAddress = Utils.findRequiredViewAsType(source, R.id.module_self_service_address_verification_old_address, "field 'mOldAddress'", TextView.class);
    view = Utils.findRequiredView(source, R.id.module_self_service_address_verification_save_old_btn, "field 'mSaveOldBtn' and method 'onSaveOldAddressClicked'");
    target.mSaveOldBtn = Utils.castView(view, R.id.module_self_service_address_verification_save_old_btn, "field 'mSaveOldBtn'", TextView.class);
    saveOldBtnView = view;
    // Tapping the old-address button calls onSaveOldAddressClicked with the same debouncing.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveOldAddressClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.module_self_service_address_verification_save_usps_btn, "field 'mSaveUspsBtn' and method 'onSaveUspsAddressClicked'");
    target.mSaveUspsBtn = Utils.castView(view, R.id.module_self_service_address_verification_save_usps_btn, "field 'mSaveUspsBtn'", PillButton.class);
    saveUspsBtnView = view;
    // The USPS save button is cast to PillButton rather than TextView, and its taps go to
    // onSaveUspsAddressClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveUspsAddressClicked();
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
    // The verified stamp reuses onEditAddressClicked, so tapping either the stamp or the edit
    // button reaches the same handler.
    view = Utils.findRequiredView(source, R.id.module_self_service_delivery_address_usps_verified_stamp, "field 'mUspsVerifiedStamp' and method 'onEditAddressClicked'");
    target.mUspsVerifiedStamp = Utils.castView(view, R.id.module_self_service_delivery_address_usps_verified_stamp, "field 'mUspsVerifiedStamp'", TextView.class);
    uspsVerifiedStampView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAddressClicked();
      }
    });
    target.mUspsDoubleCheckTxt = Utils.findRequiredViewAsType(source, R.id.module_self_Service_address_verification_subtitle, "field 'mUspsDoubleCheckTxt'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reads the target into a local before clearing the field, so the nulling below still has the
    // fragment to work on.
    SelfServiceDeliveryAddressFragment target = this.target;
    // A second call finds target already null and throws instead of dereferencing the now-null
    // view fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the field first means any later unbind fails fast at the check above.
    this.target = null;

    // Every bound field is nulled so the fragment drops its references to the views once this
    // binding is released.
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

    // Removing each listener ends the view's reference to the anonymous listener and, through it,
    // to the fragment. Each stored view is then dropped. These calls assume the constructor
    // completed, because the four fields are only set there.
    editBtnView.setOnClickListener(null);
    editBtnView = null;
    saveOldBtnView.setOnClickListener(null);
    saveOldBtnView = null;
    saveUspsBtnView.setOnClickListener(null);
    saveUspsBtnView = null;
    uspsVerifiedStampView.setOnClickListener(null);
    uspsVerifiedStampView = null;
  }
}
