/*
 * Ties the order-form fragment's view fields to views in its layout, attaches two click handlers
 * and one editor-action handler, and loads the submit-button text from string resources. Lookups
 * run against the source root and fail during construction if a required id is absent or holds
 * another view type. The three view fields keep the views that carry listeners so unbind can
 * detach them after clearing the fragment's view fields. unbind works only once.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform;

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

/**
 * Holds the bound fragment and the three views whose listeners must be removed on unbind.
 */
public class SelfServiceOrderFormFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null value makes a second unbind throw.
   */
  public SelfServiceOrderFormFragment target;

  /**
   * Select-all view for the medication list, kept for listener removal.
   */
  public View view7f0a0813;

  /**
   * Terms row, kept for listener removal.
   */
  public View view7f0a081b;

  /**
   * Allergies input: bound only for its editor-action listener, with no fragment field pointing to
   * it.
   */
  public View view7f0a0804;

  public SelfServiceOrderFormFragment_ViewBinding(final SelfServiceOrderFormFragment target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw with the quoted field name in the message if the id is missing or the
    // view is of another class.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_title, "field 'mTitle'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_subtitle, "field 'subTitle'", TextView.class);
    target.mFirstNameContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_first_name_container, "field 'mFirstNameContainer'", TextInputLayoutExt.class);
    target.mLastNameContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_last_name_container, "field 'mLastNameContainer'", TextInputLayoutExt.class);
    target.mEmailContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_email_container, "field 'mEmailContainer'", TextInputLayoutExt.class);
    target.mPhoneNumberContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_phone_number_container, "field 'mPhoneNumberContainer'", TextInputLayoutExt.class);
    target.mDateOfBirthEdit = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_date_of_birth_picker, "field 'mDateOfBirthEdit'", DatePickerView.class);
    target.mDateOfBirthContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_date_of_birth_container, "field 'mDateOfBirthContainer'", TextInputLayoutExt.class);
    target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_gender_spinner, "field 'mGenderSpinner'", CZTextInputLayoutSpinner.class);
    target.mGenderContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_gender_container, "field 'mGenderContainer'", TextInputLayoutExt.class);
    target.mMedTitle = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_med_title, "field 'mMedTitle'", TextView.class);
    target.mMedList = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_med_list, "field 'mMedList'", StaticListView.class);
    // One lookup feeds both the mSelectAllBton field and the click listener below.
    view = Utils.findRequiredView(source, R.id.module_self_service_order_details_med_select_all, "field 'mSelectAllBton' and method 'onSelectAllClicked'");
    target.mSelectAllBton = Utils.castView(view, R.id.module_self_service_order_details_med_select_all, "field 'mSelectAllBton'", TextView.class);
    view7f0a0813 = view;
    // The debouncing listener ignores a click that arrives before clicks are re-enabled after the
    // previous one, so a double tap selects once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSelectAllClicked();
      }
    });
    target.mMedContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_med_container, "field 'mMedContainer'", FrameLayout.class);
    target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_allergies_container, "field 'mAllergiesContainer'", TextInputLayoutExt.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_container, "field 'mContainer'", LinearLayout.class);
    target.mScrollview = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_scrollview, "field 'mScrollview'", ScrollView.class);
    target.mTermsText = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_terms_title, "field 'mTermsText'", SpannableTextView.class);
    target.mTermsConsentCheckbox = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_terms_consent_checkbox, "field 'mTermsConsentCheckbox'", CheckBox.class);
    // The whole terms row is clickable, not only the consent checkbox bound above it.
    view = Utils.findRequiredView(source, R.id.module_self_service_order_details_terms_root, "field 'mTermsRoot' and method 'onTermsRootClicked'");
    target.mTermsRoot = Utils.castView(view, R.id.module_self_service_order_details_terms_root, "field 'mTermsRoot'", LinearLayout.class);
    view7f0a081b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsRootClicked();
      }
    });
    target.mTermsList = Utils.findRequiredViewAsType(source, R.id.module_self_service_order_details_terms_list, "field 'mTermsList'", StaticListView.class);
    target.mPharmacyPartnerBrandingLogo = Utils.findRequiredViewAsType(source, R.id.module_pharmacy_partner_branding_logo, "field 'mPharmacyPartnerBrandingLogo'", ImageView.class);
    // The description names only the method because this view is not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.module_self_service_order_details_allergies, "method 'onAllergiesDoneClicked$CareDroid_flagshipRelease'");
    // The cast on the next line is unchecked, so a view that is not a TextView fails with
    // ClassCastException rather than the descriptive lookup error.
    view7f0a0804 = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id p1 is passed on; the handler's boolean is returned as the consumed
        // flag, so false lets the keyboard's default handling for that action go on.
        return target.onAllergiesDoneClicked$CareDroid_flagshipRelease(p1);
      }
    });
    // Resources come from the source view's context, so the string follows that view's locale and
    // configuration.
    Context context = source.getContext();
    // A String rather than a view, resolved once at bind time.
    target.mRightBtnTxt = context.getResources().getString(R.string.pods_wizard_submit);
  }

  @Override
  public void unbind() {
    SelfServiceOrderFormFragment target = this.target;
    // Throws on a repeated call, so unbind must run exactly once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's view references so the views can be collected while the fragment object
    // lives on.
    target.mTitle = null;
    target.subTitle = null;
    target.mFirstNameContainer = null;
    target.mLastNameContainer = null;
    target.mEmailContainer = null;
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

    // Each listener is detached before its reference is nulled, including the allergies
    // editor-action listener, so no view keeps a listener that captures the fragment.
    view7f0a0813.setOnClickListener(null);
    view7f0a0813 = null;
    view7f0a081b.setOnClickListener(null);
    view7f0a081b = null;
    ((TextView) view7f0a0804).setOnEditorActionListener(null);
    view7f0a0804 = null;
  }
}
