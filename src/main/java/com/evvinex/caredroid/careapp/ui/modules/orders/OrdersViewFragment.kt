/*
 * Shows a person's orders and saved payment card, with debug controls for launching order flows.
 * When the base fragment loads the person, OrderViewPostProcessor fetches medications and orders.
 * onSegmentPeopleLoaded then builds the list adapter once and fills the order list and payment
 * card from that processor's results. The order-sync and payment handlers and a long click that
 * clears payment info each restart the URI loader, so the same load path runs again. The two
 * checkboxes store force-flow flags in DebugPrefs, and picking a flow builds a CI URI that is
 * handed to the ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.orders

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnCheckedChanged
import butterknife.OnLongClick

import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.DebugPrefs
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.controller.PaymentController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.sync.OrdersSyncEvent
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.common.CreditCardUtil
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.postprocessors.PersonPostProcessor
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderUtil
import com.evvinex.caredroid.careapp.ui.modules.medications.MedicationQuery
import com.evvinex.caredroid.careapp.ui.view.CZTextInputLayoutSpinner
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.personId
import com.evvinex.caredroid.ktx.toast
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.squareup.otto.Subscribe

class OrdersViewFragment : BaseFragment() {

    /**
     * The selected type decides which URI builder onFlowSelected uses; only "webflows" and
     * "make_offer" produce a URI, and any other value shows an alert instead.
     */
    @BindView(R.id.module_order_view_flow_ciuri_type)
    lateinit var mCiUriType: CZTextInputLayoutSpinner
    @BindView(R.id.module_order_view_flow_selector)
    lateinit var flowSpinner: CZTextInputLayoutSpinner

    @BindView(R.id.module_order_view_force_flow_checkbox)
    lateinit var mForceFlowCheckBox: CheckBox
    @BindView(R.id.module_order_view_force_webflow_checkbox)
    lateinit var mForceWebflowCheckBox: CheckBox

    @BindView(R.id.module_order_view_payment_container)
    lateinit var mPaymentContainer: ConstraintLayout
    @BindView(R.id.module_order_view_payment_details)
    lateinit var mPaymentDetails: TextView
    @BindView(R.id.module_order_view_payment_image)
    lateinit var mPaymentImage: ImageView
    @BindView(R.id.module_order_view_order_list)
    lateinit var orderList: RecyclerView

    /**
     * Set in onCreate by casting parentFragment, so the fragment must sit inside a parent that
     * implements ModuleCallback or the cast throws; setCallback can replace it later.
     */
    lateinit var moduleCallback: ModuleCallback
    /**
     * Assigned only in getSegmentPeoplePostProcessor; onSegmentPeopleLoaded reads its results, so
     * accessing it before that method runs throws UninitializedPropertyAccessException.
     */
    lateinit var postProcessor: OrderViewPostProcessor

    var medications: List<Medication> = ArrayList()

    private var selectedStoreId: String? = null
    private var mOrders: List<Order>? = null
    private var mPerson: Person? = null
    lateinit var messageView: View
    /**
     * Keeps the adapters from being created more than once; every later load reuses the same
     * itemAdapter and refills it.
     */
    private var adaptersInitialized = false

    lateinit var layoutManager : LinearLayoutManager

    private lateinit var itemAdapter : ItemAdapter<AbstractItem<*, *>>
    private lateinit var fastAdapter : FastAdapter<IItem<*, *>>

    private var debugAdapter: ItemAdapter<AbstractItem<*, *>>? = null
    private var paymentAdapter: ItemAdapter<AbstractItem<*, *>>? = null

    /*
     * LifeCycle
     */

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_orders
    }

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        moduleCallback = parentFragment as ModuleCallback
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The flow is read from the spinner first; the text and list selection are then cleared,
        // leaving the field empty for the next pick.
        flowSpinner.setOnItemClickListener { parent, view, position, id ->
            onFlowSelected(flowSpinner.selectedItem)
            flowSpinner.setText(null as CharSequence?)
            flowSpinner.clearListSelection()
        }

        // Restores both checkboxes from the same DebugPrefs keys that the OnCheckedChanged
        // handlers write.
        mForceFlowCheckBox.isChecked = DebugPrefs.get().getBoolean("FORCE_ORDER_FLOW_SELECTION")
        mForceWebflowCheckBox.isChecked = DebugPrefs.get().getBoolean("FORCE_ORDER_FLOW_WEB_VERSION")
    }

    fun setCallback(callback: ModuleCallback) {
        moduleCallback = callback
    }

    private fun initAdapter() {
        if (!adaptersInitialized) {
            itemAdapter = ItemAdapter()
            fastAdapter = FastAdapter.with(listOf(itemAdapter))
            // The cast to OrderDetailsItem holds because updateOrderView adds only
            // OrderDetailsItem entries to this adapter; returning true marks the click as
            // consumed.
            fastAdapter.withOnClickListener { v, adapter, item, position ->
                onOrderSelected((item as OrderDetailsItem).order)
                true
            }

            orderList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            orderList.adapter = fastAdapter

            adaptersInitialized = true
        }
    }

    private fun onOrderSelected(order: Order) {
        toast("Clicked on order!")

        // Inflates a fresh view on every click and shows the whole order as pretty-printed JSON;
        // context!! throws if the fragment is detached.
        messageView = LayoutInflater.from(context).inflate(R.layout.include_order_debug_json, null, false)
        val message = messageView.findViewById<TextView>(R.id.order_debug_json_value)
        message.text = GsonFactory.prettyPrint(order)

        val builder = AlertDialog.Builder(context!!)
                .setTitle(order.mOfferName)

        builder.setView(messageView)
                .setCancelable(true)

        builder.setPositiveButton("Ok") { dialog, i ->
            dialog.dismiss()
        }.show()
    }

    /*
     * Checkbox
     */
    @OnCheckedChanged(R.id.module_order_view_force_flow_checkbox)
    fun onForceFlowChecked(checked: Boolean) {
        val prefs = DebugPrefs.get()
        prefs.editor.putBoolean("FORCE_ORDER_FLOW_SELECTION", checked).apply()
    }

    @OnCheckedChanged(R.id.module_order_view_force_webflow_checkbox)
    fun onForceWebflowChecked(checked: Boolean) {
        val prefs = DebugPrefs.get()
        prefs.editor.putBoolean("FORCE_ORDER_FLOW_WEB_VERSION", checked).apply()
    }

    @OnLongClick(R.id.reload_view_content)
    fun onDeletePaymentInfoViaLongClick(): Boolean {
        // Clears the stored payment for the person in this fragment's uri, then reloads so
        // updatePaymentView hides the now-empty payment container.
        PaymentController.getInstance().clearPaymentInfo(uri.personId())
        restartUriLoader()
        return true
    }

    /*
     * Implementation
     */

    private fun onFlowSelected(flow: String) {
        // A null type means no URI type was chosen, so nothing is dispatched.
        val type = mCiUriType.selectedItem
        if (type == null) {
            CareDroidToast.showText(context, "Unable to support this uri", CareDroidToast.Style.ALERT)
            return
        }

        val uri: String

        // For example, type "make_offer" with flow F yields generateMakeOfferCiUri(F). "webflows"
        // uses the session's person id to build the URI, while the action itself is built for this
        // fragment's uri.
        when (type) {
            "webflows" -> {
                val controller = SessionController.getInstance()
                uri = FlowResolver.generateWebFlowUri(flow, controller.personId).toString()
            }

            "make_offer" -> uri = FlowResolver.generateMakeOfferCiUri(flow).toString()

            else -> {
                CareDroidToast.showText(context, "Unable to support this uri", CareDroidToast.Style.ALERT)
                return
            }
        }

        // Shows the generated URI as an alert toast before passing the action to the callback.
        CareDroidToast.showText(context, uri, CareDroidToast.Style.ALERT)
        moduleCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri).forPerson(this.uri).build())
    }

    override fun getSegmentPeoplePostProcessor(): PersonPostProcessor {
        // A new processor is created on each call, bound to the current uri; its person local id
        // is read once, when it is constructed.
        postProcessor = OrderViewPostProcessor(uri)
        return postProcessor
    }

    override fun onSegmentPeopleLoaded(person: Person) {
        // initAdapter must run before updateOrderView, because updateOrderView adds items to
        // itemAdapter.
        initAdapter()

        updateView(person)
        updateMedicationsView(postProcessor.mMedications)
        updateOrderView(postProcessor.mOrders)
        updatePaymentView(person)
        refreshView()
    }

    private fun updatePaymentView(person: Person) {
        // Runs only when ensureView() returns true.
        if (ensureView()) {
            val paymentInfo = PaymentController.getInstance().getPaymentInfo(person.localId)
            // Visibility follows whether payment info exists. The image and text are set only when
            // it exists, so a hidden container keeps its last values.
            ViewUtils.toggleVisibility(paymentInfo != null, mPaymentContainer)

            if (paymentInfo != null) {
                val drawable = CreditCardUtil.getCardImage(context!!, paymentInfo)
                mPaymentImage.setImageDrawable(drawable)

                // Joins the formatted card number and expiry with a comma and a space, giving a
                // string like "<card number>, <expiry>".
                val string = String.format("%s, %s",
                        paymentInfo.formatCreditCardNumber(),
                        paymentInfo.formatExpirationDate())

                mPaymentDetails.text = string
            }
        }
    }

    @Subscribe
    fun onOrderSynced(event: OrdersSyncEvent) {
        // Reloads only when progress is exactly 100; intermediate progress events are ignored.
        if (event.progress == 100) {
            restartUriLoader()
        }
    }

    @Subscribe
    fun onPaymentAdded(event: BraintreePaymentEvent) {
        // Only a SUCCESS result triggers a reload, so the new card appears in the payment
        // container.
        if (event.mResult == BraintreePaymentEvent.Result.SUCCESS) {
            restartUriLoader()
        }
    }

    private fun updateOrderView(orders: List<Order>) {
        // An empty list returns early and leaves the previous items on screen. The items come from
        // postProcessor.mOrders, which is the same list onSegmentPeopleLoaded passes in.
        if (ensureView() && !orders.isEmpty()) {
            mOrders = postProcessor.mOrders

            // Clearing first stops a reload from duplicating entries; one OrderDetailsItem is
            // added per order, in list order.
            itemAdapter.clear()
            for (order in postProcessor.mOrders) {
                itemAdapter.add(OrderDetailsItem(order))
            }
        }
    }

    private fun updateMedicationsView(medications: List<Medication>) {
        this.medications = medications
    }

    private fun updateView(person: Person) {
        mPerson = person
    }

    private fun refreshView() {
        ensureView()
    }

    /**
     * Runs on the loader path. After the base processor returns the person, it queries medications
     * and orders by the person local id parsed from the uri and keeps them for
     * onSegmentPeopleLoaded.
     */
    class OrderViewPostProcessor(private val mUri: Uri) : PersonPostProcessor() {
        lateinit var mOrders: List<Order>
        internal var mMedications: List<Medication> = ArrayList()
        private val mPersonLocalId: Long

        init {
            mPersonLocalId = ModuleUri.getPersonId(mUri)
        }

        override fun postQueryProcessor(result: LoaderResult<List<Person>>): Person {
            val person = super.postQueryProcessor(result)
            // Queries by the id from the uri rather than by the returned person's own id.
            mMedications = MedicationQuery.getMedications(mPersonLocalId)
            mOrders = OrderUtil.getOrders(mPersonLocalId)
            return person
        }
    }

    /**
     * These values match the string literals that the when in onFlowSelected checks.
     */
    interface CiUriTypeNames {
        companion object {
            val WEBFLOWS = "webflows"
            val MAKE_OFFER = "make_offer"
        }
    }

    companion object {
        val TAG = OrdersViewFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): OrdersViewFragment {
            // Passes the uri to BaseFragment.setupInstance, which returns the fragment that the
            // rest of this class works with.
            return BaseFragment.setupInstance(OrdersViewFragment(), uri)
        }
    }
}
