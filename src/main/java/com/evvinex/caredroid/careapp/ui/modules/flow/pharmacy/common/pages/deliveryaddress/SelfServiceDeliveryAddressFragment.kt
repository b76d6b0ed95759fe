/*
 * Collects a pharmacy delivery address, has it checked against USPS, and then steers the order
 * flow according to pharmacy pilot eligibility. The page is driven by viewState: onNextPageAsked
 * reads it to choose between starting USPS validation, taking the suggested address, or saving and
 * continuing. The overridden callbacks onAddressVerified, refreshUspsView and
 * onUspsAddressValidationFailed move the page into the next state. Saving goes through
 * saveAddressAndContinue. When the pilot is enabled, it starts an eligibility check whose results
 * come back through onPharmacyPilotStateReceived and end in a flow reconfiguration request.
 * viewState, mUspsVerified, mUspsAddressCandidate and mInfoSuggestion are written to the
 * saved-instance bundle and read back in restoreState.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.annotation.IntDef
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.events.sync.PlaceDetailsEvent
import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion
import com.evvinex.caredroid.careapp.ui.common.adapter.StateAdapter
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseDeliveryAddressFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason
import com.evvinex.caredroid.careapp.ui.utils.SimpleTextWatcher
import com.evvinex.caredroid.careapp.ui.view.AddressEditText
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState

/**
 * Subclasses supply the pieces not defined here. All form, USPS and navigation behaviour of the
 * self-service address page lives in this class.
 */
abstract class SelfServiceDeliveryAddressFragment : BaseDeliveryAddressFragment(), AbandonableFlowPage {
    companion object {

        val TAG: String = SelfServiceDeliveryAddressFragment::class.java.simpleName

        /**
         * Bundle keys written in onSaveInstanceState and read back in restoreState; the two
         * methods must keep using the same keys.
         */
        val KEY_VIEW_STATE: String = Authorities.createKeyConst(TAG, "viewstate")
        val KEY_USPS_ADDRESS: String = Authorities.createKeyConst(TAG, "usps.address")
        val KEY_USPS_VERIFIED: String = Authorities.createKeyConst(TAG, "usps.verified")
        val KEY_INFO_SUGGESTION: String = Authorities.createKeyConst(TAG, "infoSuggestion")
    }

    /**
     * The four page modes. updateViewState maps each mode to a (showEntry, verified) pair: PENDING
     * (true,false), USPS_VERIFIED_CONFIRMED (true,true), SUGGESTION_AVAILABLE (false,true),
     * USPS_VERIFICATION_FAILED (false,false).
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(value = [State.PENDING_VERIFICATION, State.SUGGESTION_AVAILABLE, State.USPS_VERIFICATION_FAILED, State.USPS_VERIFIED_CONFIRMED])
    annotation class State {

        companion object {
            const val PENDING_VERIFICATION = 0
            const val SUGGESTION_AVAILABLE = 1
            const val USPS_VERIFIED_CONFIRMED = 2
            const val USPS_VERIFICATION_FAILED = 3
        }

    }

    @BindView(R.id.module_self_service_delivery_address_line_1_container) lateinit var mAddressLine1Container: TextInputLayoutExt
    @BindView(R.id.module_self_service_delivery_address_line_1) lateinit var mAddressLine1: AddressEditText
    @BindView(R.id.module_self_service_delivery_address_line_2_container) lateinit var mAddressLine2Container: TextInputLayoutExt
    @BindView(R.id.module_self_service_delivery_city_container) lateinit var mCityContainer: TextInputLayoutExt
    @BindView(R.id.module_self_service_delivery_state_container) lateinit var mStateContainer: TextInputLayoutExt
    @BindView(R.id.module_self_service_delivery_state) lateinit var mStateEdit: AutoCompleteTextView
    @BindView(R.id.module_self_service_delivery_zipcode_container) lateinit var mZipcodeContainer: TextInputLayoutExt
    @BindView(R.id.module_self_service_delivery_address_secondary_root) lateinit var mAddressSecondaryRoot: LinearLayout
    @BindView(R.id.scroll) lateinit var mScrollView: ScrollView

    /**
     * Set once the secondary address fields have been revealed, so the reveal animation runs at
     * most once per view.
     */
    private var mAddressInfoExpanded: Boolean = false
    /**
     * Last place-details result applied to the form; it is only kept so it can be saved and
     * restored with the instance state.
     */
    private var mInfoSuggestion: InfoSuggestion? = null
    /**
     * Built in onCreate with the same expand rule as the listener attached in onViewCreated;
     * onDestroyView removes this instance.
     */
    private var mAddressTextWatcher: SimpleTextWatcher? = null

    /**
     * Starts at 0, which is PENDING_VERIFICATION, so a fresh page opens in address entry mode.
     */
    @State var viewState: Int = 0

    @BindView(R.id.module_self_service_old_address_edit_btn) lateinit var mEditBtn: TextView
    @BindView(R.id.module_self_service_old_address) lateinit var mOldAddress: TextView
    @BindView(R.id.module_self_service_delivery_header) lateinit var mHeaderIcon: ImageView
    @BindView(R.id.module_self_service_delivery_header_container) lateinit var mHeaderContainer: LinearLayout
    @BindView(R.id.module_self_service_title) lateinit var mTitle: TextView
    @BindView(R.id.module_self_service_title_double_check) lateinit var mUspsDoubleCheckTxt: TextView
    @BindView(R.id.module_self_service_button_save_addr) lateinit var mSaveOldBtn: TextView
    @BindView(R.id.module_self_service_button_save_usps) lateinit var mSaveUspsBtn: PillButton
    @BindView(R.id.module_self_service_usps_verified_stamp) lateinit var mUspsVerifiedStamp: TextView
    @BindView(R.id.module_self_service_usps_address_box) lateinit var mUspsAddressContainer: LinearLayout
    @BindView(R.id.module_self_service_usps_address) lateinit var mUspsAddress: TextView
    @BindView(R.id.module_self_service_usps_suggests) lateinit var mUspsSuggests: TextView
    @BindView(R.id.module_self_service_you_entered) lateinit var mYouEntered: TextView
    @BindView(R.id.module_self_service_usps_verification_title) lateinit var mUspsVerificationTitle: TextView
    @BindView(R.id.pharmacy_header_partner_logo) lateinit var mPharmacyPartnerBrandingLogo: ImageView

    val presenter: SelfServiceDeliveryAddressPresenter by presenterProviderExt()
    /**
     * Eligibility results are delivered to onPharmacyPilotStateReceived once it is bound in
     * onViewCreated.
     */
    private val pilotEligibilityPresenter: PharmacyPilotEligibilityPresenter by presenterProviderExt()

    override fun getLayoutId() = R.layout.fragment_module_self_service_delivery_address

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mAddressTextWatcher = object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (!mAddressInfoExpanded && isOneAddressFieldPresent) {
                    animateAddressFields()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.bind(viewLifecycleOwner)
        // Binding to viewLifecycleOwner ties both presenters to the view's lifetime rather than
        // the fragment's.
        pilotEligibilityPresenter.bind(viewLifecycleOwner, ::onPharmacyPilotStateReceived)

        // Expand the secondary address fields once the user starts typing
        mAddressLine1Container.editText?.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                if (!mAddressInfoExpanded && isOneAddressFieldPresent) {
                    animateAddressFields()
                }
            }
        })

        val states = StateAdapter.STATES
        // The state field autocompletes from StateAdapter.
        mStateEdit.setAdapter(StateAdapter(context, mStateEdit))
        // Applies the current viewState (the default or a restored one) to field visibility and
        // enabled flags, now that the views are bound.
        updateViewState(viewState)
    }

    private fun onPharmacyPilotStateReceived(pharmacyPilotViewState: ViewState) {
        // The dialog is hidden on every update, so only the CheckingEligibility branch leaves one
        // showing.
        hideProgressDialog()
        when (pharmacyPilotViewState) {
            is PharmacyPilotEligibilityViewState.CheckingEligibility ->
                showProgressDialog(false, pharmacyPilotViewState.message)
            is PharmacyPilotEligibilityViewState.Eligible -> {
                // An eligible result always requests a reconfiguration; previouslyEnrolled only
                // chooses between already qualified and newly qualified.
                if (pharmacyPilotViewState.previouslyEnrolled) {
                    mOrderFlowCallback.requestFlowReconfiguration(ReconfigurationReason.SamsAlreadyQualified)
                } else if (!pharmacyPilotViewState.previouslyEnrolled) {
                    mOrderFlowCallback.requestFlowReconfiguration(ReconfigurationReason.SamsNewlyQualified)
                }
            }
            is PharmacyPilotEligibilityViewState.NotEligible -> {
                // The required flag picks SamsDisqualified over SamsNotEligible. A failed check
                // below is treated exactly like a negative result.
                mOrderFlowCallback.requestFlowReconfiguration(if (pharmacyPilotViewState.required) ReconfigurationReason.SamsDisqualified else ReconfigurationReason.SamsNotEligible)
            }
            is PharmacyPilotEligibilityViewState.EligibilityCheckFailed -> {
                mOrderFlowCallback.requestFlowReconfiguration(if (pharmacyPilotViewState.required) ReconfigurationReason.SamsDisqualified else ReconfigurationReason.SamsNotEligible)
            }
        }
    }

    override fun onDestroyView() {
        mAddressLine1Container.editText?.removeTextChangedListener(mAddressTextWatcher)
        super.onDestroyView()
    }

    /**
     * Show the secondary fields when any address field has content
     */
    private fun applyExpandedAddressView() {
        // Reveals the secondary fields without animation when content is already present, e.g.
        // after refreshAddressView fills the form programmatically.
        if (isOneAddressFieldPresent) {
            mAddressSecondaryRoot.visibility = View.VISIBLE
            mAddressLine1Container.applySecondaryHint()
            mAddressInfoExpanded = true
        }
    }

    /**
     * True when at least one of the five containers has text; false only when all are empty.
     */
    private val isOneAddressFieldPresent: Boolean
        get() = !(mAddressLine1Container.isEmpty && mAddressLine2Container.isEmpty &&
                mCityContainer.isEmpty && mStateContainer.isEmpty && mZipcodeContainer.isEmpty)


    /**
     * Forward swiping stays locked until the address is USPS-confirmed. The next button is
     * disabled in the two verification modes, where the page's own buttons choose the outcome.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig =
            super.getFlowPageUiConfig().toBuilder()
                    .lockRight(viewState != State.USPS_VERIFIED_CONFIRMED)
                    .nextButtonEnabled(viewState == State.USPS_VERIFIED_CONFIRMED || viewState == State.PENDING_VERIFICATION)
                    .build()

    /**
     * The analytics page name follows the visible mode: entry modes report "Edit address", and
     * verification modes report "Address verification".
     */
    override fun getAnalyticsPageName(): String = when (viewState) {
        State.PENDING_VERIFICATION, State.USPS_VERIFIED_CONFIRMED -> "Edit address"
        else -> "Address verification"
    }

    /**
     * Built from trimmed field text; used for the completeness check, USPS validation and the "you
     * entered" summary.
     */
    override fun buildPharmacyFlowAddress(): PharmacyFlowAddress = PharmacyFlowAddress.builder()
            .addressLine1(mAddressLine1Container.trimmedText)
            .addressLine2(mAddressLine2Container.trimmedText)
            .city(mCityContainer.trimmedText)
            .state(mStateContainer.trimmedText)
            .zipcode(mZipcodeContainer.trimmedText)
            .build()

    /**
     * Clear all address fields.
     */
    fun clearAddressFields() {
        // Called from click handlers and async callbacks, so it returns quietly when the view is
        // gone.
        if (!ensureView()) {
            return
        }

        mAddressLine1Container.clear()
        mAddressLine2Container.clear()
        mCityContainer.clear()
        mStateContainer.clear()
        mZipcodeContainer.clear()
    }

    fun animateAddressFields() {
        // The flag is set before the animation starts, so later keystrokes during or after it do
        // not trigger it again.
        if (!mAddressInfoExpanded) {
            mAddressInfoExpanded = true
            ViewUtils.EditorAnimator.sInstance.slideAndFadeIn(mAddressSecondaryRoot,
                    mAddressSecondaryRoot.height, mScrollView)
            mAddressLine1Container.applySecondaryHint()
        }
    }

    override fun isFormComplete(address: PharmacyFlowAddress): Boolean = address.hasFullAddress()

    /**
     * With the defaults, missingFields starts empty and is filled by onValidateFieldsAsked;
     * tracking runs only if it ends up non-empty.
     */
    private fun showValidationErrors(missingFields: MutableList<String> = ArrayList(),
                                     extra: Map<String, Any?> = HashMap()) {
        if (!ensureView()) {
            return
        }

        onValidateFieldsAsked(missingFields)
        // Scrolls to the field flagged by onValidateFieldsAsked and focuses it with the keyboard
        // up, then clears the flag so the next validation starts fresh.
        val view = invalidField
        if (view != null) {
            mScrollView.smoothScrollTo(0, view.top)
            ViewUtils.showKeyboardAndFocus(activity, invalidField)
            clearInvalidField()
        }
        // Tracking missed fields
        if (!missingFields.isEmpty()) {
            trackFormInvalidAction(missingFields, extra)
        }
    }

    @OnClick(R.id.module_self_service_old_address_edit_btn)
    internal fun onEditAddressClicked() {
        trackAction("Edit address")
        mUspsVerified = false
        mUspsAddressCandidate = null
        updateViewState(State.PENDING_VERIFICATION)
        trackViewStatePageViewedUpdate()
        ViewUtils.focusOnView(mAddressLine1)
    }


    @OnClick(R.id.module_self_service_button_save_addr)
    internal fun onSaveOldAddressClicked() {
        trackAction("Use existing address")
        mUspsAddressCandidate = null
        mUspsVerified = false
        updateViewState(State.PENDING_VERIFICATION)
        saveAddressAndContinue()
    }

    @OnClick(R.id.module_self_service_button_save_usps)
    internal fun onSaveUspsAddressClicked() {
        trackAction("Select USPS address")
        mUspsVerified = true
        clearAddressFields()
        refreshAddressView(mUspsAddressCandidate)
        onNextPageAsked()
    }

    /** Main workflow **/
    override fun onNextPageAsked() {
        // closing keyboard
        ViewUtils.closeKeyboardWithDelay(activity, 300)

        val address = buildPharmacyFlowAddress()
        // Entry mode: a complete form goes to USPS validation, and an incomplete one shows field
        // errors. No save happens from this branch.
        if (viewState == State.PENDING_VERIFICATION) {
            if (isFormComplete(address)) {
                validateAddressWithUsps(address)
            } else {
                showValidationErrors()
            }
        } else if (viewState == State.SUGGESTION_AVAILABLE) {
            // In suggestion mode the next button behaves like accepting the USPS address.
            onSaveUspsAddressClicked()
        } else if (viewState == State.USPS_VERIFIED_CONFIRMED) {
            if (isFormComplete(address)) {
                saveAddressAndContinue()
            } else {
                showValidationErrors()
            }
        } else if (viewState == State.USPS_VERIFICATION_FAILED) {
            // After a failed USPS check the entered address is saved as is; mUspsVerified is not
            // changed here.
            saveAddressAndContinue()
        }
    }

    /**
     * Flags the empty required address fields and collects their analytics names.
     *
     * @param missingFields
     */
    fun onValidateFieldsAsked(missingFields: MutableList<String>) {
        if (!mAddressLine1Container.ensureNotEmptyWithHintAsError()) {
            missingFields.add("Address line 1")
            markFirstInvalidField(mAddressLine1Container.editText)
        }
        if (!mCityContainer.ensureNotEmptyWithHintAsError()) {
            missingFields.add("City")
            markFirstInvalidField(mCityContainer.editText)
        }
        if (!mStateContainer.ensureNotEmptyWithHintAsError()) {
            missingFields.add("State")
            markFirstInvalidField(mStateContainer.editText)
        }
        if (!mZipcodeContainer.ensureNotEmptyWithHintAsError()) {
            missingFields.add("Zip")
            markFirstInvalidField(mZipcodeContainer.editText)
        }
    }

    /**
     * Both entry modes report the edit page value, and both verification modes report the verify
     * page value.
     */
    override fun getAbandonedPageValue(): String =
            if (viewState == State.PENDING_VERIFICATION || viewState == State.USPS_VERIFIED_CONFIRMED) {
                "page-edit-address"
            } else {
                "page-verify-address"
            }

    @Subscribe
    fun onAddressDetailsRetrieved(event: PlaceDetailsEvent) {
        // The event bus delivers details for any request, so results without a payload, or
        // arriving after the view is gone, are ignored.
        if (!ensureView() || event.mResult == null) {
            return
        }

        if (mAddressLine1.placesRequestToken.toLong() != event.mToken) {
            return
        }

        populateAddressFields(event.mResult.result)
    }

    fun populateAddressFields(infoSuggestion: InfoSuggestion?) {
        if (infoSuggestion == null || !ensureView()) {
            return
        }

        mInfoSuggestion = infoSuggestion

        // Hide soft keyboard
        mAddressLine1Container.clearFocus()
        ViewUtils.changeKeyboardVisibilityFromWindow(context, mAddressLine1Container.editText, false)

        // Fill out text fields
        val addressComponents = infoSuggestion.addressComponents
        // The form is cleared first because refreshAddressView only fills fields when all of them
        // are empty.
        clearAddressFields()
        refreshAddressView(PharmacyFlowAddress.builder()
                .addressLine1(addressComponents.addressLine1)
                .city(addressComponents.city)
                .state(addressComponents.stateAbbreviated)
                .zipcode(addressComponents.postalCode)
                .build())

        // Dismiss list
        Handler().post {
            if (!ensureView()) {
                return@post
            }
            (mAddressLine1Container.editText as AddressEditText).dismissDropDown()
        }

        refreshFlowPageUi()
    }

    override fun refreshAddressView(vararg addresses: PharmacyFlowAddress) {
        if (!ensureView()) {
            return
        }

        when {
            // Prefilling happens only on an empty form, so typed input is never overwritten.
            !isOneAddressFieldPresent -> {
                mAddressLine1.toggleSuggestionsAllowed(false)
                for (address in addresses) {
                    // The first address with any content wins. For refreshAddressView(empty, b),
                    // the fields come from b.
                    if (address.hasPartialOrCompleteAddress()) {
                        setFieldIfEmpty(mAddressLine1Container, address.addressLine1)
                        setFieldIfEmpty(mAddressLine2Container, address.addressLine2)
                        setFieldIfEmpty(mCityContainer, address.city)
                        setFieldIfEmpty(mStateContainer, address.verifiedState)
                        setFieldIfEmpty(mZipcodeContainer, address.zipcode)
                        break
                    }
                }
                mAddressLine1.toggleSuggestionsAllowed(true)
            }
        }

        // A verified flag carried in from accepting the USPS suggestion puts the page into
        // confirmed mode after the fill.
        if (mUspsVerified) {
            updateViewState(State.USPS_VERIFIED_CONFIRMED)
        }
        applyExpandedAddressView()
        refreshFlowPageUi()
    }

    fun setFieldIfEmpty(textInput: TextInputLayoutExt, text: String?) {
        // Only fills an empty field with non-empty text; null or "" leaves the field untouched.
        if (textInput.isEmpty && !TextUtils.isEmpty(text)) {
            textInput.setText(text)
            textInput.clearFocus()
        }
    }

    fun setUspsAddressConfirmedState(confirmed: Boolean) {
        // In confirmed mode the verified stamp is shown and all five fields are disabled, so the
        // saved address matches what USPS confirmed.
        ViewUtils.toggleVisibility(confirmed,
                mUspsVerifiedStamp)

        // Disable address editing once the address is verified
        mAddressLine1Container.isEnabled = !confirmed
        mAddressLine2Container.isEnabled = !confirmed
        mCityContainer.isEnabled = !confirmed
        mStateContainer.isEnabled = !confirmed
        mZipcodeContainer.isEnabled = !confirmed
    }

    /**
     * showEntry swaps the input form for the side-by-side comparison view. verified decides
     * whether the USPS suggestion box and success title appear or the failure title and
     * double-check text.
     */
    fun updatePageView(showEntry: Boolean, verified: Boolean) {
        ViewUtils.toggleVisibility(showEntry,
                mAddressLine1Container,
                mAddressLine2Container,
                mCityContainer,
                mStateContainer,
                mZipcodeContainer,
                mHeaderContainer,
                mTitle)

        ViewUtils.toggleVisibility(!showEntry,
                mEditBtn,
                mOldAddress,
                mSaveOldBtn,
                mSaveUspsBtn,
                mUspsAddress,
                mUspsSuggests,
                mYouEntered,
                mUspsVerificationTitle,
                mUspsDoubleCheckTxt)

        ViewUtils.toggleVisibility(!showEntry && verified,
                mUspsAddressContainer)

        if (!showEntry) {
            mUspsVerificationTitle.setText(if (verified)
                R.string.module_self_service_address_verification_title_success
            else
                R.string.module_self_service_address_verification_title_failed)
            // mUspsDoubleCheckTxt is also in the list above; this later toggle decides its final
            // visibility in comparison mode.
            ViewUtils.toggleVisibility(!verified,
                    mUspsDoubleCheckTxt)
        }

        // Fields lock only in entry mode with a verified address, i.e. USPS_VERIFIED_CONFIRMED.
        setUspsAddressConfirmedState(showEntry && verified)
    }

    fun updateViewState(@State viewState: Int) {
        this.viewState = if (this.viewState != viewState) viewState else this.viewState

        when (viewState) {
            State.PENDING_VERIFICATION -> updatePageView(true, false)
            State.USPS_VERIFIED_CONFIRMED -> updatePageView(true, true)
            State.SUGGESTION_AVAILABLE -> updatePageView(false, true)
            State.USPS_VERIFICATION_FAILED -> updatePageView(false, false)
        }

        // Refreshing the flow UI re-evaluates the lock and next-button rules for the new mode.
        refreshFlowPageUi()
    }

    override fun refreshUspsView(address: PharmacyFlowAddress) {
        // The suggestion and the entered address are both shown so the user can choose between
        // them.
        mUspsAddress.text = address.formatAddress()
        mOldAddress.text = buildPharmacyFlowAddress().formatAddress()
        updateViewState(State.SUGGESTION_AVAILABLE)
        trackViewStatePageViewedUpdate()
    }

    private fun trackViewStatePageViewedUpdate() {
        // The confirmed mode is reached during save, so no page view is tracked for it.
        if (viewState != State.USPS_VERIFIED_CONFIRMED) {
            mOrderFlowCallback.trackOfferInteraction(analyticsPageName, "Page viewed")
        }
    }

    override fun onAddressVerified() {
        if (!ensureView()) {
            return
        }

        hideProgressDialog()
        // Marks the address verified and re-enters onNextPageAsked; in confirmed mode a complete
        // form is saved at once.
        mUspsVerified = true
        updateViewState(State.USPS_VERIFIED_CONFIRMED)
        onNextPageAsked()
    }

    override fun onUspsAddressValidationFailed() {
        // Shows what was entered so the user can edit it or keep it despite the failed check.
        mOldAddress.text = buildPharmacyFlowAddress().formatAddress()
        updateViewState(State.USPS_VERIFICATION_FAILED)
        trackViewStatePageViewedUpdate()
    }

    override fun onSaveInstanceState(out: Bundle) {
        super.onSaveInstanceState(out)
        out.putInt(KEY_VIEW_STATE, viewState)
        // The USPS candidate and the verified flag are saved next to viewState so a recreated page
        // can resume mid-verification.
        out.putParcelable(KEY_USPS_ADDRESS, mUspsAddressCandidate)
        out.putBoolean(KEY_USPS_VERIFIED, mUspsVerified)
        out.putParcelable(KEY_INFO_SUGGESTION, mInfoSuggestion)
    }

    /**
     * Navigate to the next page.
     *
     * @param shipmentAddress The saved shipment address.
     */
    open fun navigateToNextPage(shipmentAddress: PharmacyFlowAddress) {
        when {
            // When the pilot experience is on, SamsClubPharmacy.pilot must be set, since `!!`
            // throws otherwise. The reconfiguration then waits for the eligibility result.
            PharmacyPilot.PHARMACY_PILOT_EXPERIENCE_ENABLED -> {
                // Kick off the pilot eligibility check if enabled.
                val pilot = SamsClubPharmacy.pilot!!
                pilotEligibilityPresenter.onViewEvent(PharmacyPilotEligibilityViewEvent.CheckEligibility(shipmentAddress, pilot))
            }
            else -> {
                // Pilot flow disabled: treat as not eligible.
                mOrderFlowCallback.requestFlowReconfiguration(ReconfigurationReason.SamsNotEligible)
            }
        }
    }

    fun saveAddressAndContinue() {
        // The address sent onward is the same object that was just saved.
        val address = saveShippingAdress()
        navigateToNextPage(address)
    }

    private fun saveShippingAdress(): PharmacyFlowAddress {
        // Uses the raw field text, not the trimmed text. The phone is the current person's cell
        // number, or null when there is no contact.
        val address = PharmacyFlowAddress.builder()
                .addressLine1(mAddressLine1Container.text)
                .addressLine2(mAddressLine2Container.text)
                .city(mCityContainer.text)
                .state(mStateContainer.text)
                .zipcode(mZipcodeContainer.text)
                .phone(presenter.currentPerson.contact?.phoneNumberCell)
                .build()
        // The verified flag is stored with the address, so a save after a failed check records it
        // as unverified.
        presenter.saveShipmentAddress(address, mUspsVerified)
        return address
    }

    override fun restoreState(savedInstanceState: Bundle) {
        // getInt returns 0 for a missing key, which restores PENDING_VERIFICATION.
        viewState = savedInstanceState.getInt(KEY_VIEW_STATE)
        mUspsAddressCandidate = savedInstanceState.getParcelable(KEY_USPS_ADDRESS)
        mUspsVerified = savedInstanceState.getBoolean(KEY_USPS_VERIFIED)
        mInfoSuggestion = savedInstanceState.getParcelable(KEY_INFO_SUGGESTION)
    }
}
