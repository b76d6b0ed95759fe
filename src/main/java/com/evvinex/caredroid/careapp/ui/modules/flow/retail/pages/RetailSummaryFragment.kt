/*
 * Shows the final order summary page of the retail flow and submits the order. Product text,
 * image, promo and totals come from an activity-scoped RetailFlowViewModel that is observed once
 * the view exists. Payment and address fields are filled when the base scan fragment calls the
 * refresh hooks. The next button becomes a submit button, and it only submits once the order has
 * both a full address with a name and a payment on file. The edit buttons either jump back to the
 * address page or start a new card scan.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Category
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.common.CreditCardUtil
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowScanCardFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.ui.modules.flow.retail.RetailFlowViewModel
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.longToast
import com.evvinex.caredroid.ktx.show
import kotlin.LazyThreadSafetyMode

class RetailSummaryFragment : BaseRetailScanFragment(), AbandonableFlowPage {

    @BindView(R.id.fragment_module_retail_summary_shipping_address)
    lateinit var mShippingAddress: TextView

    @BindView(R.id.fragment_module_retail_summary_payment_method)
    lateinit var mPaymentCardDetails: TextView

    @BindView(R.id.fragment_module_retail_summary_payment_method_image)
    lateinit var mPaymentCardImage: ImageView

    @BindView(R.id.fragment_module_retail_summary_disclaimer)
    lateinit var mDisclaimer: TextView

    @BindView(R.id.fragment_module_retail_summary_promo_description)
    lateinit var mPromoText: TextView

    @BindView(R.id.fragment_module_retail_summary_pay_text)
    lateinit var mTotalDueText: TextView

    @BindView(R.id.fragment_module_retail_summary_subtotal_text)
    lateinit var mSubtotalText: TextView

    @BindView(R.id.fragment_module_retail_summary_subtotal_value)
    lateinit var mSubtotalPriceText: TextView

    @BindView(R.id.fragment_module_retail_summary_promo_text)
    lateinit var mPromoLabelText: TextView

    @BindView(R.id.fragment_module_retail_summary_title)
    lateinit var mItemTitle: TextView

    @BindView(R.id.fragment_module_retail_summary_subtitle)
    lateinit var mItemSubtitle: TextView

    @BindView(R.id.fragment_module_retail_summary_img)
    lateinit var mItemImage: ImageView

    // Shared with the other retail flow pages through the activity scope.
    private val mRetailFlowViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Scoping to the activity means every retail page gets the same RetailFlowViewModel
        // instance. This factory only runs when the activity has no instance yet, and it hands the
        // new model the application before returning it.
        ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                val model = RetailFlowViewModel()
                if (model is BaseAndroidViewModel) {
                    model.setApplication(activityOrThrow().application as CareDroidApplication)
                }
                return model as VM
            }
        }).get(RetailFlowViewModel::class.java)
    }

    override fun getAnalyticsPageName(): String = "Order summary"

    override fun getLayoutId(): Int = R.layout.fragment_module_retail_summary

    override fun getAbandonedPageValue(): String = "page-summary"

    /**
     * Relabels the base config's next button as submit and sets lockRight, leaving every other
     * base setting unchanged.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder().nextButtonResId(R.string.submit).lockRight(true).build()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is refreshed before the observer is attached, so address and payment can appear
        // before product data arrives.
        refreshView()
        // Tying the observer to viewLifecycleOwner drops it when the view is destroyed and re-adds
        // it on recreation. A null pair would throw at the non-null assertion.
        mRetailFlowViewModel.categoryProductPair.observe(viewLifecycleOwner!!,
                Observer<Pair<Category, Product>?> { it -> applyProductView(it!!.second) })
    }

    /**
     * Copies the product's summary page strings straight into the views. Price text is shown
     * exactly as supplied, with no formatting here.
     */
    private fun applyProductView(product: Product) {
        CareDroidPicasso.with(context).load(product.imageUrl).into(mItemImage)

        mItemTitle.text = product.pages.summary.title
        mItemSubtitle.text = product.pages.summary.subtitle
        mSubtotalText.text = product.pages.summary.subtotalText
        mSubtotalPriceText.text = product.pages.summary.subtotalPrice

        // The promo label and text are shown or hidden together, so an absent promo leaves no
        // empty label behind.
        if (product.pages.summary.promo.isPresent()) {
            mPromoLabelText.show()
            mPromoText.show()
            mPromoText.text = product.pages.summary.promo
        } else {
            mPromoLabelText.hide()
            mPromoText.hide()
        }
        mTotalDueText.text = product.pages.summary.total
        mDisclaimer.text = product.pages.summary.disclaimer
    }

    override fun refreshPaymentView(method: PaymentMethod?) {
        // Nothing happens without a view. A null method leaves whatever card text and image were
        // shown before.
        if (ensureView()) {
            ViewUtils.closeKeyboardWithDelay(activity)
            method?.run {
                // The format string receives the formatted card number first and the expiration
                // date second.
                mPaymentCardDetails.text = getString(R.string.module_express_refill_payment_details)
                        .format(formatCreditCardNumber(), formatExpirationDate())
                mPaymentCardImage.setImageDrawable(CreditCardUtil.getCardImage(context!!, method))
            }
        }
    }

    override fun onCreditCardValidationError(creditCardVerification: CreditCardVerification) {
        super.onCreditCardValidationError(creditCardVerification)
        // Adds a decline toast on top of the base class's own validation-error handling.
        longToast(resId = R.string.module_self_service_payment_error_decline)
    }

    override fun refreshAddressView(pharmacyAddress: PharmacyFlowAddress) {
        if (ensureView()) {
            // An incomplete address leaves the previous text in place rather than clearing it.
            if (pharmacyAddress.hasFullAddressAndName()) {
                mShippingAddress.text = pharmacyAddress.formatAddressWithName()
            }
        } else {
            // This report is filed only when ensureView fails.
            CareDroidBugReport.report(Exception("Summary page was seen but address info was incomplete."))
        }
    }

    override fun onPageVisible() {
        super.onPageVisible()
        // Refreshing on each visible event picks up address or payment changes made on earlier
        // pages.
        refreshView()
    }


    override fun onNextPageAsked() {
        // An invalid order already showed its toast inside validOrder, so it is simply not
        // submitted here. The "Submit" action is tracked only after submitOrder is called.
        if (validOrder()) {
            mOrderFlowCallback.submitOrder()
            trackAction("Submit")
        }
    }

    /**
     * Both checks are always computed, but only the first failure produces a toast. For example,
     * with no address and no payment the user sees only the address-required message and false is
     * returned. After fixing the address, the next attempt shows the payment message.
     */
    private fun validOrder(): Boolean {
        val order = mOrderFlowCallback.order
        val hasFullAddressAndName = order.pharmacyAddress.hasFullAddressAndName()
        val hasPaymentOnFile = hasPaymentOnFile()
        if (!hasFullAddressAndName) {
            longToast(resId = R.string.module_retail_summary_shipping_address_required)
        } else if (!hasPaymentOnFile) {
            longToast(resId = R.string.module_retail_summary_payment_required)
        }
        return hasFullAddressAndName && hasPaymentOnFile
    }

    @OnClick(R.id.fragment_module_retail_summary_edit_address)
    fun onEditAddressClicked() {
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_retail_delivery_address)
        trackAction("Edit address")
    }

    @OnClick(R.id.fragment_module_retail_summary_edit_payment)
    fun onEditPaymentClicked() {
        // The scan flow is owned by the base class. The result comes back through
        // refreshPaymentView or onCreditCardValidationError.
        super.requestCreditCardScan()
        trackAction("Edit payment")
    }

    companion object {

        val TAG: String = RetailSummaryFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): RetailSummaryFragment {
            // setupInstance attaches the uri to the new fragment in the shared way the order flow
            // pages use.
            return BaseOrderFlowScanCardFragment.setupInstance(RetailSummaryFragment(), uri)
        }
    }
}
