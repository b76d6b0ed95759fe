/*
 * Binds the contact edit screen's views from an inflated layout into ContactController fields and
 * wires four of them to the controller's handler methods, under ButterKnife's Unbinder contract.
 * The constructor looks up each view by resource id under the given root and assigns it straight
 * onto the controller. It fails fast if a required view is missing or has the wrong class. The
 * views that carry listeners are also kept in this object's own fields so unbind can detach those
 * listeners. unbind may run only once after construction: it nulls the controller fields, then
 * clears the listeners and the stored views.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.SectionedFormView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.SpinnerPatch;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Holds the controller and the listener-bearing views from construction until unbind. unbind
 * resets each of these public fields to null.
 */
public class ContactController_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind. unbind treats a null value here as a second call.
     */
    public ContactController target;

    /**
     * The birth date container, kept so unbind can remove its click, long-click and touch
     * listeners, each of which captures target.
     */
    public View birthDatePickerContainerView;

    public View addressLine1View;

    /**
     * The inner birth date field. It carries long-click and touch listeners but, unlike its
     * container, no click listener.
     */
    public View birthDatePickerView;

    /**
     * The more-fields button, kept so unbind can remove its debounced click listener.
     */
    public View moreFieldsView;

    /**
     * The lint check suppressed here flags touch listeners set on views; two are set below.
     */
    @SuppressLint("ClickableViewAccessibility")
    public ContactController_ViewBinding(final ContactController target, View source) {
        this.target = target;

        // Reused for each view that both fills a field and gets a listener. Such a view is looked
        // up once as a plain View and then cast.
        View view;
        // findRequiredViewAsType finds and casts in one step. The quoted text appears only in the
        // exception message if either step fails.
        target.mCalledContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_called_container, "field 'mCalledContainer'", TextInputLayout.class);
        target.mFullNameContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_full_name_container, "field 'mFullNameContainer'", TextInputLayout.class);
        target.mCompanyNameContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_company_name_container, "field 'mCompanyNameContainer'", TextInputLayout.class);
        target.mDescriptionContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_description_container, "field 'mDescriptionContainer'", TextInputLayout.class);
        // Looked up untyped first, so one instance can be cast for the field and also kept in
        // birthDatePickerContainerView for unbind.
        view = Utils.findRequiredView(source, R.id.module_contact_edit_birth_date_picker_container, "field 'mBirthDatePickerContainer', method 'onBirthDateClicked', method 'onBirthDateLongClick', and method 'onBirthDateFieldTouched'");
        // castView throws if the view is not a TextInputLayout, with the field name in the
        // message.
        target.mBirthDatePickerContainer = Utils.castView(view, R.id.module_contact_edit_birth_date_picker_container, "field 'mBirthDatePickerContainer'", TextInputLayout.class);
        birthDatePickerContainerView = view;
        // DebouncingOnClickListener ignores a click that arrives before the main thread re-enables
        // it after the previous one, so a rapid double tap runs onBirthDateClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBirthDateClicked();
            }
        });
        // If onBirthDateLongClick returns true, the long press is consumed and Android does not
        // also deliver a click to onBirthDateClicked for that press.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onBirthDateLongClick();
            }
        });
        // If onBirthDateFieldTouched returns true, the view never handles the event itself, so
        // neither the click nor the long-click listener above fires for that gesture. Returning
        // false lets them run.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onBirthDateFieldTouched(v, event);
            }
        });
        target.mAllergiesContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_allergies_container, "field 'mAllergiesContainer'", TextInputLayout.class);
        target.mConditionsContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_conditions_container, "field 'mConditionsContainer'", TextInputLayout.class);
        target.mBloodTypeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_blood_type_container, "field 'mBloodTypeContainer'", TextInputLayout.class);
        target.mGenderContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_gender_container, "field 'mGenderContainer'", TextInputLayout.class);
        target.mEmailHomeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_home_container, "field 'mEmailHomeContainer'", TextInputLayout.class);
        target.mEmailWorkContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_work_container, "field 'mEmailWorkContainer'", TextInputLayout.class);
        target.mPhoneHomeContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_home_container, "field 'mPhoneHomeContainer'", TextInputLayout.class);
        target.mPhoneWorkContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_work_container, "field 'mPhoneWorkContainer'", TextInputLayout.class);
        target.mPhoneCellContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_cell_container, "field 'mPhoneCellContainer'", TextInputLayout.class);
        target.mFaxContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_fax_caontainer, "field 'mFaxContainer'", TextInputLayout.class);
        target.mFaithReligionContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_faith_religion_container, "field 'mFaithReligionContainer'", TextInputLayout.class);
        target.mSsnContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_ssn_container, "field 'mSsnContainer'", TextInputLayout.class);
        target.mWebsiteContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_website_container, "field 'mWebsiteContainer'", TextInputLayout.class);
        target.mRemarksContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_remarks_container, "field 'mRemarksContainer'", TextInputLayout.class);
        target.mBelovedsRoot = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_beloveds_root, "field 'mBelovedsRoot'", LinearLayout.class);
        // Bound as a plain View with no cast, so any widget type with this id is accepted.
        target.mImportBtn = Utils.findRequiredView(source, R.id.module_contact_edit_import_bton, "field 'mImportBtn'");
        target.mCalledEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_called_edit, "field 'mCalledEdit'", ClearEditText.class);
        target.mFullNameEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_full_name_edit, "field 'mFullNameEdit'", ClearEditText.class);
        target.mCompanyNameEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_company_name_edit, "field 'mCompanyNameEdit'", ClearEditText.class);
        target.mDescriptionEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_description_edit, "field 'mDescriptionEdit'", ClearEditText.class);
        target.mEmailHomeEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_home_edit, "field 'mEmailHomeEdit'", ClearEditText.class);
        target.mEmailWorkEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_work_edit, "field 'mEmailWorkEdit'", ClearEditText.class);
        target.mPhoneHomeEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_home_edit, "field 'mPhoneHomeEdit'", ClearEditText.class);
        target.mPhoneCellEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_cell_edit, "field 'mPhoneCellEdit'", ClearEditText.class);
        target.mPhoneWorkEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_work_edit, "field 'mPhoneWorkEdit'", ClearEditText.class);
        target.mPhoneFaxEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_fax_edit, "field 'mPhoneFaxEdit'", ClearEditText.class);
        target.mWebsiteEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_website_edit, "field 'mWebsiteEdit'", ClearEditText.class);
        target.mRemarksEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_remarks_edit, "field 'mRemarksEdit'", ClearEditText.class);
        target.mAddressContainer = Utils.findRequiredViewAsType(source, R.id.address_info_address_container, "field 'mAddressContainer'", LinearLayout.class);
        // The view must be an AddressEditText, or the cast on the next line throws.
        view = Utils.findRequiredView(source, R.id.address_info_address_line_1, "field 'mAddressInfoAddressLine1' and method 'onAddressFieldFocused'");
        target.mAddressInfoAddressLine1 = Utils.castView(view, R.id.address_info_address_line_1, "field 'mAddressInfoAddressLine1'", AddressEditText.class);
        addressLine1View = view;
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onAddressFieldFocused(hasFocus);
            }
        });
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
        // The inner birth date field shares the container's long-click and touch handlers, so a
        // gesture on either view reaches the same controller methods.
        view = Utils.findRequiredView(source, R.id.module_contact_edit_birth_date_picker, "field 'mBirthDatePicker', method 'onBirthDateLongClick', and method 'onBirthDateFieldTouched'");
        target.mBirthDatePicker = Utils.castView(view, R.id.module_contact_edit_birth_date_picker, "field 'mBirthDatePicker'", ClearEditText.class);
        birthDatePickerView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return target.onBirthDateLongClick();
            }
        });
        // The same rule as the container applies: returning true also suppresses the edit field's
        // own touch handling, such as focus and cursor placement.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return target.onBirthDateFieldTouched(v, event);
            }
        });
        target.mSsnEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_ssn_edit, "field 'mSsnEdit'", ClearEditText.class);
        // Both spinners must be CZTextInputLayoutSpinner instances, or the lookup throws.
        target.mBloodSpinner = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_blood_type_spinner, "field 'mBloodSpinner'", CZTextInputLayoutSpinner.class);
        target.mGenderSpinner = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_gender_spinner, "field 'mGenderSpinner'", CZTextInputLayoutSpinner.class);
        target.mAllergiesEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_allergies_edit, "field 'mAllergiesEdit'", ClearEditText.class);
        target.mConditionsEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_conditions_edit, "field 'mConditionsEdit'", ClearEditText.class);
        target.mFaithReligionEdit = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_faith_religion_edit, "field 'mFaithReligionEdit'", ClearEditText.class);
        target.mBelovedsSelector = Utils.findRequiredViewAsType(source, R.id.view_beloveds_selector, "field 'mBelovedsSelector'", SpinnerPatch.class);
        target.mLockedContainer = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_locked_root, "field 'mLockedContainer'", LinearLayout.class);
        target.mLockedDescription = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_locked_description, "field 'mLockedDescription'", SpannableTextView.class);
        target.mEmailSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_email_section, "field 'mEmailSection'", SectionedFormView.class);
        target.mPhoneSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_phone_section, "field 'mPhoneSection'", SectionedFormView.class);
        // The button is stored as a TextView field, and its click handler is wired below.
        view = Utils.findRequiredView(source, R.id.more_fields, "field 'mMoreFieldsBtn' and method 'onMoreFieldsClicked'");
        target.mMoreFieldsBtn = Utils.castView(view, R.id.more_fields, "field 'mMoreFieldsBtn'", TextView.class);
        moreFieldsView = view;
        // Debounced like the birth date container, so repeated taps before the main thread's next
        // turn run onMoreFieldsClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreFieldsClicked();
            }
        });
        target.mMoreSection = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_more_section, "field 'mMoreSection'", LinearLayout.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_content, "field 'mScrollView'", ScrollView.class);
        target.mMainRoot = Utils.findRequiredViewAsType(source, R.id.module_contact_edit_main_root, "field 'mMainRoot'", RelativeLayout.class);
        // A plain View with no cast, like mImportBtn.
        target.mDummyBottomView = Utils.findRequiredView(source, R.id.module_contact_edit_dummy_bottom, "field 'mDummyBottomView'");
    }

    /**
     * A second call throws, so the owner must call this exactly once per binding.
     */
    @Override
    public void unbind() {
        // Copied to a local so this.target can be cleared before the resets, which makes any later
        // call fail the null check.
        ContactController target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls each bound controller field so the controller no longer references views of the
        // discarded layout. Code that reads these fields after unbind gets null.
        target.mCalledContainer = null;
        target.mFullNameContainer = null;
        target.mCompanyNameContainer = null;
        target.mDescriptionContainer = null;
        target.mBirthDatePickerContainer = null;
        target.mAllergiesContainer = null;
        target.mConditionsContainer = null;
        target.mBloodTypeContainer = null;
        target.mGenderContainer = null;
        target.mEmailHomeContainer = null;
        target.mEmailWorkContainer = null;
        target.mPhoneHomeContainer = null;
        target.mPhoneWorkContainer = null;
        target.mPhoneCellContainer = null;
        target.mFaxContainer = null;
        target.mFaithReligionContainer = null;
        target.mSsnContainer = null;
        target.mWebsiteContainer = null;
        target.mRemarksContainer = null;
        target.mBelovedsRoot = null;
        target.mImportBtn = null;
        target.mCalledEdit = null;
        target.mFullNameEdit = null;
        target.mCompanyNameEdit = null;
        target.mDescriptionEdit = null;
        target.mEmailHomeEdit = null;
        target.mEmailWorkEdit = null;
        target.mPhoneHomeEdit = null;
        target.mPhoneCellEdit = null;
        target.mPhoneWorkEdit = null;
        target.mPhoneFaxEdit = null;
        target.mWebsiteEdit = null;
        target.mRemarksEdit = null;
        target.mAddressContainer = null;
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
        target.mBirthDatePicker = null;
        target.mSsnEdit = null;
        target.mBloodSpinner = null;
        target.mGenderSpinner = null;
        target.mAllergiesEdit = null;
        target.mConditionsEdit = null;
        target.mFaithReligionEdit = null;
        target.mBelovedsSelector = null;
        target.mLockedContainer = null;
        target.mLockedDescription = null;
        target.mEmailSection = null;
        target.mPhoneSection = null;
        target.mMoreFieldsBtn = null;
        target.mMoreSection = null;
        target.mScrollView = null;
        target.mMainRoot = null;
        target.mDummyBottomView = null;

        // Listener removal runs after the field resets. Each anonymous listener captures target,
        // so clearing them drops the views' references back to the controller.
        birthDatePickerContainerView.setOnClickListener(null);
        birthDatePickerContainerView.setOnLongClickListener(null);
        birthDatePickerContainerView.setOnTouchListener(null);
        birthDatePickerContainerView = null;
        // Only the focus listener was set on this view, so only that one is cleared.
        addressLine1View.setOnFocusChangeListener(null);
        addressLine1View = null;
        // The inner field never had a click listener, so only long-click and touch are cleared.
        birthDatePickerView.setOnLongClickListener(null);
        birthDatePickerView.setOnTouchListener(null);
        birthDatePickerView = null;
        // Clears the debounced click listener and drops the last stored view.
        moreFieldsView.setOnClickListener(null);
        moreFieldsView = null;
    }
}
