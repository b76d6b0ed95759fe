/*
 * Drives the retail offer order flow on top of BaseOrderFlowFragment. Once the base class loads
 * the segment person, the activity-scoped RetailFlowViewModel is asked for that person's category
 * and product. Its LiveData result sets productLoaded and requests flow initialization again,
 * which ensureFlowReadyForInitialization holds back until then. Pages are then added depending on
 * whether the person is an existing subscriber and whether payment info is already on file.
 * Order-load and duplicate-order callbacks route to the confirmation or FAQ page, and analytics
 * events gain product and category details once loaded.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail

import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Category
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.OrderFlowCallback
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.LocalOrderData
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailConfirmationFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailDeliveryAddressFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailDescriptionFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailFaqFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailPaymentFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages.RetailSummaryFragment
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.StringExt
import com.evvinex.caredroid.ktx.activityOrThrow

/**
 * Order flow for retail offers.
 */
class RetailFlowFragment : BaseOrderFlowFragment(), OrderFlowCallback {
    /**
     * Scoped to the activity, so it outlives this fragment's view. The factory builds a
     * RetailFlowViewModel whatever class is requested, and hands it the CareDroidApplication if it
     * is a BaseAndroidViewModel.
     */
    private val retailFlowViewModel: RetailFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        return@lazy ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                return RetailFlowViewModel().apply {
                    if (this is BaseAndroidViewModel) {
                        setApplication(activityOrThrow().application as CareDroidApplication)
                    }
                } as VM
            }
        }).get(RetailFlowViewModel::class.java)
    }
    /**
     * category and product are set together, only by the view model observer; reading either
     * before productLoaded is true throws UninitializedPropertyAccessException.
     */
    private lateinit var category: Category
    private lateinit var product: Product
    private var productLoaded = false

    override fun getAnalyticsOfferType(): String = "Retail"
    override fun getFlowModule(): String = "retail_flow"
    override fun loadModuleUriComponents(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with the view lifecycle owner, so delivery stops when the view is destroyed. A
        // null value throws at it!!. Each emission overwrites both fields and asks for
        // initialization again.
        retailFlowViewModel.categoryProductPair.observe(viewLifecycleOwner!!, Observer {
            category = it!!.first
            product = it.second
            productLoaded = true
            requestInitializeFlow()
        })
    }

    override fun onSegmentPeopleLoaded(person: Person) {
        super.onSegmentPeopleLoaded(person)

        // The result of this call arrives through categoryProductPair, which is observed in
        // onViewCreated.
        retailFlowViewModel.loadData(person.localId, mOrderFlowParameters.ciurlName)
    }

    override fun updateOrderInfo(fragment: BaseOrderFlowPageFragment) {
        if (mOrder != null) {
            fragment.onSaveOrderAsked(mOrder)
        }
    }

    /**
     * Counts the entries the container holds, or returns 0 while the container or its id list is
     * null.
     */
    override fun getPagerStripPageCount() =
            mContainer?.containerEntryIds?.size ?: 0

    /**
     * Both the base class conditions and the product load must be met; the observer calls
     * requestInitializeFlow again once the product arrives.
     */
    override fun ensureFlowReadyForInitialization(): Boolean {
        return super.ensureFlowReadyForInitialization() && productLoaded
    }

    /**
     * Existing subscribers see only the FAQ page. Everyone else gets description, delivery
     * address, optional payment, summary and confirmation, in that order. For example, with
     * hasPaymentInfo true there are four pages and delivery address leads straight to summary.
     */
    override fun onAddPagesRequested() {
        if (isExistingSubscriber()) {
            addPage(R.id.page_flow_retail_faq, RetailFaqFragment::class.java)
        } else {
            addPage(R.id.page_flow_retail_description, RetailDescriptionFragment::class.java)
            addPage(R.id.page_flow_retail_delivery_address, RetailDeliveryAddressFragment::class.java)

            if (!skipPaymentPage()) {
                addPage(R.id.page_flow_retail_payment, RetailPaymentFragment::class.java)
            }

            addPage(R.id.page_flow_retail_summary, RetailSummaryFragment::class.java)
            addPage(R.id.page_flow_retail_confirmation, RetailConfirmationFragment::class.java)
        }
    }

    /**
     * A duplicate order that is complete counts as a success and jumps to confirmation; otherwise
     * the case is reported and the flow exits.
     */
    override fun onDuplicateOrderReceived() {
        if (order.mComplete) {
            showOrderSuccessUi()
        } else {
            CareDroidBugReport.report(Exception("Duplicate order received, but order is no longer marked as complete. Exited flow"))
            exitFlow()
        }
    }

    private fun isExistingSubscriber() = mOrderFlowParameters.existingSubscriber

    override fun onNotifyPageLostVisibility(goingForward: Boolean, previousPageFragment: BaseFlowPageFragment) {
        super.onNotifyPageLostVisibility(goingForward, previousPageFragment)
        // Logs the skipped payment page only when moving forward out of delivery address while
        // payment info exists, the step where payment would have come next.
        if (goingForward && skipPaymentPage() && previousPageFragment is RetailDeliveryAddressFragment) {
            trackOfferInteraction("Credit card", "Page skipped")
        }
    }

    private fun skipPaymentPage() = mOrderFlowParameters.hasPaymentInfo

    /**
     * A retail order is paid by card: the summary submits it only with a payment method on file, so the payment page
     * offers no way on without one.
     */
    override fun getLocalOrderData(): LocalOrderData = LocalOrderData(paymentRequired = true)

    /**
     * All eight name, delivery and offer fields must pass StringExt.isAllPresent; this method
     * checks no payment details.
     */
    override fun isOrderValidForSubmission(): Boolean {
        return StringExt.isAllPresent(mOrder.mFirstName,
                mOrder.mLastName,
                mOrder.mDeliveryStreet,
                mOrder.mDeliveryCity,
                mOrder.mDeliveryState,
                mOrder.mDeliveryZipCode,
                mOrder.mDeliveryPhoneNumber,
                mOrder.mOfferName)
    }

    /**
     * Copies the loaded product's sku into the order just before completion.
     */
    override fun onPreCompleteOrder() {
        mOrder.mSku = product.sku
    }

    override fun onTrackFlowCompletedExternal() {
        Analytics.getInstance().trackRetailSubscriber(category.afEventName)
    }

    /**
     * Acts only when a submit is pending and the loaded order is complete. Clearing
     * mSubmitRequested stops a later load from navigating again. Existing subscribers go to the
     * FAQ page instead of confirmation.
     */
    override fun onOrderLoadSuccess() {
        if (mSubmitRequested && mOrder.mComplete) {
            mSubmitRequested = false
            hideProgressDialog()

            if (isExistingSubscriber()) {
                showCannotServeUi()
            } else {
                showOrderSuccessUi()
            }
        }
    }

    private fun showOrderSuccessUi() {
        mContainer.setCurrentPage(R.id.page_flow_retail_confirmation, false)
    }

    /**
     * The FAQ page is added here because the page list of a new subscriber does not contain it.
     */
    private fun showCannotServeUi() {
        Analytics.getInstance().trackOfferUnavailableExternal()
        addPage(R.id.page_flow_retail_faq, RetailFaqFragment::class.java)
        mContainer.setCurrentPage(R.id.page_flow_retail_faq, false)
    }

    /**
     * Negative is call us, neutral (no) leaves the flow, and positive (yes) keeps the user in the
     * flow. Each choice is tracked under the abandoned offer panel.
     */
    override fun showAbandonFlowDialog() {
        val builder = AlertDialog.Builder(activity!!)

        builder.setTitle(R.string.module_retail_abandon_dialog_title)
        builder.setMessage(R.string.module_retail_abandon_dialog_message)

        builder.setNegativeButton(R.string.module_retail_abandon_dialog_call_us) { _, _ -> onCallUsClicked() }
        builder.setNeutralButton(R.string.no) { _, _ -> onDiscontinueFlowClicked() }
        builder.setPositiveButton(R.string.yes) { dialogInterface, _ ->
            dialogInterface.dismiss()
            onContinueFlowClicked()
        }

        builder.show()
        trackOfferInteraction("Abandoned offer panel", "Page viewed")
    }

    private fun onCallUsClicked() {
        // Opens the dialer with the phone string resource, then exits the flow and tracks the
        // choice.
        startActivity(IntentUtils.createDialerIntent(Uri.parse(getString(R.string.module_retail_abandon_dialog_call_us_phone_str))))
        exitFlow()
        trackOfferInteraction("Abandoned offer panel", "Call us")
    }

    /**
     * Adds product and category analytics names only after the product has loaded, since both
     * lateinit fields are unset before that.
     */
    override fun trackOfferInteractionAdditionalPropertiesAsked(page: String,
                                                                action: String,
                                                                properties: Analytics.Properties) {
        super.trackOfferInteractionAdditionalPropertiesAsked(page, action, properties)
        if (productLoaded) {
            properties.product(product.analyticsName).productCategory(category.analyticsName)
        }
    }

    /**
     * Sends which page was abandoned and the mSubmittedWithError flag along with the cancel event.
     */
    private fun onDiscontinueFlowClicked() {
        exitFlow()
        val abandonProperties = HashMap<String, Any?>()
        abandonProperties["Abandoned page"] = abandonedPageValue
        abandonProperties["Submitted with error"] = mSubmittedWithError
        trackOfferInteraction("Abandoned offer panel", "Cancel offer", abandonProperties)
    }

    private fun onContinueFlowClicked() {
        trackOfferInteraction("Abandoned offer panel", "Continue offer")
    }

    companion object {

        val TAG = RetailFlowFragment::class.java.canonicalName

        /**
         * Builds the fragment through setupInstance with the URI that launched the flow.
         */
        @JvmStatic
        fun newInstance(uri: Uri): RetailFlowFragment {
            return setupInstance(RetailFlowFragment(), uri)
        }
    }

}
