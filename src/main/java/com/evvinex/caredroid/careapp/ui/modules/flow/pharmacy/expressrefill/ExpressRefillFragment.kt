/*
 * Drives the express refill summary page of a pharmacy flow, which lists medications to order, the
 * shipping address, allergies and a payment section, then submits the order. updateView is the
 * refresh path: it fills the medication section, shows or hides the other sections, refreshes
 * address and allergies, and finally refreshes the flow buttons. mPerson, mDefaultMedication and
 * the medication lists are used here but declared elsewhere, and the code dereferences mPerson
 * with !!, so it must be loaded before any refresh or validation. A separate PaymentPresenter
 * drives a delegate hosted inside mPaymentRoot. The Next button either exits the flow or
 * validates, stores allergies and calls mPresenter.submit, whose result returns through
 * onViewStateReceived.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import butterknife.BindView
import butterknife.OnClick
import butterknife.OnEditorAction
import butterknife.OnFocusChange
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.MedicationStaticListAdapter
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PrescriptionStaticListAdapter
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentPresenter
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewEvent
import com.evvinex.caredroid.careapp.ui.view.StaticListView
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import java.util.ArrayList

class ExpressRefillFragment(
    )
    : BaseExpressRefillFragment(), AbandonableFlowPage {

    @BindView(R.id.module_express_refill_medications_add_meds)
    lateinit var mAddMedsBtn: TextView

    @BindView(R.id.module_express_refill_shipping_address)
    lateinit var mAddress: TextView

    @BindView(R.id.module_express_refill_allergies)
    lateinit var mAllergies: TextView

    @BindView(R.id.module_express_refill_allergies_container)
    lateinit var mAllergiesContainer: TextInputLayoutExt

    @BindView(R.id.module_express_refill_allergies_root)
    lateinit var mAllergiesRoot: LinearLayout

    @BindView(R.id.module_express_refill_allergies_title)
    lateinit var mAllergiesTitle: TextView

    @BindView(R.id.module_express_refill_medications_list)
    lateinit var mMedList: StaticListView

    @BindView(R.id.module_express_refill_medications_list_root)
    lateinit var mMedListRoot: FrameLayout

    @BindView(R.id.module_express_refill_medications_default)
    lateinit var mMedicationDefault: TextView

    /**
     * Decides both the Next button label and whether Next submits or exits. refreshMedicationView
     * sets it to true and lowers it to false only when there is no default medication and the
     * orderable list is empty. It survives recreation through onSaveInstanceState and
     * restoreState.
     */
    var mMedicationsAvailableForOrder: Boolean = false

    @BindView(R.id.module_express_refill_medications_subtitle)
    lateinit var mMedicationsSubtitle: TextView

    @BindView(R.id.module_express_refill_medications_title)
    lateinit var mMedicationsTitle: TextView

    /**
     * Created in setupMedOrderList. Callers dereference it with !!, so they must run after
     * onViewCreated.
     */
    var mMedsPreviouslyOrderedAdapter: PrescriptionStaticListAdapter? = null

    var mMedsToOrderAdapter: MedicationStaticListAdapter? = null


    @BindView(R.id.module_express_refill_where_my_meds_ordered_meds)
    lateinit var mOrderedMedsList: StaticListView

    @BindView(R.id.module_express_refill_payment_root)
    lateinit var mPaymentRoot: LinearLayout

    @BindView(R.id.module_express_refill_container)
    lateinit var mRoot: LinearLayout

    @BindView(R.id.module_express_refill_scrollview)
    lateinit var mScrollview: ScrollView

    @BindView(R.id.module_express_refill_shipping_edit_address)
    lateinit var mShippingEditAddress: TextView

    @BindView(R.id.module_express_refill_shipping_root)
    lateinit var mShippingRoot: LinearLayout

    @BindView(R.id.module_express_refill_shipping_title)
    lateinit var mShippingTitle: TextView

    @BindView(R.id.module_express_refill_where_my_meds_container)
    lateinit var mWhereMyMedsContainer: LinearLayout

    @BindView(R.id.module_express_refill_where_my_meds_icon)
    lateinit var mWhereMyMedsIcon: ImageView

    @BindView(R.id.module_express_refill_medications_where_my_meds)
    lateinit var mWhereMyMedsQuestion: TextView

    @BindView(R.id.module_express_refill_where_my_meds_subtitle)
    lateinit var mWhereMyMedsSubtitle: TextView

    @BindView(R.id.module_express_refill_where_my_meds_title)
    lateinit var mWhereMyMedsTitle: TextView

    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    lateinit var paymentViewDelegate: ExpressRefillPaymentViewDelegate

    @BindView(R.id.module_express_refill_medications_status_center_btn)
    lateinit var statusCenterBtn: TextView

    /**
     * This presenter is separate from mPresenter, which handles submission. It only drives the
     * payment delegate bound in onViewCreated.
     */
    val paymentPresenter: PaymentPresenter by presenterProviderExt { PaymentPresenter() }

    override fun getAnalyticsPageName(): String = "Refill request"

    override fun getAbandonedPageValue(): String = "page-home"

    override fun getLayoutId(): Int = R.layout.fragment_module_express_refill_summary

    override fun observeCurrentPerson(): Boolean = true

    /**
     * Requires mPerson to be loaded, because the !! throws when it is null.
     */
    private val isAddressValid: Boolean
        get() = mPerson!!.pharmacyAddress.hasFullAddress()

    /**
     * Builds human-readable labels for what is missing, used only for form-invalid tracking in
     * validOrder. Example: an address lacking city and zip plus no checked medications gives
     * ["City", "Zip", "Medication"]. The address parts are inspected only when the full-address
     * check fails. The medication check reads the adapter selection whether or not a default
     * medication exists.
     */
    val blankFields: List<String>
        get() {
            val questions = ArrayList<String>()
            if (!isAddressValid) {
                val address = mPerson!!.pharmacyAddress
                if (!address.hasAddressLine1())
                {
                    questions.add("Address line 1")
                }
                if (!address.hasCity())
                {
                    questions.add("City")
                }
                if (!address.hasState())
                {
                    questions.add("State")
                }
                if (!address.hasZipCode())
                {
                    questions.add("Zip")
                }
            }
            if (mMedsToOrderAdapter!!.selectedMedications.isEmpty())
            {
                questions.add("Medication")
            }
            return questions
        }

    /**
     * When a default medication exists, validOrder does not require any checked item in the list.
     */
    private val isSingleMedOrderMode: Boolean
        get() = mDefaultMedication != null

    /**
     * The label follows mMedicationsAvailableForOrder: Submit when something can be ordered, Exit
     * otherwise. updateView calls refreshFlowPageUi last so the label matches the freshly computed
     * flag.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig()
                .toBuilder()
                .prevButtonVisible(false)
                .nextButtonEnabled(true)
                .nextButtonResId(if (mMedicationsAvailableForOrder) R.string.pods_wizard_submit else R.string.pods_wizard_exit)
                .build()
    }

    @OnClick
    internal fun onAddNewMedsClicked() {
        resetAllergiesFocusedState()
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_express_refill_add_medications)
    }

    override fun onCurrentPersonLoaded(person: Person) {
        mPerson = person
    }

    /**
     * Only ScanCard is handled; any other payment event falls through the when and is ignored.
     */
    private fun onPaymentEventSent(viewEvent: ViewEvent) {
        when (viewEvent) {
            // register for any interested events
            is PaymentViewEvent.ScanCard -> onUpdateCardClicked()
        }
    }

    private fun onUpdateCardClicked() {
        resetAllergiesFocusedState()
    }

    /**
     * Returning true consumes the Done action after moving focus off the allergies field. Any
     * other action id returns false so default editor handling still runs.
     */
    @OnEditorAction
    internal fun onDoneAction(actionId: Int): Boolean {
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            resetAllergiesFocusedState()
            handled = true
        }
        return handled
    }

    @OnClick
    internal fun onEditAddressClicked() {
        resetAllergiesFocusedState()
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_express_refill_delivery_address)
    }

    /**
     * The secondary hint appears only when the field is both unfocused and empty. Gaining focus or
     * holding text switches to the primary hint.
     */
    @OnFocusChange
    internal fun onFocusChanged(focused: Boolean) {
        if (!focused && mAllergiesContainer.isEmpty) {
            mAllergiesContainer.applySecondaryHint()
        } else {
            mAllergiesContainer.applyPrimaryHint()
        }
    }

    /**
     * Order matters here. Validation runs first, so nothing is tracked or submitted for an invalid
     * form. updateRecords copies the allergies into the person's dossier before submit. The
     * progress dialog opened here is closed in onViewStateReceived on both success and failure.
     */
    override fun onNextPageAsked() {
        if (!mMedicationsAvailableForOrder) {
            mOrderFlowCallback.exitFlow()
            return
        }
        if (validOrder()) {
            trackSubmitAction()
            updateRecords()
            showProgressDialog(false, R.string.submitting)
            val selectedMedications = mMedsToOrderAdapter!!.selectedMedications
            // The default medication is appended to the adapter's selection, so submit receives it
            // together with any checked items.
            if (mDefaultMedication != null) {
                selectedMedications.add(mDefaultMedication!!)
            }
            mPresenter.submit(selectedMedications)
        }
    }

    /**
     * When this view gains focus, the soft keyboard for the allergies field is hidden.
     */
    @OnFocusChange
    internal fun onRootFocusChanged(focused: Boolean) {
        if (focused) {
            ViewUtils.changeKeyboardVisibilityFromWindow(activity, mAllergies, false)
        }
    }

    /**
     * Paired with restoreState under the same key, so the Submit/Exit decision survives
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(MEDICATION_AVAILABLE_FOR_ORDER, mMedicationsAvailableForOrder)
    }

    /**
     * Builds a perform-action URI for the person whose id is read from this fragment's uri,
     * targeting "shipment_center", and hands it to the module callback.
     */
    @OnClick
    internal fun onStatusCenterClicked() {
        resetAllergiesFocusedState()
        mModuleCallback.onModuleActionAsked(
                ModuleUri.performActionView()
                        .forPerson(ModuleUri.getPersonId(uri))
                        .on("shipment_center")
                        .build()
        )
    }

    /**
     * The list adapters are created before super.onViewCreated, so they exist for anything that
     * runs during it; the refresh methods dereference them with !!. The delegate is then given the
     * card wrapper, module callback and uri, and is registered as a back-press interceptor. After
     * that it is bound to paymentPresenter and its events are forwarded to onPaymentEventSent.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setupMedOrderList()
        super.onViewCreated(view, savedInstanceState)
        paymentViewDelegate = ExpressRefillPaymentViewDelegate(viewLifecycleOwner, mPaymentRoot).apply {
            (this as? AmaliaCardComponents)?.setCardWrapperComponent(this@ExpressRefillFragment.findCardWrapperComponent())
            setModuleCallback(this@ExpressRefillFragment.findClosestModuleCallback())
            uri = this@ExpressRefillFragment.findUri()
            backPressInterceptorsCache.add(this)
        }
        paymentPresenter.bind(paymentViewDelegate)
        paymentViewDelegate.propagateEventsTo(::onPaymentEventSent)
    }

    @OnClick
    internal fun onWhereMyMedsClicked() {
        resetAllergiesFocusedState()
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_express_refill_other_medications)
    }

    /**
     * Both outcomes close the submit progress dialog; a failure also shows its error message as an
     * alert toast.
     */
    public override fun onViewStateReceived(viewState: ViewState) {
        super.onViewStateReceived(viewState)
        when (viewState) {
            is ExpressRefillViewState.SubmitSuccess -> hideProgressDialog()
            is ExpressRefillViewState.SubmitFailed -> {
                hideProgressDialog()
                CareDroidToast.showText(activity, viewState.errorMsg, CareDroidToast.Style.ALERT, Toast.LENGTH_SHORT)
            }
        }
    }

    /**
     * Does nothing without a view. The address line stays hidden unless every required part is
     * present.
     */
    override fun refreshAddressView(address: PharmacyFlowAddress) {
        if (ensureView()) {
            ViewUtils.toggleVisibility(address.hasFullAddress(), mAddress)
            if (address.hasFullAddress()) {
                mAddress.text = address.formatAddress()
            }
        }
    }

    /**
     * With no stored allergies, the field shows the secondary hint. Otherwise the primary hint is
     * applied, and the stored text is copied in only if the field is empty, so text already typed
     * is not overwritten. Clearing focus afterwards leaves the field unfocused after each refresh.
     */
    override fun refreshAllergiesView() {
        if (ensureView()) {
            val allergies = mPerson!!.dossier.allergies
            if (TextUtils.isEmpty(allergies)) {
                mAllergiesContainer.applySecondaryHint()
            } else {
                mAllergiesContainer.applyPrimaryHint()
                if (mAllergiesContainer.isEmpty) {
                    mAllergiesContainer.setText(allergies)
                }
            }
            mAllergies.clearFocus()
        }
    }

    /**
     * The flag starts as true, so a default medication always counts as orderable. In that mode
     * the default name is shown and the list-related controls are hidden. Otherwise both adapters
     * get their data and the flag follows the orderable list. Every orderable medication starts
     * selected: with 3 orderable meds, all 3 are checked and the "select meds" subtitle shows.
     * With 0, the status-center button appears and the subtitle uses the no-meds text, naming the
     * contact's best-fit name when the person is not self-care.
     */
    override fun refreshMedicationView(defaultMed: Medication?, medicationsAvailableForOrder: List<Medication>, previouslyOrderedMedication: List<Medication>) {
        if (ensureView()) {
            mMedicationsAvailableForOrder = true
            ViewUtils.toggleVisibility(defaultMed != null, mMedicationDefault)
            ViewUtils.toggleVisibility(defaultMed == null, mMedicationsSubtitle)
            if (defaultMed != null) {
                mMedicationDefault.text = defaultMed.name
                mWhereMyMedsQuestion.visibility = View.GONE
                mAddMedsBtn.visibility = View.GONE
                statusCenterBtn.visibility = View.GONE
            } else {
                mMedsToOrderAdapter!!.setData(medicationsAvailableForOrder)
                mMedsPreviouslyOrderedAdapter!!.setData(previouslyOrderedMedication)
                mMedicationsAvailableForOrder = !medicationsAvailableForOrder.isEmpty()
                if (mMedicationsAvailableForOrder) {
                    mMedsToOrderAdapter!!.setSelectedMedications(medicationsAvailableForOrder)
                    mWhereMyMedsQuestion.visibility = View.VISIBLE
                    mAddMedsBtn.visibility = View.GONE
                    statusCenterBtn.visibility = View.GONE
                } else {
                    statusCenterBtn.visibility = View.VISIBLE
                    mAddMedsBtn.visibility = View.GONE
                }

                val descriptionNoMeds = if (mPerson!!.isSelfCareBeloved) getString(R.string.module_express_refill_medications_subtitle_no_meds) else getString(R.string.module_express_refill_medications_subtitle_no_meds_non_selfcare, mPerson!!.contact.bestFitName)
                mMedicationsSubtitle.text = if (mMedicationsAvailableForOrder) getString(R.string.module_express_refill_medications_subtitle_select_meds) else descriptionNoMeds
            }
        }
    }

    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)
        mMedicationsAvailableForOrder = savedInstanceState.getBoolean(MEDICATION_AVAILABLE_FOR_ORDER)
    }

    public override fun updateView() {

        // Steps 2 and 3 count a default medication as orderable, as step 1 does, even when the
        // orderable list is empty.
        val medsToOrder = mOrderableMedications
        val medsPreviouslyOrdered = mPreviouslyOrderedMedications
        // Example: an empty orderable list plus a default medication gives true, so all four
        // sections are shown and the address and allergies are refreshed.
        val hasMedsToOrder = !medsToOrder.isEmpty() || mDefaultMedication != null

        // 1) Refresh the medication section
        refreshMedicationView(mDefaultMedication, medsToOrder, medsPreviouslyOrdered)

        // 2) Refresh visibility of entries
        val entriesVisibility = hasMedsToOrder
        ViewUtils.toggleVisibility(entriesVisibility, mMedListRoot, mShippingRoot, mAllergiesRoot, mPaymentRoot)

        // The "where are my meds" container is hidden on every refresh.
        val whereMyMedsEntryVisibility = false
        ViewUtils.toggleVisibility(whereMyMedsEntryVisibility, mWhereMyMedsContainer)

        // 3) Update section content
        if (hasMedsToOrder) {
            val address = mPerson!!.pharmacyAddress
            refreshAddressView(address)
            refreshAllergiesView()
        }

        refreshFlowPageUi()
    }

    /**
     * Moving focus to mRoot takes it off the allergies field. Navigation and the Done action call
     * this before leaving the field.
     */
    private fun resetAllergiesFocusedState() {
        if (ensureView()) {
            ViewUtils.focusOnView(mRoot)
        }
    }

    /**
     * The medication list is forced to re-layout whenever its data changes; the previously-ordered
     * list gets no such flag.
     */
    private fun setupMedOrderList() {
        val context = requireContext()
        mMedsToOrderAdapter = MedicationStaticListAdapter(context)
        mMedList.setForceLayoutOnDatasetChange(true)
        mMedList.adapter = mMedsToOrderAdapter
        mMedsPreviouslyOrderedAdapter = PrescriptionStaticListAdapter(context)
        mOrderedMedsList.adapter = mMedsPreviouslyOrderedAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Writes the trimmed allergies text into the dossier of mPresenter.currentPerson.
     * onNextPageAsked calls this just before submit.
     */
    private fun updateRecords() {
        val person = mPresenter.currentPerson
        val dossier = person.dossier
        dossier.allergies = mAllergiesContainer.trimmedText
    }

    /**
     * Checks the address first and at most one toast is shown. The medication selection is checked
     * only when the address is valid and there is no default medication. Example: valid address,
     * no default, nothing checked gives a "selection required" toast, and blankFields reports
     * ["Medication"] to tracking.
     */
    private fun validOrder(): Boolean {
        var validOrder = true
        if (!isAddressValid) {
            validOrder = false
            CareDroidToast.showText(activity, R.string.module_express_refill_shipping_address_required, CareDroidToast.Style.ALERT)
        } else if (!isSingleMedOrderMode) {
            if (mMedsToOrderAdapter!!.selectedMedications.isEmpty()) {
                validOrder = false
                CareDroidToast.showText(activity, R.string.module_express_refill_medications_selection_required, CareDroidToast.Style.ALERT)
            }
        }
        if (!validOrder) {
            trackFormInvalidAction(blankFields, null)
        }
        return validOrder
    }

    companion object {
        val TAG: String = ExpressRefillFragment::class.java.simpleName

        /**
         * The saved-state key is derived from TAG, tying it to this class name.
         */
        private val MEDICATION_AVAILABLE_FOR_ORDER = Authorities.createKeyConst(TAG, "meds.available.for.order")

        /**
         * Creates the fragment through BaseFragment.setupInstance with the given uri; the
         * constructor takes no arguments.
         */
        @JvmStatic
        fun newInstance(uri: Uri): ExpressRefillFragment {
            return BaseFragment.setupInstance(ExpressRefillFragment(), uri)
        }
    }
}// Require empty constructor
