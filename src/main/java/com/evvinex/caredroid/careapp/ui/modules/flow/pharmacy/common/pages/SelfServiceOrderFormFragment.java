/*
 * Drives a pharmacy order form page that collects a patient's name, phone number, birth date,
 * gender, allergies, medication choice and terms consent, then submits the order through the flow
 * callback. When the person loads, fields are prefilled from the saved order, then the person
 * record, then card data, and each source only fills fields that are still empty. The medication
 * list is filled from the order's orderable medications, and its selection is reapplied each time
 * the page becomes visible. Pressing next runs validation: on success it submits, and on failure
 * it scrolls to the first marked field and reacts to that field's kind. Saving copies every field
 * back into the shared order object.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.LinksController;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.MedicationStaticListAdapter;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseOrderDetailsFragment;
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.DatePickerView;
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.ktx.ViewKt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Abstract base for the form page; subclasses can change the terms title and the list of terms
 * through the two protected hooks, and the "Fields" property reports which checks failed.
 */
abstract public class SelfServiceOrderFormFragment extends BaseOrderDetailsFragment implements AbandonableFlowPage, MedicationStaticListAdapter.MedicationSelectedListener {

    public static final String TAG = "SelfServiceOrderFormFragment";

    @BindView(R.id.module_self_service_order_details_title)
    TextView mTitle;
    @BindView(R.id.module_self_service_order_details_first_name_container)
    TextInputLayoutExt mFirstNameContainer;
    @BindView(R.id.module_self_service_order_details_last_name_container)
    TextInputLayoutExt mLastNameContainer;
    @BindView(R.id.module_self_service_order_details_phone_number_container)
    TextInputLayoutExt mPhoneNumberContainer;
    @BindView(R.id.module_self_service_order_details_date_of_birth_picker)
    DatePickerView mDateOfBirthEdit;
    @BindView(R.id.module_self_service_order_details_date_of_birth_container)
    TextInputLayoutExt mDateOfBirthContainer;
    @BindView(R.id.module_self_service_order_details_gender_spinner)
    CZTextInputLayoutSpinner mGenderSpinner;
    @BindView(R.id.module_self_service_order_details_gender_container)
    TextInputLayoutExt mGenderContainer;
    @BindView(R.id.module_self_service_order_details_med_title)
    TextView mMedTitle;
    @BindView(R.id.module_self_service_order_details_med_list)
    StaticListView mMedList;
    @BindView(R.id.module_self_service_order_details_med_select_all)
    TextView mSelectAllBton;
    @BindView(R.id.module_self_service_order_details_med_container)
    FrameLayout mMedContainer;
    @BindView(R.id.module_self_service_order_details_allergies_container)
    TextInputLayoutExt mAllergiesContainer;
    @BindView(R.id.module_self_service_order_details_container)
    LinearLayout mContainer;
    @BindView(R.id.module_self_service_order_details_scrollview)
    ScrollView mScrollview;
    @BindView(R.id.module_self_service_order_details_terms_title)
    protected SpannableTextView mTermsText;
    @BindView(R.id.module_self_service_order_details_terms_consent_checkbox)
    protected CheckBox mTermsConsentCheckbox;
    @BindView(R.id.module_self_service_order_details_terms_root)
    protected LinearLayout mTermsRoot;
    @BindView(R.id.module_self_service_order_details_terms_list)
    StaticListView mTermsList;
    @BindView(R.id.module_pharmacy_partner_branding_logo)
    protected ImageView mPharmacyPartnerBrandingLogo;

    @BindString(R.string.pods_wizard_submit)
    String mRightBtnTxt;

    /**
     * Created in setupMedOrderList during onViewCreated; every selection read and write on this
     * page goes through it.
     */
    private MedicationStaticListAdapter mMedAdapter;
    private TermsAdapter mTermsAdapter;

    /**
     * Both adapters are built before the base class setup runs, so anything that setup triggers
     * already finds mMedAdapter and mTermsAdapter set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedStateBundle) {
        setupTerms();
        setupMedOrderList();

        super.onViewCreated(view, savedStateBundle);
    }

    @Override
    public ImageView getPharmacyPartnerBrandingView() {
        return mPharmacyPartnerBrandingLogo;
    }

    private boolean ensureMedicationAvailableForOrder() {
        return !mMedAdapter.getSelectedMedications().isEmpty();
    }

    /**
     * Each check runs even after an earlier one fails, so every bad field shows its error at once;
     * markFirstInvalidField is called in form order, top to bottom.
     */
    private boolean validateFields() {

        boolean isValid = true;

        List<String> missingFields = new ArrayList<>();
        // Extra analytics data; "Phone number length" is added only when the phone check fails.
        Map<String, Object> properties = new HashMap<>();

        if (!mFirstNameContainer.ensureNotEmptyWithHintAsError()) {
            isValid = false;
            missingFields.add("First name");
            markFirstInvalidField(mFirstNameContainer.getEditText());
        }

        if (!mLastNameContainer.ensureNotEmptyWithHintAsError()) {
            isValid = false;
            missingFields.add("Last name");
            markFirstInvalidField(mLastNameContainer.getEditText());
        }

        if (!mPhoneNumberContainer.ensureValidPhoneNumber(R.string.module_self_service_validation_phone_number)) {
            isValid = false;
            missingFields.add("Phone number");
            properties.put("Phone number length", mPhoneNumberContainer.getLength());
            markFirstInvalidField(mPhoneNumberContainer.getEditText());
        }

        if (!mDateOfBirthContainer.ensureNotEmptyWithHintAsError()) {
            isValid = false;
            missingFields.add("Birth date");
            markFirstInvalidField(mDateOfBirthEdit);
        }

        if (!mGenderContainer.ensureNotEmptyWithHintAsError()) {
            isValid = false;
            missingFields.add("Gender");
            markFirstInvalidField(mGenderContainer);
        }

        boolean isMedicationAvailable = ensureMedicationAvailableForOrder();
        if (!isMedicationAvailable) {
            // A missing medication selection is not reported in the tracked fields
            markFirstInvalidField(mMedList);
        }

        // The consent check applies only while the checkbox is shown; a hidden checkbox never
        // blocks submission.
        if (mTermsConsentCheckbox.getVisibility() == View.VISIBLE && !mTermsConsentCheckbox.isChecked()) {
            isValid = false;
            missingFields.add("TOS");
            markFirstInvalidField(mTermsConsentCheckbox);
        }

        // Example: with first name and consent missing, this sends Fields as ["First name","TOS"]
        // under the "Patient info" page name; nothing is tracked if only the medication selection
        // is missing.
        if (!missingFields.isEmpty()) {
            properties.put("Fields", new JSONArray(missingFields));
            mOrderFlowCallback.trackOfferInteraction(getAnalyticsPageName(), "Form invalid", properties);
        }

        // The medication result is kept apart from isValid, so it is combined here.
        return isValid && isMedicationAvailable;
    }

    /**
     * Returning true consumes the keyboard's Done action and starts submission; any other action
     * returns false so the field handles it as usual.
     */
    @OnEditorAction(R.id.module_self_service_order_details_allergies)
    boolean onAllergiesDoneClicked(int actionId) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onNextPageAsked();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the base page config, then sets lockRight and uses the submit string as the next
     * button label.
     */
    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        return super.getFlowPageUiConfig().toBuilder()
                .lockRight(true)
                .nextButtonText(mRightBtnTxt)
                .build();
    }

    @Override
    public void onNextPageAsked() {
        // The submit event is tracked before the order is handed to the callback; on failure the
        // page scrolls to the bad field and the flow is told the submit had errors.
        if (validateFields()) {
            trackSubmitAction();
            mOrderFlowCallback.submitOrder();
        } else {
            focusOnInvalidFieldIfPresent(mScrollview);
            mOrderFlowCallback.markSubmittedWithError();
        }
    }

    @Override
    public void onSaveOrderAsked(Order order) {
        // The base class saves first, so these assignments win over any value it wrote for the
        // same fields.
        super.onSaveOrderAsked(order);
        order.mFirstName = mFirstNameContainer.getText();
        order.mLastName = mLastNameContainer.getText();
        order.mDeliveryPhoneNumber = mPhoneNumberContainer.getText();
        order.mBirthdate = mDateOfBirthEdit.getDateStr();
        order.mGender = mGenderSpinner.getSelectedDataItem();
        order.mAllergies = mAllergiesContainer.getText();
        order.mMedicationList = mMedAdapter.getSelectedMedications();
    }

    /**
     * Appends the eight standard terms in order to the list passed in; subclasses override this to
     * supply their own terms.
     */
    protected void applyTermsAndConditions(List<String> terms) {
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_1));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_2));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_3));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_4));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_5));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_6));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_7));
        terms.add(getString(R.string.module_pharmacy_flow_patient_info_terms_8));
    }

    protected void setupTermsTitle() {
        mTermsText.setText(R.string.module_pharmacy_flow_patient_info_terms);
    }

    private void setupTerms() {
        setupTermsTitle();

        final String termsStr = getString(R.string.module_pharmacy_flow_patient_info_terms_clickable_part);
        // Only the part of the title equal to termsStr becomes clickable, drawn in the theme's
        // primary color.
        mTermsText.clickify(CareDroidTheme.getInstance().getPrimaryColor(), true, new SpannableTextView.ClickifyListener() {
            @Override
            public void onClick(View widget, int startOffset, String clickedText) {
                // A click on any other span is ignored; a click on the terms part opens the
                // pharmacy terms URL in a web view bottom sheet for this person.
                if (TextUtils.equals(clickedText, termsStr)) {
                    Uri url = Uri.parse(LinksController.getInstance().mPharmacyTermsOfService);

                    mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                            .withParcelableArgument(WebViewFragment.KEY_URL, url)
                            .forPerson(getUri())
                            .on("web_view")
                            .build());
                }
            }
        }, termsStr);

        // The list starts empty, so the terms shown are exactly what applyTermsAndConditions adds.
        List<String> terms = new ArrayList<>();
        applyTermsAndConditions(terms);

        mTermsAdapter = new TermsAdapter(getActivity());
        mTermsAdapter.setData(terms);
        mTermsList.setAdapter(mTermsAdapter);
    }

    private void setupMedOrderList() {
        mMedAdapter = new MedicationStaticListAdapter(getContext(), this);
        mMedList.setAdapter(mMedAdapter);
        mMedList.setForceLayoutOnDatasetChange(true);
    }

    /**
     * The order is applied first, then the person, then card data; since fields are only filled
     * while empty, earlier sources win. Example: if the order has no first name, the person has
     * "Ann" and the card has "Anna", the field ends up as "Ann".
     */
    @Override
    public void onSegmentPeopleLoaded(Person person) {
        super.onSegmentPeopleLoaded(person);

        refreshView(mOrderFlowCallback.getOrder());
        refreshView(person);
        refreshView(mPostProcessor.mCardData);
        refreshMedicationsView(mOrderFlowCallback.getOrder());
    }

    /**
     * Does nothing while the view is gone or when the order has no orderable medications, leaving
     * the previous list and selection in place.
     */
    private void refreshMedicationsView(Order order) {
        List<Medication> meds = order.getAllOrderableMedications();

        if (ensureView() && ListProcessor.hasItems(meds)) {
            mMedAdapter.setData(meds);

            // When the flow reports no serviceable medications, everything is selected by default.
            boolean selectAllMeds = !mOrderFlowCallback.getOrderFlowParameters().getHasServiceableMeds();

            // Selection precedence: a default medication from the post processor, then select all,
            // then the selection already saved on the order.
            if (mPostProcessor != null && mPostProcessor.mDefaultMedication != null) {
                Medication defaultMedication = mPostProcessor.mDefaultMedication;
                mMedAdapter.setSelectedMedications(Collections.singletonList(defaultMedication));
            } else if (selectAllMeds) {
                mMedAdapter.selectAllMedications();
            } else {
                mMedAdapter.setSelectedMedications(order.mMedicationList);
            }

            // Keeps the toggle label in step with the new selection.
            refreshSelectAllText();
        }
    }

    @OnClick(R.id.module_self_service_order_details_med_select_all)
    public void onSelectAllClicked() {
        // Acts as a toggle: a full selection is cleared, and any partial or empty selection
        // becomes a full one.
        if (mMedAdapter.isAllMedicationSelected()) {
            mMedAdapter.unselectAllMedications();
        } else {
            mMedAdapter.selectAllMedications();
        }
        refreshSelectAllText();
    }

    /**
     * Tapping anywhere on the terms row flips the consent checkbox, not only the box itself.
     */
    @OnClick(R.id.module_self_service_order_details_terms_root)
    public void onTermsRootClicked() {
        mTermsConsentCheckbox.toggle();
    }

    protected void refreshView(Order order) {
        if (ensureView() && order != null) {
            setFieldIfEmpty(mFirstNameContainer, order.mFirstName);
            setFieldIfEmpty(mLastNameContainer, order.mLastName);
            setFieldIfEmpty(mPhoneNumberContainer, order.mDeliveryPhoneNumber);
            setFieldIfEmpty(mAllergiesContainer, order.mAllergies);
            setGender(order.mGender);
            setDateOfBirth(order.mBirthdate);
        }
    }

    /**
     * Uses the preferred phone number from the contact and the allergies, birth date and gender
     * from the dossier.
     */
    protected void refreshView(Person person) {
        if (ensureView() && person != null) {
            setFieldIfEmpty(mFirstNameContainer, person.getContact().getFirstName());
            setFieldIfEmpty(mLastNameContainer, person.getContact().getLastName());
            setFieldIfEmpty(mPhoneNumberContainer, person.getContact().getPreferredPhoneNumber());
            setFieldIfEmpty(mAllergiesContainer, person.getDossier().getAllergies());
            setDateOfBirth(person.getDossier().getBirthDateStr());
            setGender(person.getDossier().getGender());
        }
    }

    /**
     * Card data carries no phone number or allergies, so only names, birth date and gender are
     * filled from it.
     */
    @Override
    public void refreshView(CardData card) {
        if (ensureView() && card != null) {
            setFieldIfEmpty(mFirstNameContainer, card.getFirstName());
            setFieldIfEmpty(mLastNameContainer, card.getLastName());
            setDateOfBirth(card.getDateOfBirth());
            setGender(card.getGenderIdentifier());
        }
    }

    /**
     * Runs on each visit, so the medication selection is rebuilt from the order and defaults every
     * time the page is shown.
     */
    @Override
    public void onPageVisible() {
        super.onPageVisible();
        if (ensureView() && mOrderFlowCallback.getOrder() != null) {
            refreshMedicationsView(mOrderFlowCallback.getOrder());
        }
    }

    /**
     * Never overwrites text already in the field, and skips null or empty values.
     */
    private void setFieldIfEmpty(TextInputLayoutExt layout, String value) {
        if (layout.isEmpty() && !TextUtils.isEmpty(value)) {
            layout.getEditText().setText(value);
        }
    }

    /**
     * An empty string is skipped; anything else is parsed as a server date before the picker is
     * filled.
     */
    private void setDateOfBirth(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            setDateOfBirth(DateUtils.parseServerDateToDateTime(dateString).toDate());
        }
    }

    /**
     * The picker is set only while it has no date, and it takes the date as epoch milliseconds.
     */
    private void setDateOfBirth(Date date) {
        if (TextUtils.isEmpty(mDateOfBirthEdit.getDateStr()) && date != null) {
            mDateOfBirthEdit.setDate(date.getTime());
        }
    }

    /**
     * Only "m" and "f" map to a label. Any other code leaves the spinner unchanged, and a spinner
     * that already holds a selection is not changed.
     */
    private void setGender(String gender) {
        if (!TextUtils.isEmpty(gender)) {
            String value = null;
            if (TextUtils.equals(gender, "m")) {
                value = getString(R.string.gender_male);
            } else if (TextUtils.equals(gender, "f")) {
                value = getString(R.string.gender_female);
            }

            if (value != null && TextUtils.isEmpty(mGenderSpinner.getSelectedDataItem())) {
                mGenderSpinner.setSelection(value);
            }
        }
    }

    /**
     * With a null view, the keyboard is hidden from whichever view currently holds focus.
     */
    private void hideKeyboard(View view) {
        boolean hasView = view != null;
        if (!hasView) {
            view = getActivity().getCurrentFocus();
        }
        ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), view, false);
    }

    /**
     * Uses the field recorded by markFirstInvalidField during validation; if nothing was recorded
     * it returns without scrolling.
     */
    private void focusOnInvalidFieldIfPresent(ScrollView scrollView) {
        final View invalidField = getInvalidField();
        if (invalidField == null) {
            return;
        }

        // Scrolls so the top edge of the invalid field is visible.
        scrollView.smoothScrollTo(0, getInvalidField().getTop());

        // The date picker is opened by a simulated click after the keyboard is hidden, instead of
        // getting text focus.
        if (invalidField == mDateOfBirthEdit) {
            hideKeyboard(invalidField);
            mDateOfBirthEdit.callOnClick();
        } else if (invalidField == mGenderSpinner) {
            hideKeyboard(invalidField);
            mGenderContainer.callOnClick();
        } else if (invalidField == mMedList) {
            CareDroidToast.showText(getActivity(), R.string.module_pharmacy_flow_patient_info_medications_error, CareDroidToast.Style.INFO);
        } else if (invalidField == mTermsConsentCheckbox) {
            hideKeyboard(invalidField);
            CareDroidToast.showText(getContext(), R.string.module_pharmacy_partner_order_form_accepts_terms_error, CareDroidToast.Style.INFO);
            ViewKt.simulateTouch(mTermsRoot);
            ViewKt.simulateTouch(mTermsConsentCheckbox);
        } else {
            invalidField.requestFocus();
            hideKeyboard(invalidField);
        }
        // Clears the recorded field so the next validation pass starts with nothing marked.
        clearInvalidField();
    }

    @Override
    public void onMedicationSelectionChanged(boolean isSelected, Medication medication) {
        refreshSelectAllText();
    }

    /**
     * Shows "unselect all" only when every medication is selected, and "select all" otherwise.
     */
    private void refreshSelectAllText() {
        mSelectAllBton.setText(mMedAdapter.isAllMedicationSelected() ? R.string.module_pharmacy_flow_patient_info_unselect_all : R.string.module_pharmacy_flow_patient_info_select_all);
    }

    @Override
    public String getAbandonedPageValue() {
        return "page-delivery-information";
    }

    @Override
    public String getAnalyticsPageName() {
        return "Patient info";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_self_service_order_form;
    }
}
