/*
 * Drives a delivery-address form page in a pharmacy flow through four view states: editing, a USPS
 * suggestion to accept or decline, a verified and locked address, and a failed verification. When
 * Next is asked in the editing state, a complete address built from the trimmed field values goes
 * to validateAddressWithUsps. The callbacks refreshUspsView, onAddressVerified and
 * onUspsAddressValidationFailed then move the page into the matching state. updateViewState
 * records mViewState, toggles which views show and whether the fields are editable, and refreshes
 * the flow's navigation config. Autocomplete place details fill the fields, and the view state,
 * USPS candidate, verified flag and picked suggestion are saved to and restored from a Bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent;
import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.google.AddressComponentList;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.ui.common.adapter.StateAdapter;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage;
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseDeliveryAddressFragment;
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher;
import com.evvinex.caredroid.careapp.ui.view.AddressEditText;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SelfServiceDeliveryAddressFragment extends BaseDeliveryAddressFragment implements AbandonableFlowPage
{
    public static final String TAG = "SelfServiceDeliveryAddressFragment";
    /**
     * These keys are written in onSaveInstanceState and read in restoreState, so each pair must
     * keep the same key.
     */
    public static final String KEY_VIEW_STATE = Authorities.createKeyConst(TAG, "viewstate");
    public static final String KEY_USPS_ADDRESS = Authorities.createKeyConst(TAG, "usps.address");
    public static final String KEY_USPS_VERIFIED = Authorities.createKeyConst(TAG, "usps.verified");
    public static final String KEY_INFO_SUGGESTION = Authorities.createKeyConst(TAG, "infoSuggestion");

    @BindView(R.id.module_pharmacy_partner_branding_logo) protected ImageView mPharmacyPartnerBrandingLogo;
    @BindView(R.id.module_self_service_address_verification_edit_btn) protected TextView mEditBtn;
    @BindView(R.id.module_self_service_address_verification_save_old_btn) protected TextView mSaveOldBtn;
    @BindView(R.id.module_self_service_address_verification_old_address) protected TextView mOldAddress;
    @BindView(R.id.module_self_service_address_verification_usps_address) protected TextView mUspsAddress;
    @BindView(R.id.module_self_service_address_verification_save_usps_btn) protected PillButton mSaveUspsBtn;

    @BindView(R.id.module_self_service_delivery_address_title) protected TextView mTitle;
    @BindView(R.id.module_self_service_address_verification_usps_suggests) protected TextView mUspsSuggests;
    @BindView(R.id.module_self_service_address_verification_you_entered) protected TextView mYouEntered;
    @BindView(R.id.module_self_service_address_verification_title) protected TextView mUspsVerificationTitle;
    @BindView(R.id.module_self_Service_address_verification_subtitle) protected TextView mUspsDoubleCheckTxt;

    @BindView(R.id.module_self_service_delivery_address_usps_verified_stamp) protected TextView mUspsVerifiedStamp;
    @BindView(R.id.address_info_address_line_1) protected AddressEditText mAddressLine1;
    @BindView(R.id.address_info_address_line_1_container) protected TextInputLayoutExt mAddressLine1Container;
    @BindView(R.id.address_info_address_line_2_container) protected TextInputLayoutExt mAddressLine2Container;
    @BindView(R.id.address_info_address_secondary_root) protected LinearLayout mAddressSecondaryRoot;
    @BindView(R.id.address_info_city_container) protected TextInputLayoutExt mCityContainer;
    @BindView(R.id.address_info_state_container) protected TextInputLayoutExt mStateContainer;
    @BindView(R.id.address_info_state) protected AutoCompleteTextView mStateEdit;
    @BindView(R.id.address_info_zipcode_container) protected TextInputLayoutExt mZipcodeContainer;

    /**
     * Set once the secondary address fields are shown, either directly or by animation, so the
     * slide-in animation runs at most once; this class only ever sets it to true.
     */
    private boolean mAddressInfoExpanded;
    /**
     * Last place-details result picked from autocomplete; it is copied into the order draft as
     * mDeliveryInfoSuggestion even if the fields were edited afterwards.
     */
    private InfoSuggestion mInfoSuggestion;
    /**
     * Created in onCreate so the same instance can be attached in onViewCreated and removed in
     * onDestroyView.
     */
    private SimpleTextWatcher mAddressTextWatcher;


    /**
     * The default is the editing state, and restoreState may overwrite it before the view is
     * built.
     */
    protected @State int mViewState = State.PENDING_VERIFICATION;
    @BindView(R.id.module_self_service_delivery_address_scrollview) protected ScrollView mScrollView;
    @BindView(R.id.module_self_service_address_verification_usps_address_container) protected LinearLayout mUspsAddressContainer;
    @BindView(R.id.module_self_service_delivery_address_header_container) protected LinearLayout mHeaderContainer;
    @BindView(R.id.module_self_service_delivery_address_header_icon) protected ImageView mHeaderIcon;

    @Override
    public String getAnalyticsPageName() {
        // The editing and verified states both show the entry fields, so both report the edit page
        // name; the suggestion and failed states report the verification page.
        return (mViewState == State.PENDING_VERIFICATION || mViewState == State.USPS_VERIFIED_CONFIRMED) ?
            "Edit address" :
            "Address verification";
    }

    @Override
    public String getAbandonedPageValue() {
        // Uses the same split of states as getAnalyticsPageName, giving the abandonment value for
        // the page the user left.
        return (mViewState == State.PENDING_VERIFICATION || mViewState == State.USPS_VERIFIED_CONFIRMED) ? "page-edit-address" : "page-verify-address";
    }

    @Override
    public boolean isFormComplete(PharmacyFlowAddress pharmacyFlowAddress) {
        return pharmacyFlowAddress.hasFullAddress();
    }

    @Override
    public void refreshAddressView(PharmacyFlowAddress... addressOrigins) {
        // Prefill happens only when every field is empty, so it never overwrites user input. The
        // first origin with any address data wins. For example, given an empty profile address and
        // then a previous address with street and zip, the first is skipped, the second fills
        // street and zip, and the loop stops.
        if (ensureView()) {
            boolean isOneAddressFieldPresent = isOneAddressFieldPresent();
            if (!isOneAddressFieldPresent) {
                // Disable the suggestions of the autocomplete field while the fields are filled programmatically
                AddressEditText editText = mAddressLine1;
                editText.toggleSuggestionsAllowed(false);

                for (PharmacyFlowAddress address : addressOrigins) {
                    if (address.hasPartialOrCompleteAddress()) {
                        setFieldIfEmpty(mAddressLine1Container, address.getAddressLine1());
                        setFieldIfEmpty(mAddressLine2Container, address.getAddressLine2());
                        setFieldIfEmpty(mCityContainer, address.getCity());
                        setFieldIfEmpty(mStateContainer, address.getVerifiedState());
                        setFieldIfEmpty(mZipcodeContainer, address.getZipcode());
                        break;
                    }
                }
                // Suggestions are turned back on so that typing by the user still opens the
                // autocomplete.
                mAddressLine1.toggleSuggestionsAllowed(true);
            }

            // A verified flag, set by accepting the USPS candidate or by a completed verification,
            // moves the page to the locked, stamped state.
            if (mUspsVerified) {
                updateViewState(State.USPS_VERIFIED_CONFIRMED);
            }

            // Shows the secondary fields without animation when any field already holds text.
            applyExpandedAddressView();
            refreshFlowPageUi();
        }
    }

    /**
     * Non-animated counterpart of animateAddressFields; setting the flag stops the text watcher
     * from animating the already shown fields again.
     */
    private void applyExpandedAddressView() {
        boolean isOneAddressFieldPresent = isOneAddressFieldPresent();
        if (isOneAddressFieldPresent) {
            mAddressSecondaryRoot.setVisibility(View.VISIBLE);
            mAddressLine1Container.applySecondaryHint();
            mAddressInfoExpanded = true;
        }
    }

    @Override
    public void refreshUspsView(PharmacyFlowAddress address) {
        // Puts the USPS candidate beside what the user typed (rebuilt from the current fields)
        // before switching to the suggestion state, which shows both.
        mUspsAddress.setText(address.formatAddress());
        mOldAddress.setText(buildPharmacyFlowAddress().formatAddress());
        updateViewState(State.SUGGESTION_AVAILABLE);
        trackViewStatePageViewedUpdate();
    }

    @Override
    public void onAddressVerified() {
        if (ensureView()) {
            // Address has been okay according to USPS validation
            hideProgressDialog();
            // The flag is set before onNextPageAsked, which in the verified state rechecks
            // completeness and then navigates.
            mUspsVerified = true;
            updateViewState(State.USPS_VERIFIED_CONFIRMED);
            onNextPageAsked();
        }
    }

    @Override
    public void onUspsAddressValidationFailed() {
        // Shows the entered address alone; the failed state hides the USPS candidate container and
        // shows the double-check text.
        mOldAddress.setText(buildPharmacyFlowAddress().formatAddress());
        updateViewState(State.USPS_VERIFICATION_FAILED);
        trackViewStatePageViewedUpdate();
    }

    protected void setFieldIfEmpty(TextInputLayoutExt container, String text) {
        // Fill only if not already filled
        if (container.isEmpty() && !TextUtils.isEmpty(text)) {
            container.setText(text);
            container.clearFocus();
        }
    }

    protected void clearAddressFields() {
        if (ensureView()) {
            mAddressLine1Container.clear();
            mAddressLine2Container.clear();
            mCityContainer.clear();
            mStateContainer.clear();
            mZipcodeContainer.clear();
        }
    }

    private void showValidationErrors() {
        // Fresh collections receive the invalid field names and any extra tracking data.
        showValidationErrors(new ArrayList<String>(), new HashMap<String, Object>());
    }

    private void showValidationErrors(List<String> invalidFields, Map<String, Object> jsonMap) {
        if (!ensureView()) return;

        // After validation, the field recorded through markFirstInvalidField is scrolled into view
        // and focused with the keyboard, then cleared so the next validation starts fresh.
        onValidateFieldsAsked(invalidFields, jsonMap);
        if (getInvalidField() != null) {
            mScrollView.smoothScrollTo(0, getInvalidField().getTop());
            ViewUtils.showKeyboardAndFocus(getActivity(), getInvalidField());
            clearInvalidField();
        }

        // Track invalid fields, if any
        if (!invalidFields.isEmpty()) {
            trackFormInvalidAction(invalidFields, jsonMap);
        }
    }

    protected void onValidateFieldsAsked(List<String> invalidFields, Map<String, Object> jsonMap) {
        if (!mAddressLine1Container.ensureNotEmptyWithHintAsError()){
            invalidFields.add("Address line 1");
            markFirstInvalidField(mAddressLine1Container.getEditText());
        }
        if (!mCityContainer.ensureNotEmptyWithHintAsError()) {
            invalidFields.add("City");
            markFirstInvalidField(mCityContainer.getEditText());
        }
        if (!mStateContainer.ensureNotEmptyWithHintAsError()) {
            invalidFields.add("State");
            markFirstInvalidField(mStateContainer.getEditText());
        }
        if (!mZipcodeContainer.ensureNotEmptyWithHintAsError()){
            invalidFields.add("Zip");
            markFirstInvalidField(mZipcodeContainer.getEditText());
        }
    }

    @Override
    public FlowPageUiConfig getFlowPageUiConfig() {
        // Swiping forward is locked except in the verified state; in the suggestion and failed
        // states, the page's own buttons drive the flow.
        return super.getFlowPageUiConfig().toBuilder()
            .lockRight(mViewState != State.USPS_VERIFIED_CONFIRMED)
            // Next is enabled while editing the address or once it is verified
            .nextButtonEnabled(mViewState == State.USPS_VERIFIED_CONFIRMED || mViewState == State.PENDING_VERIFICATION)
            .build();
    }


    // Callbacks
    @OnClick void onSaveUspsAddressClicked() {
        // Fields are cleared first because refreshAddressView only prefills when every field is
        // empty; with mUspsVerified set, refreshAddressView also moves to the verified state, so
        // onNextPageAsked then navigates. onNextPageAsked also calls this in the suggestion state.
        trackAction("Select USPS address");
        mUspsVerified = true;
        clearAddressFields();
        refreshAddressView(mUspsAddressCandidate);
        onNextPageAsked();
    }

    /**
     * Navigates directly rather than through onNextPageAsked, which in the editing state would
     * send the same address to USPS again.
     */
    @OnClick void onSaveOldAddressClicked() {
        trackAction("Use existing address");

        // Drop the USPS suggestion and keep the entered address
        mUspsAddressCandidate = null;
        mUspsVerified = false;

        // Force state to be pending as we continue in the flow
        updateViewState(State.PENDING_VERIFICATION);

        // Cycle to next page
        navigateToNextPage();
    }

    /**
     * Returns to editable fields with no stamp and drops the candidate, so the next Next request
     * validates again.
     */
    @OnClick void onEditAddressClicked() {
        trackAction("Edit address");

        // Reset the usps verification state as we are in edit mode
        mUspsVerified = false;
        mUspsAddressCandidate = null;
        updateViewState(State.PENDING_VERIFICATION);
        trackViewStatePageViewedUpdate();
        ViewUtils.focusOnView(mAddressLine1);
    }

    @Override
    public void onSaveOrderAsked(Order orderDraft) {
        if (ensureView()) {
            // Do common save too
            super.onSaveOrderAsked(orderDraft);
            // Runs after the common save so these address values, the verified flag and the picked
            // suggestion are the ones left in the draft.
            updateOrderAddressInfo(orderDraft);
        }
    }

    private void updateOrderAddressInfo(Order orderDraft) {
        orderDraft.mDeliveryStreet = mAddressLine1Container.getText();
        orderDraft.mDeliveryStreet2 = mAddressLine2Container.getText();
        orderDraft.mDeliveryCity = mCityContainer.getText();
        orderDraft.mDeliveryState = mStateContainer.getText();
        orderDraft.mDeliveryZipCode = mZipcodeContainer.getText();
        orderDraft.mAddressVerified = mUspsVerified;
        orderDraft.mDeliveryInfoSuggestion = mInfoSuggestion;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any text in any of the five fields triggers the one-time expansion of the secondary
        // fields; the flag check avoids calling isOneAddressFieldPresent after expansion.
        mAddressTextWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (!mAddressInfoExpanded && isOneAddressFieldPresent()) {
                    animateAddressFields();
                }
            }
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_self_service_delivery_address;
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Bundle defaults apply to missing keys: 0, which is PENDING_VERIFICATION, false for the
        // flag and null for the parcelables.
        mViewState = bundle.getInt(KEY_VIEW_STATE);
        mUspsAddressCandidate = bundle.getParcelable(KEY_USPS_ADDRESS);
        mUspsVerified = bundle.getBoolean(KEY_USPS_VERIFIED);
        mInfoSuggestion = bundle.getParcelable(KEY_INFO_SUGGESTION);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAddressLine1Container.getEditText().addTextChangedListener(mAddressTextWatcher);

        // The state field autocompletes through StateAdapter. updateViewState then applies the
        // current or restored state to the fresh views, which otherwise show layout defaults.
        mStateEdit.setAdapter(new StateAdapter(getContext(), mStateEdit));
        updateViewState(mViewState);

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt(KEY_VIEW_STATE, mViewState);
        bundle.putParcelable(KEY_USPS_ADDRESS, mUspsAddressCandidate);
        bundle.putBoolean(KEY_USPS_VERIFIED, mUspsVerified);
        bundle.putParcelable(KEY_INFO_SUGGESTION, mInfoSuggestion);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAddressLine1Container != null) {
            // Detaches the watcher so a later view does not also receive this listener from the
            // destroyed one.
            mAddressLine1Container.getEditText().removeTextChangedListener(mAddressTextWatcher);
        }
    }

    private boolean isOneAddressFieldPresent() {
        // True when at least one of the five fields holds text; false only when all are empty.
        return !(mAddressLine1Container.isEmpty()
            && mAddressLine2Container.isEmpty()
            && mCityContainer.isEmpty()
            && mStateContainer.isEmpty()
            && mZipcodeContainer.isEmpty());
    }

    public void animateAddressFields() {
        if (!mAddressInfoExpanded) {
            mAddressInfoExpanded = true;
            // The flag is set before animating so further text changes during the animation do not
            // restart it; the ScrollView is passed so it can follow the slide-in.
            ViewUtils.EditorAnimator.getInstance().slideAndFadeIn(mAddressSecondaryRoot, mAddressSecondaryRoot.getHeight(), mScrollView);
            mAddressLine1Container.applySecondaryHint();
        }
    }

    @Subscribe
    public void onAddressDetailsRetrieved(PlaceDetailsEvent event) {
        if (ensureView() && event.mResult != null) {
            boolean currentAddressWatching = mAddressLine1.getPlacesRequestToken() == event.mToken;
            if (currentAddressWatching) {
                populateAddressFields(event.mResult.getResult());
            }
        }
    }

    public void populateAddressFields(InfoSuggestion details) {
        if (details == null || !ensureView()) {
            return;
        }
        // Stored before filling so the saved order carries the place details that produced the
        // fields.
        mInfoSuggestion = details;

        // Removing focus that might have been put onto some fields
        mAddressLine1Container.clearFocus();
        ViewUtils.changeKeyboardVisibilityFromWindow(getContext(), mAddressLine1Container.getEditText(), false);

        AddressComponentList addressComponentList = details.getAddressComponents();
        clearAddressFields();
        refreshAddressView(
            PharmacyFlowAddress.builder()
                .addressLine1(addressComponentList.getAddressLine1())
                .city(addressComponentList.getCity())
                .state(addressComponentList.getStateAbbreviated())
                .zipcode(addressComponentList.getPostalCode())
                .build());

        // Close the suggestion dropdown once the fields have been filled
        Handler handler = new Handler();
        // Posting defers the dismiss until after the current work on the main thread; ensureView
        // is checked again because the view may be destroyed by the time it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ensureView()) {
                    AddressEditText editText = (AddressEditText) mAddressLine1Container.getEditText();
                    editText.dismissDropDown();
                }
            }
        });
        refreshFlowPageUi();
    }

    @Override
    public void onNextPageAsked() {
        // Ensure keyboard is properly closed
        ViewUtils.closeKeyboardWithDelay(getActivity());

        // Build the address from the current field values
        PharmacyFlowAddress flowAddress = buildPharmacyFlowAddress();
        // The Next action depends on the state: editing sends a complete address to USPS and
        // otherwise flags missing fields, while the suggestion state accepts the candidate. The
        // verification outcome arrives later through refreshUspsView, onAddressVerified or
        // onUspsAddressValidationFailed.
        if (mViewState == State.PENDING_VERIFICATION) {
            if (isFormComplete(flowAddress)) {
                validateAddressWithUsps(flowAddress);
            } else {
                showValidationErrors();
            }
        } else if (mViewState == State.SUGGESTION_AVAILABLE) {
            onSaveUspsAddressClicked();
        } else if (mViewState == State.USPS_VERIFIED_CONFIRMED) {
            // In that situation we don't need show usps address box so we can submit the form through
            // standard button. We must validate the field if page get into that state programmatically.
            if (isFormComplete(flowAddress)) {
                navigateToNextPage();
            } else {
                showValidationErrors();
            }
        } else if (mViewState == State.USPS_VERIFICATION_FAILED) {
            // Verification failed: keep the entered address and cycle to next page
            navigateToNextPage();
        }
    }

    protected void navigateToNextPage() {
        // Leaves the page through the flow callback with no validation; callers must have checked
        // or chosen to skip it.
        mFlowInteractionCallback.nextPage();
    }

    @Override
    public PharmacyFlowAddress buildPharmacyFlowAddress() {
        // Trimmed values feed the completeness check, the USPS request and the "you entered" text.
        return PharmacyFlowAddress.builder()
            .addressLine1(mAddressLine1Container.getTrimmedText())
            .addressLine2(mAddressLine2Container.getTrimmedText())
            .city(mCityContainer.getTrimmedText())
            .state(mStateContainer.getTrimmedText())
            .zipcode(mZipcodeContainer.getTrimmedText())
            .build();
    }


    /**
     * View - States
     */
    //region View States

    protected boolean isAddressEntryPage() {
        // True for the two states that show the editable or stamped entry fields.
        return mViewState == State.PENDING_VERIFICATION || mViewState == State.USPS_VERIFIED_CONFIRMED;
    }

    /**
     * Plain int constants marked by this annotation; the ints are stored in the Bundle, so
     * renumbering them would change the meaning of saved state.
     */
    public @interface State {
        int PENDING_VERIFICATION = 0;
        int SUGGESTION_AVAILABLE = 1;
        int USPS_VERIFIED_CONFIRMED = 2;
        int USPS_VERIFICATION_FAILED = 3;
    }

    /**
     * Change view depending on current view state.
     *
     * @param viewState the new view state
     */
    protected void updateViewState(@State int viewState) {
        // mViewState is set before the view updates because refreshFlowPageUi reads it through
        // getFlowPageUiConfig; the views are reapplied even when the state is unchanged, which
        // onViewCreated relies on.
        if (mViewState != viewState) {
            // Apply new state
            mViewState = viewState;
        }

        // View udpates
        switch (viewState) {
            // Each state maps to a pair (showFields, verificationPassed): editing is (true,
            // false), suggestion is (false, true), verified is (true, true) and failed is (false,
            // false).
            case State.PENDING_VERIFICATION:
                // User input fields are editable
                updatePageView(true, false);
                break;
            case State.SUGGESTION_AVAILABLE:
                // Displaying usps suggestion view
                updatePageView(false, true);
                break;
            case State.USPS_VERIFIED_CONFIRMED:
                // Display fields greyed out
                updatePageView(true, true);
                break;
            case State.USPS_VERIFICATION_FAILED:
                // Display the failed verification view
                updatePageView(false, false);
                break;
            default:
                // Nothing to do here..
        }

        refreshFlowPageUi();
    }

    /**
     * Apply the visibility of the views depending on the state.
     *
     * @param showFields       true if the container holding fields should be displayed
     * @param verificationPassed true if the USPS verification succeeded
     */
    protected void updatePageView(boolean showFields, boolean verificationPassed) {
        // Views to show depending on field condition
        ViewUtils.toggleVisibility(showFields,
            mAddressLine1Container,
            mAddressLine2Container,
            mCityContainer,
            mStateContainer,
            mZipcodeContainer,
            mHeaderContainer,
            mTitle);

        // Views to show depending on validation part
        ViewUtils.toggleVisibility(!showFields,
            mEditBtn,
            mOldAddress,
            mSaveOldBtn,
            mSaveUspsBtn,
            mUspsAddress,
            mUspsSuggests,
            mYouEntered,
            mUspsVerificationTitle,
            mUspsDoubleCheckTxt);

        // Validation part in itself
        ViewUtils.toggleVisibility(!showFields && verificationPassed, mUspsAddressContainer);

        // Example: the failed state (false, false) hides the fields and the candidate container
        // and sets the failed title, and the double-check text stays shown. In the suggestion
        // state, the toggle below hides the double-check text again. It must come after the group
        // toggle, which would otherwise reshow it.
        if (!showFields) {
            // Set the correct title depending on whether verification passed
            mUspsVerificationTitle.setText(verificationPassed ?
                R.string.module_self_service_address_verification_title_success :
                R.string.module_self_service_address_verification_title_failed);

            // Change helping bloc
            ViewUtils.toggleVisibility(!verificationPassed, mUspsDoubleCheckTxt);
        }

        // Enable/disable editing depending on stamp availability
        setUspsAddressConfirmedState(showFields && verificationPassed);
    }


    /**
     * Only the verified state (fields shown and verification passed) shows the stamp and disables
     * the five containers; field contents are left as they are.
     */
    protected void setUspsAddressConfirmedState(boolean isVerifiedAndConfirmed) {
        // Displaying confirmation stamp
        // no need to clear the fields!
        ViewUtils.toggleVisibility(isVerifiedAndConfirmed, mUspsVerifiedStamp);
        // Disabling the containers keeps the user from editing an address that was already
        // verified.
        mAddressLine1Container.setEnabled(!isVerifiedAndConfirmed);
        mAddressLine2Container.setEnabled(!isVerifiedAndConfirmed);
        mCityContainer.setEnabled(!isVerifiedAndConfirmed);
        mStateContainer.setEnabled(!isVerifiedAndConfirmed);
        mZipcodeContainer.setEnabled(!isVerifiedAndConfirmed);
    }


    /**
     * Analytics
     */
    //region Analytics

    private void trackViewStatePageViewedUpdate() {
        // The verified state is not tracked as a separate page view
        if (mViewState != State.USPS_VERIFIED_CONFIRMED) {
            // Reads the page name from the current state, so callers invoke it after
            // updateViewState; for example, the suggestion state reports "Address verification".
            mOrderFlowCallback.trackOfferInteraction(getAnalyticsPageName(), "Page viewed");
        }
    }


}
