package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v1;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnEditorAction;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent;
import com.evvinex.caredroid.careapp.events.ui.ScannerResult;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.BaseOnboardingFlowPageFragment;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner;
import com.evvinex.caredroid.careapp.ui.view.FloatingHintDatePickerView;
import com.evvinex.caredroid.careapp.ui.view.PhoneNumberEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputAutocompleteEditText;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class OnboardingFlowProfileFragment extends BaseOnboardingFlowPageFragment {

    /**
     * Tag built from the class's canonical name.
     */
    public static final String TAG = OnboardingFlowProfileFragment.class.getCanonicalName();


    @BindView(R.id.module_onboarding_flow_profile_scrollview)
    ScrollView mScrollView;

    @BindView(R.id.module_onboarding_flow_profile_title)
    TextView mTitle;

    @BindView(R.id.address_info_address_line_1)
    AddressEditText mAddressInfoAddressLine1;

    @BindView(R.id.address_info_address_line_1_container)
    TextInputLayoutExt mAddressInfoAddressLine1Container;

    @BindView(R.id.address_info_address_line_2)
    TextInputEditText mAddressInfoAddressLine2;

    @BindView(R.id.address_info_address_line_2_container)
    TextInputLayoutExt mAddressInfoAddressLine2Container;

    @BindView(R.id.address_info_city)
    TextInputEditText mAddressInfoCity;

    @BindView(R.id.address_info_city_container)
    TextInputLayoutExt mAddressInfoCityContainer;

    @BindView(R.id.address_info_state)
    AutoCompleteTextView mAddressInfoState;

    @BindView(R.id.address_info_state_container)
    TextInputLayoutExt mAddressInfoStateContainer;

    @BindView(R.id.address_info_zipcode)
    TextInputEditText mAddressInfoZipcode;

    @BindView(R.id.address_info_zipcode_container)
    TextInputLayoutExt mAddressInfoZipcodeContainer;

    @BindView(R.id.address_info_address_secondary_root)
    LinearLayout mAddressInfoSecondaryRoot;


    @BindView(R.id.module_onboarding_flow_profile_first_name_container)
    TextInputLayoutExt mFirstNameContainer;

    @BindView(R.id.module_onboarding_flow_profile_first_name)
    TextInputEditText mFirstName;

    @BindView(R.id.module_onboarding_flow_profile_last_name_container)
    TextInputLayoutExt mLastNameContainer;

    @BindView(R.id.module_onboarding_flow_profile_last_name)
    TextInputEditText mLastName;

    @BindView(R.id.module_onboarding_flow_profile_phone_number_container)
    TextInputLayoutExt mPhoneNumberContainer;

    @BindView(R.id.module_onboarding_flow_profile_phone_number)
    PhoneNumberEditText mPhoneNumber;

    @BindView(R.id.module_onboarding_flow_profile_allergies_container)
    TextInputLayoutExt mAllergiesContainer;

    @BindView(R.id.module_onboarding_flow_profile_allergies_edit)
    TextInputAutocompleteEditText mAllergies;

    @BindView(R.id.module_onboarding_flow_profile_conditions_container)
    TextInputLayoutExt mConditionsContainer;

    @BindView(R.id.module_onboarding_flow_profile_conditions_edit)
    TextInputAutocompleteEditText mConditions;

    @BindView(R.id.module_onboarding_flow_profile_gender_container)
    TextInputLayoutExt mGenderContainer;

    @BindView(R.id.module_onboarding_flow_profile_gender_spinner)
    CZTextInputLayoutSpinner mGenderSpinner;

    @BindView(R.id.module_onboarding_flow_profile_date_of_birth_container)
    TextInputLayoutExt mDateOfBirthContainer;

    @BindView(R.id.module_onboarding_flow_profile_date_of_birth_picker)
    FloatingHintDatePickerView mDateOfBirthEdit;


    /**
     * Last card data from a card scan. It is kept so that every later updateFields call, including
     * the one in a recreated view, fills empty inputs from it again.
     */
    private CardData mCardData;

    /**
     * True while the secondary address fields are shown. It is set by animateAddressFields,
     * populateAddressFields and updateFields, and the address watcher reads it so the slide-in
     * runs only once.
     */
    private boolean mAddressExpanded;

    /**
     * A single platform formatting watcher, attached to the phone field in onCreateView and
     * removed by the same reference in onDestroyView.
     */
    private PhoneNumberFormattingTextWatcher mPhoneNumberTextWatcher = new PhoneNumberFormattingTextWatcher();


    /////////////////////////////////////////////////////////////////////////////////////
    // Constructor and setup
    /////////////////////////////////////////////////////////////////////////////////////

    public static OnboardingFlowProfileFragment newInstance(Uri firstPageUri) {
        final OnboardingFlowProfileFragment fragment = new OnboardingFlowProfileFragment();
        // Further setup with firstPageUri is left to the base class's setupInstance, and the
        // instance it returns is handed back.
        return setupInstance(fragment, firstPageUri);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_onboarding_flow_profile;
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Starts from the base page config and changes only lockRight; every other setting stays
        // as the base class builds it.
        return super.getFlowPageUiConfig().toBuilder()
                .lockRight(true)
                    .build();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // View lifecycle and binding
    /////////////////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields are read right after this call, so they must be available by the
        // time super returns.
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        // When onboarding someone else, the callback's first name is formatted into the
        // someone-else title; otherwise the layout's own title stays.
        if (mOnboardingFlowCallback.isSomeoneElse()) {
            final String title = getString(R.string.module_onboarding_flow_profile_title_someone_else, mOnboardingFlowCallback.getFirstName());
            mTitle.setText(title);
        }

        // Both watchers are added here and removed in onDestroyView, so each view instance carries
        // exactly one of each.
        mAddressInfoAddressLine1.addTextChangedListener(mAddressTextWatcher);
        mPhoneNumber.addTextChangedListener(mPhoneNumberTextWatcher);

        updateFields();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Removes the same watcher instances that onCreateView added, before the base class tears
        // the view down.
        mAddressInfoAddressLine1.removeTextChangedListener(mAddressTextWatcher);
        mPhoneNumber.removeTextChangedListener(mPhoneNumberTextWatcher);
        super.onDestroyView();
    }

    /////////////////////////////////////////////////////////////////////////////////////
    // Methods
    /////////////////////////////////////////////////////////////////////////////////////

    /**
     * Handle editor actions such as submitting the form by clicking the "done" action on the
     * keyboard.
     *
     * @param actionId The unique action ID found within {@link EditorInfo}.
     * @return <code>true</code> if the action was consumed (meaning this is the end of the chain)
     * or <code>false</code> if should continue down the chain of other calling methods.
     */
    @OnEditorAction({R.id.module_onboarding_flow_profile_phone_number})
    boolean onDoneAction(int actionId) {
        boolean handled = false;
        // Only IME_ACTION_DONE is consumed and sent to onNextPageAsked. Any other action returns
        // false, so the editor's default handling still runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                onNextPageAsked();
                handled = true;
                break;
        }

        return handled;
    }

    @Override
    public String getAnalyticsPageName() {
        // Fixed page name reported for analytics.
        return "Information";
    }

    @Override
    public void onNextPageAsked() {
        // Prepare analytics
        final Map<String, Object> analytics = new HashMap<>();
        final List<String> filledInFields = new ArrayList<>();
        if (!mFirstNameContainer.isEmpty()) filledInFields.add("first name");
        if (!mLastNameContainer.isEmpty()) filledInFields.add("last name");
        if (!mDateOfBirthContainer.isEmpty()) filledInFields.add("DOB");
        if (!mGenderContainer.isEmpty()) filledInFields.add("gender");
        if (!mAllergiesContainer.isEmpty()) filledInFields.add("allergies");
        if (!mConditionsContainer.isEmpty()) filledInFields.add("conditions");
        if (!mAddressInfoAddressLine1Container.isEmpty()) filledInFields.add("address");
        if (!mAddressInfoCityContainer.isEmpty()) filledInFields.add("city");
        if (!mAddressInfoStateContainer.isEmpty()) filledInFields.add("state");
        if (!mAddressInfoZipcodeContainer.isEmpty()) filledInFields.add("zip code");
        if (!mPhoneNumberContainer.isEmpty()) filledInFields.add("phone number");

        // The labels go in a JSONArray under the "Fields" key and are sent with the "Confirm"
        // action before navigation is requested.
        analytics.put("Fields", new JSONArray(filledInFields));
        trackOnboardingActionEvent("Confirm", analytics);

        // Ask for next page
        mFlowInteractionCallback.nextPage();
    }

    @Override
    public void onSaveAsked(Contact contact, Dossier dossier, Settings settings) {
        // The base class's save runs first, and the values below are applied after it.
        super.onSaveAsked(contact, dossier, settings);

        // Inputs are copied as trimmed text, so an empty input writes empty text over the old
        // value. Birth date and gender are the exception: they are written only when filled, so
        // blank ones keep what the dossier already held.
        contact.setFullName(mFirstNameContainer.getTrimmedText(), mLastNameContainer.getTrimmedText());
        if (!mDateOfBirthContainer.isEmpty()) dossier.setBirthDate(mDateOfBirthEdit.getDateStr());
        if (!mGenderContainer.isEmpty()) dossier.setGender(mGenderSpinner.getSelectedDataItem());
        dossier.setAllergies(mAllergiesContainer.getTrimmedText());
        dossier.setConditions(mConditionsContainer.getTrimmedText());
        contact.setStreetAddress1(mAddressInfoAddressLine1.getTrimmedText());
        contact.setStreetAddress2(mAddressInfoAddressLine2Container.getTrimmedText());
        contact.setState(mAddressInfoStateContainer.getTrimmedText());
        contact.setCity(mAddressInfoCityContainer.getTrimmedText());
        contact.setPostalCode(mAddressInfoZipcodeContainer.getTrimmedText());
        contact.setPhoneNumberHome(mPhoneNumberContainer.getTrimmedText());
    }


    ////////////////////////////////////////////////////////////////////////
    // Address
    ////////////////////////////////////////////////////////////////////////

    private boolean isOneAddressFieldPresent() {
        return !mAddressInfoAddressLine1Container.isEmpty()
                || !mAddressInfoAddressLine2Container.isEmpty()
                || !mAddressInfoCityContainer.isEmpty()
                || !mAddressInfoStateContainer.isEmpty()
                || !mAddressInfoZipcodeContainer.isEmpty();
    }

    public void animateAddressFields() {
        // The guard makes the slide-and-fade run once per expansion. The animator receives the
        // secondary root's current height and the scroll view.
        if (!mAddressExpanded) {
            ViewUtils.EditorAnimator.getInstance().slideAndFadeIn(mAddressInfoSecondaryRoot, mAddressInfoSecondaryRoot.getHeight(), mScrollView);
            mAddressExpanded = true;
            mAddressInfoAddressLine1Container.applySecondaryHint();
        }
    }

    /**
     * Text watcher used to slide fade the secondary fields for adress if the user enter something
     * on the first field
     */
    private SimpleTextWatcher mAddressTextWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            final boolean isOneFieldFilled = isOneAddressFieldPresent();

            if (!mAddressExpanded && isOneFieldFilled) {
                OnboardingFlowProfileFragment.this.animateAddressFields();
            }
        }
    };

    /**
     * Method called when the details of a selected address are retrieved
     *
     * @param event The event containing the place details
     */
    @Subscribe
    public void onAddressDetailsRetrieved(PlaceDetailsEvent event) {
        // Events without a result are ignored; otherwise the place details go to
        // populateAddressFields, which also returns on a null suggestion.
        if (event.mResult != null) {
            populateAddressFields(event.mResult.getResult());
        }
    }

    public void populateAddressFields(@Nullable InfoSuggestion suggestion) {
        // Returns early when there is no suggestion or the view is gone.
        if (suggestion == null) return;
        if (!ensureView()) return;

        mAddressInfoAddressLine1Container.clearFocus();
        ViewUtils.changeKeyboardVisibilityFromWindow(getContext(), mAddressInfoAddressLine1Container.getEditText(), false);

        final AddressComponentList addressComponent = suggestion.getAddressComponents();

        // Clear address fields and disable dropdown addresses
        mAddressInfoAddressLine1Container.clear();
        mAddressInfoAddressLine2Container.clear();
        mAddressInfoCityContainer.clear();
        mAddressInfoStateContainer.clear();
        mAddressInfoZipcodeContainer.clear();
        mAddressInfoAddressLine1.toggleSuggestionsAllowed(false);

        // Fill out suggestions
        updateTextField(mAddressInfoAddressLine1Container, addressComponent.getAddressLine1());
        // The state field receives the abbreviated form from the address components.
        updateTextField(mAddressInfoCityContainer, addressComponent.getCity());
        updateTextField(mAddressInfoStateContainer, addressComponent.getStateAbbreviated());
        updateTextField(mAddressInfoZipcodeContainer, addressComponent.getPostalCode());

        // Animate secondary fields if address is set
        if (isOneAddressFieldPresent()) {
            // Shows the secondary fields directly, with no animation, when the new address put
            // text in any field.
            mAddressInfoSecondaryRoot.setVisibility(View.VISIBLE);
            mAddressInfoAddressLine1Container.applySecondaryHint();
            mAddressExpanded = true;
        }


        // Enable suggestions again after keyboard is hidden
        mAddressInfoAddressLine1.toggleSuggestionsAllowed(true);

        // After fields are filled and address suggestions is reallowed, make sure to hide dropDown
        // by posting on the event queue to close the dropdown
        final Handler handler = new Handler();
        // A Handler built with the no-argument constructor posts to the current thread's looper,
        // so the dismissal runs after the work already queued. The view may be gone by then, which
        // is why ensureView is checked again inside.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (OnboardingFlowProfileFragment.this.ensureView()) {
                    ((AddressEditText) OnboardingFlowProfileFragment.this.mAddressInfoAddressLine1Container.getEditText()).dismissDropDown();
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////
    // Card event
    ////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onScannerInfoReceived(ScannerEvent scannerEvent) {
        // Scanner events that arrive while there is no view are dropped.
        if (!ensureView()) return;

        // Only the first scanner result is considered, and only when it is a card scan carrying
        // card data; any other event leaves the form unchanged.
        if (scannerEvent != null && !scannerEvent.mScannerResults.isEmpty()) {
            final ScannerResult result = scannerEvent.mScannerResults.get(0);
            if (result.mType == ScannerType.CARD_SCAN && result.mCardData != null) {
                mCardData = result.mCardData;
                // Because updateFields fills only empty inputs, scanned values never replace text
                // already present, although the gender selection can still change.
                updateFields();
            }
        }
    }


    /**
     * Prefills in passes through updateTextField, so the first non-empty source wins: contact,
     * then dossier, then card data. For example, contact first name "Ann" with card first name
     * "Bob" leaves "Ann". Gender is the exception, because setGender switches whenever the id
     * differs from the current selection, so a card's gender replaces the dossier's.
     */
    private void updateFields() {
        final Contact contact = mOnboardingFlowCallback.getContact();
        final Dossier dossier = mOnboardingFlowCallback.getDossier();

        if (contact != null) {
            updateTextField(mFirstNameContainer, contact.getFirstName());
            updateTextField(mLastNameContainer, contact.getLastName());

            updateTextField(mPhoneNumberContainer, contact.getPreferredPhoneNumber());
            updateTextField(mAddressInfoAddressLine1Container, contact.getStreetAddress1());
            updateTextField(mAddressInfoAddressLine2Container, contact.getStreetAddress2());
            updateTextField(mAddressInfoCityContainer, contact.getCity());
            updateTextField(mAddressInfoStateContainer, contact.getState());
            updateTextField(mAddressInfoZipcodeContainer, contact.getPostalCode());
        }
        if (dossier != null) {
            updateTextField(mAllergiesContainer, dossier.getAllergies());
            updateTextField(mConditionsContainer, dossier.getConditions());
            setGender(dossier.getGender());
            setDateOfBirth(dossier.getBirthDateStr());
        }



        if (mCardData != null) {
            updateTextField(mFirstNameContainer, mCardData.getFirstName());
            updateTextField(mLastNameContainer, mCardData.getLastName());
            updateTextField(mAddressInfoAddressLine1Container, mCardData.mAddressStreet);
            updateTextField(mAddressInfoAddressLine2Container, mCardData.mAddressStreet2);
            updateTextField(mAddressInfoCityContainer, mCardData.mAddressCity);
            updateTextField(mAddressInfoStateContainer, mCardData.mAddressJurisdictionCode);
            updateTextField(mAddressInfoZipcodeContainer, mCardData.getTrimmedZipcode());

            setGender(mCardData.getGenderIdentifier());
            setDateOfBirth(mCardData.getDateOfBirth());

        }

        // The callback's first name is used only when no earlier source filled the field.
        if (mFirstNameContainer.isEmpty()) {
            mFirstName.setText(mOnboardingFlowCallback.getFirstName());
        }

        // Recomputes the expanded state from the field contents and shows or hides the secondary
        // fields without animation. Unlike the watcher, this can hide them again when every
        // address field is empty.
        mAddressExpanded = isOneAddressFieldPresent();
        if (mAddressExpanded) {
            mAddressInfoSecondaryRoot.setVisibility(View.VISIBLE);
            mAddressInfoAddressLine1Container.applySecondaryHint();

        } else {
            mAddressInfoSecondaryRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Writes existingText only into an empty input, so text already present, whether typed or
     * prefilled, is never replaced.
     */
    private void updateTextField(final TextInputLayoutExt textInput, final String existingText) {
        if (textInput.isEmpty()) {
            textInput.setText(existingText);
        }
    }


    private void setGender(final String newGenderId) {
        // Empty ids are ignored, and only "m" and "f" map to display names; any other id leaves
        // the spinner as it is. The selection changes only when the id differs from the spinner's
        // selected data item. For example, "f" while "m" is selected switches to the female name.
        if (!TextUtils.isEmpty(newGenderId)) {
            String newGenderName = null;

            if (TextUtils.equals(newGenderId, "m")) {
                newGenderName = getString(R.string.gender_male);
            } else if (TextUtils.equals(newGenderId, "f")) {
                newGenderName = getString(R.string.gender_female);
            }

            if (newGenderName != null && !TextUtils.equals(newGenderId, mGenderSpinner.getSelectedDataItem())) {
                mGenderSpinner.setSelection(newGenderName);
            }
        }
    }

    private void setDateOfBirth(final String newBirthDateStr) {
        // Sets the picker from the string only when the birth date input is empty and the string
        // is non-empty.
        if (mDateOfBirthContainer.isEmpty() && !TextUtils.isEmpty(newBirthDateStr)) {
            mDateOfBirthEdit.setDate(newBirthDateStr);
        }
    }

    private void setDateOfBirth(final Date dob) {
        // Same guards as the string overload, but the picker receives the date as epoch
        // milliseconds from getTime.
        if (mDateOfBirthContainer.isEmpty() && dob != null) {
            mDateOfBirthEdit.setDate(dob.getTime());
        }
    }
}
