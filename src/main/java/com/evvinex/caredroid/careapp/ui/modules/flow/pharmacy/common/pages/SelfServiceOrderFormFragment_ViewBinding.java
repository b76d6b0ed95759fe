/*
 * Connects SelfServiceOrderFormFragment's annotated fields and handlers to the views of its layout
 * using ButterKnife helpers. The constructor looks up each required view by id, assigns it to the
 * fragment field, and attaches listeners that forward select-all clicks, terms-row clicks and
 * allergies editor actions to the fragment's methods. It keeps the three views that carry
 * listeners so unbind can detach them. unbind nulls every bound field and listener and may run
 * only once per binding.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;

public class SelfServiceOrderFormFragment_ViewBinding implements Unbinder {
  private SelfServiceOrderFormFragment target;

  /**
   * Holds the select-all view so its click listener can be removed in unbind.
   */
  private View view7f0a06e1;

  private View view7f0a06e8;

  private View view7f0a06d4;

  /**
   * Each required lookup throws when the id is missing from source or the view has the wrong type,
   * so the layout must contain every one of these ids.
   */
  public SelfServiceOrderFormFragment_ViewBinding(final SelfServiceOrderFormFragment target,
      View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_title, "field 'mTitle'", TextView.class);
    target.mFirstNameContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_first_name_container, "field 'mFirstNameContainer'", TextInputLayoutExt.class);
    target.mLastNameContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_last_name_container, "field 'mLastNameContainer'", TextInputLayoutExt.class);
    target.mPhoneNumberContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_phone_number_container, "field 'mPhoneNumberContainer'", TextInputLayoutExt.class);
    target.mDateOfBirthEdit = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_date_of_birth_picker, "field 'mDateOfBirthEdit'", DatePickerView.class);
    target.mDateOfBirthContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_date_of_birth_container, "field 'mDateOfBirthContainer'", TextInputLayoutExt.class);
    target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_gender_spinner, "field 'mGenderSpinner'", CZTextInputLayoutSpinner.class);
    target.mGenderContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_gender_container, "field 'mGenderContainer'", TextInputLayoutExt.class);
    target.mMedTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_med_title, "field 'mMedTitle'", TextView.class);
    target.mMedList = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_med_list, "field 'mMedList'", StaticListView.class);
    // One lookup serves both the mSelectAllBton field and the onSelectAllClicked handler; the view
    // is cast afterwards for the field.
    view = Utils.findRequiredView(source, R.id.module_self_service_order_details_med_select_all, "field 'mSelectAllBton' and method 'onSelectAllClicked'");
    target.mSelectAllBton = Utils.castView(view, R.id.module_self_service_order_details_med_select_all, "field 'mSelectAllBton'", TextView.class);
    view7f0a06e1 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap toggles the
    // selection only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectAllClicked();
      }
    });
    target.mMedContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_med_container, "field 'mMedContainer'", FrameLayout.class);
    target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_allergies_container, "field 'mAllergiesContainer'", TextInputLayoutExt.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_container, "field 'mContainer'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_scrollview, "field 'mScrollview'", ScrollView.class);
    target.mTermsText = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_terms_title, "field 'mTermsText'", SpannableTextView.class);
    target.mTermsConsentCheckbox = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_terms_consent_checkbox, "field 'mTermsConsentCheckbox'", CheckBox.class);
    // The terms row is stored in mTermsRoot and also forwards its clicks to onTermsRootClicked,
    // which toggles the consent box.
    view = Utils.findRequiredView(source, R.id.module_self_service_order_details_terms_root, "field 'mTermsRoot' and method 'onTermsRootClicked'");
    target.mTermsRoot = Utils.castView(view, R.id.module_self_service_order_details_terms_root, "field 'mTermsRoot'", LinearLayout.class);
    view7f0a06e8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTermsRootClicked();
      }
    });
    target.mTermsList = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_terms_list, "field 'mTermsList'", StaticListView.class);
    target.mPharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_branding_logo, "field 'mPharmacyPartnerBrandingLogo'", ImageView.class);
    // The allergies input is looked up only to attach the editor listener; no field keeps it.
    view = Utils.findRequiredView(source, R.id.module_self_service_order_details_allergies, "method 'onAllergiesDoneClicked'");
    view7f0a06d4 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The fragment's boolean tells the text view whether the action was consumed, so only Done
        // is taken over.
        return target.onAllergiesDoneClicked(actionId);
      }
    });
    // The submit label is resolved from the source view's resources and set directly on the
    // fragment field.
    Context context = source.getContext();
    target.mRightBtnTxt = context.getResources().getString(R.string.pods_wizard_submit);
  }

  @Override
  public void unbind() {
    SelfServiceOrderFormFragment target = this.target;
    // A second call fails, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding drops its own reference first, then clears the fragment's fields.
    this.target = null;

    target.mTitle = null;
    target.mFirstNameContainer = null;
    target.mLastNameContainer = null;
    target.mPhoneNumberContainer = null;
    target.mDateOfBirthEdit = null;
    target.mDateOfBirthContainer = null;
    target.mGenderSpinner = null;
    target.mGenderContainer = null;
    target.mMedTitle = null;
    target.mMedList = null;
    target.mSelectAllBton = null;
    target.mMedContainer = null;
    target.mAllergiesContainer = null;
    target.mContainer = null;
    target.mScrollview = null;
    target.mTermsText = null;
    target.mTermsConsentCheckbox = null;
    target.mTermsRoot = null;
    target.mTermsList = null;
    target.mPharmacyPartnerBrandingLogo = null;

    // Removing the listeners stops these views from calling into the fragment after unbinding.
    view7f0a06e1.setOnClickListener(null);
    view7f0a06e1 = null;
    view7f0a06e8.setOnClickListener(null);
    view7f0a06e8 = null;
    ((TextView) view7f0a06d4).setOnEditorActionListener(null);
    view7f0a06d4 = null;
  }
}
