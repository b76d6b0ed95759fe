/*
 * A debug fragment for one person: it loads that person's data, lets a tester build a flow URI and
 * send it to a parent module, and keeps two debug flags in DebugPrefs. During a load, the base
 * fragment runs an OrderViewPostProcessor, which also fetches the person's medications and
 * insurance provider, and onSegmentPeopleLoaded then copies those results into the fragment's
 * fields and views. Picking a flow in the flow spinner builds a URI of the kind chosen in the
 * URI-type spinner and passes it to moduleCallback as a module action. Otto events for a
 * successful Braintree payment or a finished insurance-provider sync restart the loader, so the
 * post-processor runs again.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.orders

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnCheckedChanged

import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.DebugPrefs
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.sync.BelovedsInsuranceProvidersSyncEvent
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent
import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.queryInsuranceProvider
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationQuery
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.squareup.otto.Subscribe

class OrdersViewFragment : BaseFragment() {

    @BindView(R.id.orders_list)
    lateinit var orderList: RecyclerView

    @BindView(R.id.debug_ci_uri_type)
    lateinit var mCiUriType: CZTextInputLayoutSpinner

    @BindView(R.id.forceFlowCheckbox)
    lateinit var mForceFlowCheckBox: CheckBox

    @BindView(R.id.forceWebflowCheckbox)
    lateinit var mForceWebflowCheckBox: CheckBox

    @BindView(R.id.flow_spinner)
    lateinit var flowSpinner: CZTextInputLayoutSpinner

    @BindView(R.id.insurance_provider_container)
    lateinit var insuranceProviderContainer: ConstraintLayout

    @BindView(R.id.insurance_provider_image)
    lateinit var insuranceProviderImage: ImageView

    @BindView(R.id.insurance_provider_details)
    lateinit var insuranceProviderDetails: TextView

    /**
     * Set in onCreate from the parent fragment, or replaced later through setCallback;
     * onFlowSelected sends its generated URIs here.
     */
    lateinit var moduleCallback: ModuleCallback

    private var mPerson: Person? = null

    /**
     * Created by getSegmentPeoplePostProcessor; onSegmentPeopleLoaded reads it, so the base
     * fragment must request the processor before it delivers a person, or this lateinit access
     * throws.
     */
    lateinit var postProcessor: OrderViewPostProcessor

    private lateinit var fastAdapter: FastAdapter<IItem<*, *>>
    private lateinit var itemAdapter: ItemAdapter<AbstractItem<*, *>>
    private lateinit var debugAdapter: ItemAdapter<AbstractItem<*, *>>
    private lateinit var paymentAdapter: ItemAdapter<AbstractItem<*, *>>

    @BindView(R.id.orders_payment_container)
    lateinit var mPaymentContainer: ConstraintLayout

    @BindView(R.id.orders_payment_details)
    lateinit var mPaymentDetails: TextView

    @BindView(R.id.orders_payment_image)
    lateinit var mPaymentImage: ImageView

    lateinit var messageView: View

    /**
     * Loads can repeat after restartUriLoader, so this flag makes sure the adapter and layout
     * manager are attached to the RecyclerView only once.
     */
    private var adaptersInitialized: Boolean = false
    private var selectedStoreId: String? = null

    var medications: List<Medication> = ArrayList()
    lateinit var layoutManager: LinearLayoutManager

    override fun getSegmentPeoplePostProcessor(): PersonPostProcessor {
        // A new processor is built on each request and bound to the fragment's current uri, so
        // earlier results are not carried over.
        postProcessor = OrderViewPostProcessor(uri)
        return postProcessor
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_orders
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null parent, or a parent that does not implement ModuleCallback, makes this cast throw
        // and the fragment fails to create.
        moduleCallback = parentFragment as ModuleCallback
    }

    private fun initAdapter() {
        if (!adaptersInitialized) {
            itemAdapter = ItemAdapter()
            fastAdapter = FastAdapter.with(listOf(itemAdapter))
            // Returning true tells FastAdapter the click has been handled, so a tapped row does
            // nothing else.
            fastAdapter.withOnClickListener(object : OnClickListener<IItem<*, *>> {
                override fun onClick(v: View?, adapter: IAdapter<IItem<*, *>>, item: IItem<*, *>, position: Int): Boolean {
                    return true
                }
            })

            orderList.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            orderList.setAdapter(fastAdapter)
            adaptersInitialized = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        flowSpinner.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view1, position, id ->
            val flowName = flowSpinner.selectedItem
            // The selected text is used as the flow name; clearing the text and the list selection
            // afterwards resets the spinner so the same flow can be picked again.
            onFlowSelected(flowName)
            flowSpinner.setText(null)
            flowSpinner.clearListSelection()
        })

        // The checkboxes start from the stored flags; the two OnCheckedChanged handlers below save
        // each toggle under the same keys.
        mForceFlowCheckBox.isChecked = DebugPrefs.get().getBoolean("FORCE_ORDER_FLOW_SELECTION")
        mForceWebflowCheckBox.isChecked = DebugPrefs.get().getBoolean("FORCE_ORDER_FLOW_WEB_VERSION")
    }

    @OnCheckedChanged(R.id.forceFlowCheckbox)
    fun onForceFlowChecked(checked: Boolean) {
        DebugPrefs.get().getEditor().putBoolean("FORCE_ORDER_FLOW_SELECTION", checked).apply()
    }

    @OnCheckedChanged(R.id.forceWebflowCheckbox)
    fun onForceWebflowChecked(checked: Boolean) {
        DebugPrefs.get().getEditor().putBoolean("FORCE_ORDER_FLOW_WEB_VERSION", checked).apply()
    }

    /**
     * For example, with type "webflows" and flow "x", it builds a web-flow URI for "x" and the
     * session's person id, shows it in a toast, and sends it as a perform-action ModuleUri for
     * this fragment's person; a null type or any other type only shows an alert toast.
     */
    private fun onFlowSelected(flowName: String) {
        val selectedCiUriType = mCiUriType.selectedItem
        if (selectedCiUriType != null) {
            // when compares the selected string with the CiUriTypeNames constants by equality.
            val generatedCiUri: String = when (selectedCiUriType) {
                CiUriTypeNames.WEBFLOWS -> {
                    val authentifiedUser = SessionController.getInstance().personId
                    FlowResolver.generateWebFlowUri(flowName, authentifiedUser).toString()
                }
                CiUriTypeNames.MAKE_OFFER -> FlowResolver.generateMakeOfferCiUri(flowName).toString()
                else -> {
                    CareDroidToast.showText(context, "Unable to support this uri", CareDroidToast.Style.ALERT, 0)
                    // Leaves the method early, so moduleCallback is not called for an unsupported
                    // type.
                    return
                }
            }

            CareDroidToast.showText(context, generatedCiUri, CareDroidToast.Style.ALERT, 0)
            val moduleUri = ModuleUri.performActionCiUri(generatedCiUri).forPerson(uri).build()
            moduleCallback.onModuleActionAsked(moduleUri)
        } else {
            CareDroidToast.showText(context, "Unable to support this uri", CareDroidToast.Style.ALERT, 0)
        }
    }

    /**
     * The processor filled its medications and insurance provider during this same load, so
     * reading them here gives the data for the person just delivered.
     */
    override fun onSegmentPeopleLoaded(person: Person) {
        initAdapter()
        updateView(person)
        updateMedicationsView(postProcessor.mMedications)
        updatePaymentView(person)
        updateInsuranceProviderView(postProcessor.insuranceProvider)

        refreshView()
    }

    @Subscribe fun onPaymentAdded(event: BraintreePaymentEvent) {
        // Only a SUCCESS result reloads the data; any other result is ignored.
        if (event.mResult == BraintreePaymentEvent.Result.SUCCESS) {
            restartUriLoader()
        }
    }

    @Subscribe
    fun onInsuranceProviderSynced(event: BelovedsInsuranceProvidersSyncEvent) {
        // Only a sync that has reached exactly 100 triggers a reload; events with lower progress
        // values change nothing.
        if (event.progress == 100) {
            restartUriLoader()
        }
    }

    private fun refreshView() {
        ensureView()
    }

    /**
     * When the view exists, the payment container is hidden, whatever person is passed in.
     */
    private fun updatePaymentView(person: Person?) {
        if (ensureView()) {
            ViewUtils.toggleVisibility(false, mPaymentContainer)
        }
    }
    
    /**
     * Lets a host that is not the parent fragment take over the callback that onCreate set.
     */
    fun setCallback(callback: ModuleCallback) {
        moduleCallback = callback
    }

    private fun updateView(person: Person?) {
        mPerson = person
    }

    private fun updateMedicationsView(medications: List<Medication>) {
        this.medications = medications
    }

    private fun updateInsuranceProviderView(insuranceProvider: BelovedsInsuranceProviders?) {
        // A null provider leaves the old text unchanged. With name "A" and code "B", the text
        // becomes "Name: A\nCode: B\n".
        if (insuranceProvider != null) {
            insuranceProviderDetails.text = StringBuilder()
                    .append("Name: ").append(insuranceProvider.name).append("\n")
                    .append("Code: ").append(insuranceProvider.code).append("\n")
                    .toString()
        }
    }

    /**
     * The values the URI-type spinner's selection is compared against in onFlowSelected.
     */
    interface CiUriTypeNames {
        companion object {
            val WEBFLOWS = "webflows"
            val MAKE_OFFER = "make_offer"
        }
    }


    /**
     * Extends the person query step so that the medications and the insurance provider are fetched
     * in the same load as the person.
     */
    class OrderViewPostProcessor constructor(private val mUri: Uri) : PersonPostProcessor() {
        /**
         * The person's local id is taken from the uri once, when the processor is built, and used
         * for the medication query.
         */
        private val mPersonLocalId: Long = ModuleUri.getPersonId(mUri)
        internal var mMedications: List<Medication> = ArrayList()

        var insuranceProvider: BelovedsInsuranceProviders? = null

        override fun postQueryProcessor(result: LoaderResult<List<Person>>): Person? {
            val person = super.postQueryProcessor(result)
            // The medication query uses the id from the uri rather than the returned person, so it
            // still runs when super returns null.
            mMedications = MedicationQuery.getMedications(mPersonLocalId)

            // The safe call leaves insuranceProvider null when no person was found.
            insuranceProvider = person?.queryInsuranceProvider()

            return person
        }
    }

    companion object {

        val TAG = OrdersViewFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): OrdersViewFragment {
            // The cast assumes setupInstance returns the fragment it was given, now set up with
            // this uri.
            return BaseFragment.setupInstance(OrdersViewFragment(), uri) as OrdersViewFragment
        }
    }
}
