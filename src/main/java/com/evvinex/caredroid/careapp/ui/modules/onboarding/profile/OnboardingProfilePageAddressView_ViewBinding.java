/*
 * Connects the address fragment's view fields to views in the inflated layout, and later releases
 * them. The constructor looks up each of the thirteen ids under source and casts the result to the
 * field's type. findRequiredViewAsType throws if an id is missing or has another type, and names
 * the field in the message. unbind sets every one of those fields to null and drops the target, so
 * calling unbind a second time throws IllegalStateException.
 */
package com.evvinex.caredroid.careapp.ui.modules.onboarding.profile;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingProfilePageAddressView_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the binding as cleared.
   */
  private OnboardingProfilePageAddressView target;

  public OnboardingProfilePageAddressView_ViewBinding(OnboardingProfilePageAddressView target,
      View source) {
    this.target = target;

    // Each id and type must match the @BindView annotation on the fragment field; the quoted field
    // name appears only in the error message.
    target.mAddressInfoAddressLine1 = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_1, "field 'mAddressInfoAddressLine1'", AddressEditText.class);
    target.mAddressInfoAddressLine1Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_1_container, "field 'mAddressInfoAddressLine1Container'", TextInputLayoutExt.class);
    target.mAddressInfoAddressLine2 = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_2, "field 'mAddressInfoAddressLine2'", TextInputEditText.class);
    target.mAddressInfoAddressLine2Container = Utils.findRequiredViewAsType(source, R.id.address_info_address_line_2_container, "field 'mAddressInfoAddressLine2Container'", TextInputLayoutExt.class);
    target.mAddressInfoCity = Utils.findRequiredViewAsType(source, R.id.address_info_city, "field 'mAddressInfoCity'", TextInputEditText.class);
    target.mAddressInfoCityContainer = Utils.findRequiredViewAsType(source, R.id.address_info_city_container, "field 'mAddressInfoCityContainer'", TextInputLayoutExt.class);
    target.mAddressInfoState = Utils.findRequiredViewAsType(source, R.id.address_info_state, "field 'mAddressInfoState'", AutoCompleteTextView.class);
    target.mAddressInfoStateContainer = Utils.findRequiredViewAsType(source, R.id.address_info_state_container, "field 'mAddressInfoStateContainer'", TextInputLayoutExt.class);
    target.mAddressInfoZipcode = Utils.findRequiredViewAsType(source, R.id.address_info_zipcode, "field 'mAddressInfoZipcode'", TextInputEditText.class);
    target.mAddressInfoZipcodeContainer = Utils.findRequiredViewAsType(source, R.id.address_info_zipcode_container, "field 'mAddressInfoZipcodeContainer'", TextInputLayoutExt.class);
    target.mAddressInfoAddressSecondaryRoot = Utils.findRequiredViewAsType(source, R.id.address_info_address_secondary_root, "field 'mAddressInfoAddressSecondaryRoot'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_address_title, "field 'mTitleView'", TextView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_profile_page_scrollview, "field 'mScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    OnboardingProfilePageAddressView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAddressInfoAddressLine1 = null;
    target.mAddressInfoAddressLine1Container = null;
    target.mAddressInfoAddressLine2 = null;
    target.mAddressInfoAddressLine2Container = null;
    target.mAddressInfoCity = null;
    target.mAddressInfoCityContainer = null;
    target.mAddressInfoState = null;
    target.mAddressInfoStateContainer = null;
    target.mAddressInfoZipcode = null;
    target.mAddressInfoZipcodeContainer = null;
    target.mAddressInfoAddressSecondaryRoot = null;
    target.mTitleView = null;
    target.mScrollView = null;
  }
}
