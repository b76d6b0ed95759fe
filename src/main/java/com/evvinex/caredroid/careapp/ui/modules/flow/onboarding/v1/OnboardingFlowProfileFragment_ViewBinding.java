/*
 * Connects each view field of OnboardingFlowProfileFragment to its view in the layout and later
 * releases them. The constructor looks up every field by id through ButterKnife's Utils, which
 * throws when a required view is missing or has the wrong type. It also attaches an editor-action
 * listener on the phone field that calls the fragment's onDoneAction. unbind may run once per
 * binding: it nulls every field and detaches that listener, and a second call throws.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.FloatingHintDatePickerView;
import com.evvinex.caredroid.careapp.ui.view.PhoneNumberEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputAutocompleteEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;

public class OnboardingFlowProfileFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are set. unbind resets this to null and uses that to detect a repeated
   * call.
   */
  private OnboardingFlowProfileFragment target;

  /**
   * Holds the phone view separately so unbind can still remove its listener after
   * target.mPhoneNumber has been set to null.
   */
  private View view7f0a05d0;

  /**
   * The constructor is marked for the UI thread. source is the root searched for every id below.
   */
  @UiThread
  public OnboardingFlowProfileFragment_ViewBinding(final OnboardingFlowProfileFragment target,
      View source) {
    this.target = target;

    View view;
    // Each description string names the field and is used in the exception message when the lookup
    // fails.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_scrollview, "field 'mScrollView'", ScrollView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_title, "field 'mTitle'", TextView.class);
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
    target.mAddressInfoSecondaryRoot = Utils.findRequiredViewAsType(source, R.id.address_info_address_secondary_root, "field 'mAddressInfoSecondaryRoot'", LinearLayout.class);
    target.mFirstNameContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_first_name_container, "field 'mFirstNameContainer'", TextInputLayoutExt.class);
    target.mFirstName = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_first_name, "field 'mFirstName'", TextInputEditText.class);
    target.mLastNameContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_last_name_container, "field 'mLastNameContainer'", TextInputLayoutExt.class);
    target.mLastName = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_last_name, "field 'mLastName'", TextInputEditText.class);
    target.mPhoneNumberContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_phone_number_container, "field 'mPhoneNumberContainer'", TextInputLayoutExt.class);
    // The phone view is fetched untyped and cast afterwards, because the same view both fills
    // mPhoneNumber and receives the listener; its description names the field and onDoneAction.
    view = Utils.findRequiredView(source, R.id.module_onboarding_flow_profile_phone_number, "field 'mPhoneNumber' and method 'onDoneAction'");
    target.mPhoneNumber = Utils.castView(view, R.id.module_onboarding_flow_profile_phone_number, "field 'mPhoneNumber'", PhoneNumberEditText.class);
    view7f0a05d0 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Forwards only actionId; the TextView and KeyEvent are not passed on. The returned
        // boolean tells the platform whether the action was consumed.
        return target.onDoneAction(actionId);
      }
    });
    target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_allergies_container, "field 'mAllergiesContainer'", TextInputLayoutExt.class);
    target.mAllergies = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_allergies_edit, "field 'mAllergies'", TextInputAutocompleteEditText.class);
    target.mConditionsContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_conditions_container, "field 'mConditionsContainer'", TextInputLayoutExt.class);
    target.mConditions = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_conditions_edit, "field 'mConditions'", TextInputAutocompleteEditText.class);
    target.mGenderContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_gender_container, "field 'mGenderContainer'", TextInputLayoutExt.class);
    target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_gender_spinner, "field 'mGenderSpinner'", CZTextInputLayoutSpinner.class);
    target.mDateOfBirthContainer = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_date_of_birth_container, "field 'mDateOfBirthContainer'", TextInputLayoutExt.class);
    target.mDateOfBirthEdit = Utils.findRequiredViewAsType(source, R.id.module_onboarding_flow_profile_date_of_birth_picker, "field 'mDateOfBirthEdit'", FloatingHintDatePickerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local so its fields can still be cleared after this.target is
    // reset.
    OnboardingFlowProfileFragment target = this.target;
    // A second unbind finds target already null and fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Reset before clearing, so any later call is detected as a repeat.
    this.target = null;

    // Every bound field is set to null, so the fragment holds no view references after unbinding.
    target.mScrollView = null;
    target.mTitle = null;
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
    target.mAddressInfoSecondaryRoot = null;
    target.mFirstNameContainer = null;
    target.mFirstName = null;
    target.mLastNameContainer = null;
    target.mLastName = null;
    target.mPhoneNumberContainer = null;
    target.mPhoneNumber = null;
    target.mAllergiesContainer = null;
    target.mAllergies = null;
    target.mConditionsContainer = null;
    target.mConditions = null;
    target.mGenderContainer = null;
    target.mGenderSpinner = null;
    target.mDateOfBirthContainer = null;
    target.mDateOfBirthEdit = null;

    ((TextView) view7f0a05d0).setOnEditorActionListener(null);
    // The listener was removed just above because the anonymous class captures the fragment;
    // clearing this field then releases the phone view itself.
    view7f0a05d0 = null;
  }
}
