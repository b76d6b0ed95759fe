/*
 * A pharmacy order form that collects the patient's details, which medications to order and
 * consent to the terms, then sends them through SelfServiceOrderFormPresenter. Name, phone, email,
 * allergies, birth date and gender are prefilled from the current person or from card data, but
 * only into fields that are still empty. The presenter's view states fill the medication list and
 * the consent texts, and they report whether the submit worked. On next, validateFields checks
 * each field; valid input is copied into presenter.currentPerson by updateData before
 * presenter.submit is called, and invalid input scrolls to the marked field.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.orderform

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.scrollTo
import com.evvinex.caredroid.ktx.simulateTouch
import com.evvinex.caredroid.ktx.toast
import butterknife.BindString
import butterknife.BindView
import butterknife.OnClick
import butterknife.OnEditorAction
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.controller.LinksController
import com.evvinex.caredroid.careapp.model.CardData
import com.evvinex.caredroid.careapp.model.ConsentText
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.StringList
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.MedicationStaticListAdapter
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseOrderDetailsFragment
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner
import com.evvinex.caredroid.careapp.ui.view.DatePickerView
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ListProcessor
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.talmetec.amalia.core.ViewState
import org.json.JSONArray
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Basic implementation of SelfServiceOrderForm
 */
abstract class SelfServiceOrderFormFragment : BaseOrderDetailsFragment(), AbandonableFlowPage, MedicationStaticListAdapter.MedicationSelectedListener {
    /**
     * Built through the presenterProviderExt delegate from the pharmacy held in localOrderData,
     * and bound in onViewCreated.
     */
    internal val presenter: SelfServiceOrderFormPresenter by presenterProviderExt {
        SelfServiceOrderFormPresenter(localOrderData.pharmacy)
    }

    /**
     * Open so that subclasses can supply another FulfillmentPharmacy type; it defaults to EVVINEX.
     */
    open val fulfillmentPharmacy: String = FulfillmentPharmacy.Types.EVVINEX

    @BindView(R.id.container_details_patient_allergies)
    lateinit var mAllergiesContainer: TextInputLayoutExt

    @BindView(R.id.module_self_service_order_form_container)
    lateinit var mContainer: LinearLayout

    @BindView(R.id.module_pharmacy_order_medications_container)
    lateinit var mMedContainer: FrameLayout

    @BindView(R.id.module_pharmacy_order_details_text_dob)
    lateinit var mDateOfBirthEdit: DatePickerView

    @BindView(R.id.container_details_patient_date_of_birth)
    lateinit var mDateOfBirthContainer: TextInputLayoutExt

    @BindView(R.id.container_details_patient_gender)
    lateinit var mGenderContainer: TextInputLayoutExt

    @BindView(R.id.layout_pharmacy_partner_branding_logo)
    lateinit var mPharmacyPartnerBrandingLogo: ImageView

    @BindView(R.id.container_details_patient_email)
    lateinit var mEmailContainer: TextInputLayoutExt

    @BindView(R.id.container_details_patient_first_name)
    lateinit var mFirstNameContainer: TextInputLayoutExt

    @BindView(R.id.container_details_patient_last_name)
    lateinit var mLastNameContainer: TextInputLayoutExt

    @BindView(R.id.checkbox_order_details_terms_consent)
    lateinit var mTermsConsentCheckbox: CheckBox

    /**
     * The scroll view that focusOnInvalidFieldIfPresent uses to bring an invalid field into view.
     */
    @BindView(R.id.login_static_scrollview)
    lateinit var mScrollview: ScrollView

    /**
     * Checkbox + Text allowing / Consenting to the pharmacy's "terms of service"
     */
    @BindView(R.id.text_order_details_terms)
    lateinit var mTermsText: SpannableTextView

    /**
     * Consent text parts
     */
    @BindView(R.id.static_list_module_pharmacy_consents)
    lateinit var mTermsList: StaticListView

    @BindView(R.id.container_details_patient_phone)
    lateinit var mPhoneNumberContainer: TextInputLayoutExt

    @BindView(R.id.spinner_details_patient_gender)
    lateinit var mGenderSpinner: CZTextInputLayoutSpinner

    @BindView(R.id.module_pharmacy_partner_order_form_title)
    lateinit var mTitle: TextView

    @BindView(R.id.module_pharmacy_partner_order_form_subtitle)
    lateinit var subTitle: TextView

    /**
     * This row wraps the consent checkbox. A click on it toggles the checkbox, and it is shown
     * only when the loaded consent texts are present.
     */
    @BindView(R.id.root_order_details_terms_consent)
    lateinit var mTermsRoot: LinearLayout

    /**
     * Used as the label of the next button in getFlowPageUiConfig.
     */
    @BindString(R.string.action_proceed)
    lateinit var mRightBtnTxt: String

    /**
     * Its label switches between select all and unselect all, set by refreshSelectAllText.
     */
    @BindView(R.id.text_module_pharmacy_flow_patient_info_medications_select_all)
    lateinit var mSelectAllBton: TextView

    @BindView(R.id.static_list_module_pharmacy_order_medications_list)
    lateinit var mMedList: StaticListView

    @BindView(R.id.text_module_pharmacy_flow_patient_info_medications_title)
    lateinit var mMedTitle: TextView

    /**
     * Created in setupMedOrderList during onViewCreated. It must exist before any view state
     * arrives or onPageVisible runs, since both use it.
     */
    lateinit var mMedAdapter: MedicationStaticListAdapter

    /**
     * Created in setupTerms. It receives the consent texts when OrderFormDataLoaded arrives.
     */
    lateinit var mTermsAdapter: BaseOrderDetailsFragment.TermsAdapter

    /**
     * Consent data, matching mTermsAdapter info
     */
    private var mConsentText: ConsentText? = null

    /**
     * Whether the email field is shown and validated; subclasses may override it
     */
    open val isEmailRequired: Boolean = false

    /**
     * Whether the gender field is shown and validated; subclasses may override it
     */
    open val isGenderRequired: Boolean = true

    /**
     * Whether the date of birth field is shown and validated; subclasses may override it
     */
    open val isDateOfBirthRequired: Boolean = true

    /**
     * Whether the allergies field is shown; subclasses may override it
     */
    open val isAllergiesRequired: Boolean = true

    /**
     * A fixed value that this page returns for AbandonableFlowPage.
     */
    override fun getAbandonedPageValue(): String {
        return "page-delivery-information"
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    /**
     * Starts from the base configuration and locks the right side, with the proceed string as the
     * next button text.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig()
                .toBuilder()
                .lockRight(true)
                .nextButtonText(mRightBtnTxt)
                .build()
    }

    override fun getPharmacyPartnerBrandingView(): ImageView? {
        return mPharmacyPartnerBrandingLogo
    }

    /**
     * The subtitle uses a generic string for a self-care person and otherwise names the contact.
     * The fields are then filled through setFieldIfEmpty, so values the user has typed are never
     * overwritten.
     */
    fun refreshView(person: Person) {

        val personNameSuffix = if (person.isSelfCareBeloved) {
            getString(R.string.module_self_service_order_details_subtitle)
        } else {
            getString(R.string.module_self_service_order_details_subtitle_non_self_care, person.contact.bestFitName)
        }
        subTitle.text = personNameSuffix

        setFieldIfEmpty(mFirstNameContainer, person.customerDetail?.firstName)
        setFieldIfEmpty(mLastNameContainer, person.customerDetail?.lastName)
        setFieldIfEmpty(mPhoneNumberContainer, person.customerDetail?.phoneNumber)
        // The contact values come after the customerDetail values. A field already filled from
        // customerDetail keeps that value, and contact only fills the gaps; for example, with a
        // customerDetail first name of "Ann" and a contact first name of "Anna", the field shows
        // "Ann".
        setFieldIfEmpty(mFirstNameContainer, person.contact.firstName)
        setFieldIfEmpty(mLastNameContainer, person.contact.lastName)
        setFieldIfEmpty(mPhoneNumberContainer, person.contact.phoneNumberCell)
        setFieldIfEmpty(mEmailContainer, person.contact.emailAddressHome)
        setFieldIfEmpty(mAllergiesContainer, person.dossier.allergies)
        setDateOfBirth(person.dossier.birthDateStr)
        setGender(person.dossier.gender)
    }

    /**
     * Applies only while the view exists and the data is not null, and follows the same rule of
     * never overwriting a filled field.
     */
    override fun refreshView(data: CardData?) {
        if (ensureView() && data != null) {
            setFieldIfEmpty(mFirstNameContainer, data.firstName)
            setFieldIfEmpty(mLastNameContainer, data.lastName)
            setDateOfBirth(data.dateOfBirth)
            setGender(data.genderIdentifier)
        }
    }

    /**
     * Sets the picker only when it has no date string yet, so a date the user picked or one set
     * earlier is kept; a null date is skipped.
     */
    private fun setDateOfBirth(date: Date?) {
        if (TextUtils.isEmpty(mDateOfBirthEdit.dateStr) && date != null) {
            mDateOfBirthEdit.setDate(date.time)
        }
    }

    /**
     * Parses the server date string with DateUtils and then applies the empty-only rule of the
     * Date overload. A null or empty string is skipped before parsing.
     */
    private fun setDateOfBirth(dateOfBirth: String?) {
        if (!TextUtils.isEmpty(dateOfBirth)) {
            setDateOfBirth(DateUtils.parseServerDateToDateTime(dateOfBirth).toDate())
        }
    }

    /**
     * Writes only when the field is empty and the value is not empty. This lets refreshView run
     * again on reloads without undoing the user's edits.
     */
    private fun setFieldIfEmpty(view: TextInputLayoutExt, value: String?) {
        if (view.isEmpty && !TextUtils.isEmpty(value)) {
            view.editText?.setText(value)
        }
    }

    /**
     * Maps the codes "m" and "f" to the localized labels that the spinner selects by. Any other
     * code, including an empty one, leaves the spinner as it is.
     */
    private fun setGender(dossierGender: String?) {
        if (!TextUtils.isEmpty(dossierGender)) {
            val strRes = when {
                TextUtils.equals(dossierGender, "m") -> {
                    getString(R.string.gender_male)
                }
                TextUtils.equals(dossierGender, "f") -> {
                    getString(R.string.gender_female)
                }
                else -> {
                    null
                }
            }
            if (strRes != null) {
                // The spinner's data item is compared with the raw code, the same value that
                // updateData writes back to dossier.gender. The selection is skipped when the
                // spinner already holds that code.
                if (!TextUtils.equals(dossierGender, mGenderSpinner.selectedDataItem)) {
                    mGenderSpinner.setSelection(strRes)
                }
            }
        }
    }

    override fun onCurrentPersonLoaded(person: Person) {
        refreshView(person)
    }

    /**
     * Pressing Done on the keyboard in the allergies field acts like the next button. It returns
     * true to consume that action; any other action returns false so that default handling goes
     * on.
     */
    @OnEditorAction(R.id.container_details_patient_allergies)
    internal fun onAllergiesDoneClicked(actionId: Int): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onNextPageAsked()
            return true
        }
        return false
    }

    override fun getAnalyticsPageName(): String {
        return "Patient info"
    }

    /**
     * Subclasses may return another string resource for the first line of the terms text.
     */
    open fun getTermsTextFirstLine(): Int {
        return R.string.module_pharmacy_flow_patient_info_terms_with_checkbox
    }

    /**
     * Lets a tap anywhere on the consent row toggle the checkbox.
     */
    @OnClick(value = [R.id.root_order_details_terms_consent])
    fun onTermsRootClicked() {
        mTermsConsentCheckbox.toggle()
    }

    /**
     * Both adapters are set up before super.onViewCreated and before the presenter is bound,
     * because onViewStateReceived writes into them. The four require flags then show or hide their
     * containers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupTerms()
        setupMedOrderList()
        ViewUtils.toggleVisibility(isGenderRequired, mGenderContainer)
        ViewUtils.toggleVisibility(isDateOfBirthRequired, mDateOfBirthContainer)
        ViewUtils.toggleVisibility(isAllergiesRequired, mAllergiesContainer)
        ViewUtils.toggleVisibility(isEmailRequired, mEmailContainer)

        super.onViewCreated(view, savedInstanceState)

        // Bound to viewLifecycleOwner, so view states are handled through onViewStateReceived.
        presenter.bind(viewLifecycleOwner) { onViewStateReceived(it) }
    }

    /**
     * Notifies the medication adapter again each time the page becomes visible.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        mMedAdapter.notifyDataSetChanged()
    }

    override fun onMedicationSelectionChanged(selected: Boolean, medication: Medication) {
        // This affects Select / Unselect All
        refreshSelectAllText()
    }

    /**
     * Shows unselect all when every medication is selected and select all otherwise.
     */
    private fun refreshSelectAllText() {
        val resText = if (mMedAdapter.isAllMedicationSelected()) R.string.module_pharmacy_flow_patient_info_unselect_all else R.string.module_pharmacy_flow_patient_info_select_all
        mSelectAllBton.setText(resText)
    }

    /**
     * Flips between selecting and clearing every medication based on the current state, then
     * updates the label to match.
     */
    @OnClick(R.id.text_module_pharmacy_flow_patient_info_medications_select_all)
    fun onSelectAllClicked() {
        if (mMedAdapter.isAllMedicationSelected()) {
            mMedAdapter.unselectAllMedications()
        } else {
            mMedAdapter.selectAllMedications()
        }
        refreshSelectAllText()
    }

    private fun setupMedOrderList() {
        mMedAdapter = MedicationStaticListAdapter(requireContext(), this)
        mMedList.adapter = mMedAdapter
        // The static list is told to force a layout whenever its data changes.
        mMedList.setForceLayoutOnDatasetChange(true)
    }

    private fun setupTerms() {
        // The terms checkbox + text 1st line (could be overriden to not display the check box)
        mTermsText.setText(getTermsTextFirstLine())

        // The link out of first line
        val termsStr = getString(R.string.module_pharmacy_flow_patient_info_terms_clickable_part)
        // The link in the terms text is drawn in the theme's primary color.
        val primaryColor = CareDroidTheme.getInstance().primaryColor
        mTermsText.clickify(primaryColor, true, object : SpannableTextView.ClickifyListener {
            override fun onClick(widget: View, id: Int, data: String) {
                // Only the span whose data equals the clickable terms string reacts. It opens the
                // pharmacy terms URL from LinksController in a web view bottom sheet for this
                // page's person uri.
                if (TextUtils.equals(data, termsStr)) {
                    val linksController = LinksController.getInstance()
                    val url = Uri.parse(linksController.mPharmacyTermsOfService)

                    mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet").withParcelableArgument(WebViewFragment.KEY_URL, url).forPerson(uri).on("web_view").build())
                }
            }
        }, termsStr)

        // TermsAdapter Adapter
        mTermsAdapter = BaseOrderDetailsFragment.TermsAdapter(activity)

        mTermsList.adapter = mTermsAdapter
    }

    /**
     * When the fields are valid, it tracks the submit, copies the fields into the presenter's
     * person, shows a submitting dialog and submits the selected medications with the loaded
     * consent. The SubmitSuccess or SubmitFailed state then hides the dialog.
     */
    override fun onNextPageAsked() {

        if (validateFields()) {
            trackSubmitAction()
            // Runs before submit, so presenter.currentPerson already holds the form values when
            // submit is called.
            updateData()
            showProgressDialog(false, R.string.submitting)

            presenter.submit(mMedAdapter.selectedMedications, mConsentText)
        } else {
            // Scrolls to the invalid field marked during validateFields.
            focusOnInvalidFieldIfPresent(mScrollview)
        }
    }

    /**
     * Every check runs even after an earlier one fails. Each failing field is passed to
     * markFirstInvalidField in form order, and its name is collected for analytics.
     */
    private fun validateFields(): Boolean {
        var allValid = true
        val invalidFields = ArrayList<String>()
        val invalidFieldsLengths = HashMap<String, Any>()

        if (!mFirstNameContainer.ensureNotEmptyWithHintAsError()) {
            allValid = false
            invalidFields.add("First name")
            markFirstInvalidField(mFirstNameContainer.editText)
        }

        if (!mLastNameContainer.ensureNotEmptyWithHintAsError()) {
            allValid = false
            invalidFields.add("Last name")
            markFirstInvalidField(mLastNameContainer.editText)
        }

        // The phone number is checked whatever the require flags are. A failure also records the
        // entered length under "Phone number length".
        if (!mPhoneNumberContainer.ensureValidPhoneNumber(R.string.module_self_service_validation_phone_number)) {
            allValid = false
            invalidFields.add("Phone number")
            invalidFieldsLengths["Phone number length"] = mPhoneNumberContainer.length
            markFirstInvalidField(mPhoneNumberContainer.editText)
        }

        // Birth date, gender and email are validated only when their require flag is set, the same
        // flags that hide their containers in onViewCreated.
        if (isDateOfBirthRequired) {
            if (!mDateOfBirthContainer.ensureNotEmptyWithHintAsError()) {
                allValid = false
                invalidFields.add("Birth date")
                markFirstInvalidField(mDateOfBirthEdit)
            }
        }
        if (isGenderRequired) {
            if (!mGenderContainer.ensureNotEmptyWithHintAsError()) {
                allValid = false
                invalidFields.add("Gender")
                markFirstInvalidField(mGenderContainer)
            }
        }

        if (isEmailRequired) {
            if (!mEmailContainer.ensureValidEmail()) {
                allValid = false
                invalidFields.add("Email")
                markFirstInvalidField(mEmailContainer)
            }
        }

        // Having no medication selected fails validation through the return value, but it is not
        // added to invalidFields, so it is not reported to analytics.
        val medsAvailable = ensureMedicationAvailableForOrder()
        if (!medsAvailable) {
            markFirstInvalidField(mMedList)
        }
        // Consent is required only when both the row and the checkbox are visible. The row is
        // hidden when there are no consent texts.
        if (mTermsRoot.visibility == View.VISIBLE && mTermsConsentCheckbox.visibility == View.VISIBLE) {
            if (!mTermsConsentCheckbox.isChecked) {
                allValid = false
                invalidFields.add("TOS")
                markFirstInvalidField(mTermsConsentCheckbox)
            }
        }

        // Analytics fire only when a named field failed. For example, an empty last name and a
        // 4-digit invalid phone send "Phone number length" = 4 and "Fields" = ["Last name","Phone
        // number"].
        if (!invalidFields.isEmpty()) {
            invalidFieldsLengths["Fields"] = JSONArray(invalidFields)
            mOrderFlowCallback.trackOfferInteraction(analyticsPageName, "Form invalid", invalidFieldsLengths)
        }
        // The form is valid only when all field checks pass and at least one medication is
        // selected.
        return allValid && medsAvailable
    }

    /**
     * Ensure medication can be ordered.
     *
     * @return true if there is at least one medication to order.
     */
    private fun ensureMedicationAvailableForOrder(): Boolean {
        // The medications currently selected in the adapter. An empty selection means there is
        // nothing to order.
        val selectedMedications = mMedAdapter.selectedMedications
        val hasMedicationToOrder = !selectedMedications.isEmpty()

        return hasMedicationToOrder
    }

    /**
     * Scrolls to the invalid field, if present, and draws the user's attention to it
     *
     * @param scrollView Main fragment scroll view
     */
    private fun focusOnInvalidFieldIfPresent(scrollView: ScrollView) {
        // The invalid field is kept by the base class. The scroll leaves a margin of 128 converted
        // by the px extension, and each kind of field then gets its own way of drawing attention.
        val invalidField = invalidField
        if (invalidField != null) {
            scrollView.scrollTo(invalidField, (128).px)
            // The date picker and the gender container are opened by a click, so the keyboard is
            // hidden first.
            if (invalidField === mDateOfBirthEdit) {
                hideKeyboard(invalidField)
                mDateOfBirthEdit.callOnClick()
            } else if (invalidField === mGenderSpinner) {
                hideKeyboard(invalidField)
                mGenderContainer.callOnClick()
            } else if (invalidField === mMedList) {
                // The medication list has no focus state, so a toast explains that a medication
                // must be chosen.
                CareDroidToast.showText(activity, R.string.module_pharmacy_flow_patient_info_medications_error, CareDroidToast.Style.INFO)
            } else if (invalidField === mTermsConsentCheckbox) {
                hideKeyboard(invalidField)
                CareDroidToast.showText(context, R.string.module_pharmacy_partner_order_form_accepts_terms_error, CareDroidToast.Style.INFO)
                // Touches are simulated on both the row and the checkbox, next to the toast, to
                // point at the unchecked consent.
                mTermsRoot.simulateTouch()
                mTermsConsentCheckbox.simulateTouch()
            } else {
                invalidField.requestFocus()
                hideKeyboard(invalidField)
            }
            // The mark is cleared after it is handled, so the next validation starts without a
            // stale field.
            clearInvalidField()
        }
    }

    private fun hideKeyboard(focusedView: View?) {
        // Falls back to the activity's currently focused view when no view is given.
        val view = focusedView ?: requireActivity().currentFocus
        ViewUtils.changeKeyboardVisibilityFromWindow(activity, view, false)
    }

    /**
     * Update corresponding data from the fields
     */
    private fun updateData() {

        // Names go into customerDetail, and also into the shipping address when there is one. The
        // phone number goes to both the shipping address and the contact.
        presenter.currentPerson.customerDetail.firstName = mFirstNameContainer.text
        presenter.currentPerson.customerDetail.lastName = mLastNameContainer.text
        presenter.currentPerson.customerDetail.shippingAddress?.firstName = mFirstNameContainer.text
        presenter.currentPerson.customerDetail.shippingAddress?.lastName = mLastNameContainer.text
        presenter.currentPerson.customerDetail.shippingAddress?.phoneNumber = mPhoneNumberContainer.text

        presenter.currentPerson.contact.phoneNumberCell = mPhoneNumberContainer.text
        // The email is written even when its field is hidden, which then copies whatever that
        // field holds.
        presenter.currentPerson.contact.emailAddressHome = mEmailContainer.text

        // The birth date is stored from the picker's date string, and the gender from the
        // spinner's data code.
        presenter.currentPerson.dossier.setBirthDate(mDateOfBirthEdit.dateStr)
        presenter.currentPerson.dossier.gender = mGenderSpinner.selectedDataItem
        presenter.currentPerson.dossier.allergies = mAllergiesContainer.text
    }

    private fun onViewStateReceived(viewState: ViewState) {
        when (viewState) {
            is SelfServiceOrderFormState.OrderFormDataLoaded -> {
                val medications = viewState.medications

                // A loaded state with no medications changes nothing, so the list, the consent and
                // the terms row keep their earlier state.
                if (ListProcessor.hasItems(medications)) {
                    mMedAdapter.setData(medications)

                    mConsentText = viewState.consents
                    mTermsAdapter.setData(mConsentText?.texts ?: StringList())

                    // The terms row is shown only when the consent texts are present.
                    mTermsRoot.applyVisibility(isPresent(mConsentText?.texts))

                    // A default medication from mPostProcessor is selected on its own. Without
                    // one, every medication is selected when the order flow parameters report no
                    // serviceable meds; otherwise the selection stays as it is.
                    val defaultMedication = mPostProcessor?.mDefaultMedication
                    val terminateMedSelection = !mOrderFlowCallback.orderFlowParameters.hasServiceableMeds
                    if (defaultMedication != null) {
                        mMedAdapter.setSelectedMedications(listOf(defaultMedication))
                    } else if (terminateMedSelection) {
                        mMedAdapter.selectAllMedications()
                    }

                    // The label is updated because the selection may have just changed.
                    refreshSelectAllText()
                }
            }
            is SelfServiceOrderFormState.SubmitSuccess -> {
                // On success it records the completed offer in Analytics, hides the dialog and
                // moves on to the next page after a delay.
                Analytics.getInstance().trackOfferCompletedExternal()
                Analytics.getInstance().setPeopleProperty("Last pharmacy offer state", "Completed offer")
                hideProgressDialog()
                nextPageWithDelay()
            }
            is SelfServiceOrderFormState.SubmitFailed -> {
                // On failure it hides the dialog and shows the presenter's error message, leaving
                // the form as it is for another try.
                hideProgressDialog()
                toast(viewState.errorMsg)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_self_service_order_form
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * The fragment's simple class name.
         */
        val TAG: String = SelfServiceOrderFormFragment::class.java.simpleName
    }

}
