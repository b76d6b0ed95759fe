/*
 * Runs the payment page of a pharmacy self-service flow. It builds a PartnerPaymentViewDelegate
 * over the inflated view and binds it to a PaymentPresenter. The delegate's view events and the
 * presenter's states are routed back into handlers here. Otto bus events switch the payment
 * provider or toggle the no-copay option. The next button and right lock follow whether the
 * presenter holds a current payment method, so the page UI is refreshed whenever a payment state
 * arrives. Subclasses relabel the page through open hooks and the exposed title, subtitle and
 * button.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.payment

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.LocalOrderDataChangedEvent
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.payment.PharmacyPaymentViewEvent.NoCopaySelected
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentPresenter
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewEvent.ScanCard
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewEvent.SwitchProvider
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewState.CreditCardProcessed
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewState.PaymentMethodAvailable
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewState.PaymentMethodPending
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

open class SelfServicePaymentFragment: BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {

    companion object {

        @JvmStatic
        fun newInstance(uri: Uri): SelfServicePaymentFragment =
                BaseFragment.setupInstance(SelfServicePaymentFragment(), uri)
    }

    //region: L I F E C Y C L E

    override fun getLayoutId() = R.layout.fragment_module_self_service_payment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The delegate is created only here, so the view getters below and ensureNoCopayButton
        // fail if called before onViewCreated. Adding it to backPressInterceptorsCache lets it
        // take part in back-press handling.
        delegate = PartnerPaymentViewDelegate(viewLifecycleOwner, view).also {
            // Only delegates that render cards get the wrapper component
            val component: Any = it
            if (component is AmaliaCardComponents) {
                component.setCardWrapperComponent(findCardWrapperComponent())
            }
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
            backPressInterceptorsCache.add(it)
        }

        // The presenter is bound to the delegate first. Then the delegate's events are sent to
        // onEventReceived and the presenter's states to onStatesSent.
        presenter.apply {
            bind(delegate)
            delegate.propagateEventsTo(::onEventReceived)
            this.propagateStatesTo(::onStatesSent)
        }

        // Sets the initial no-copay visibility from the stored order data. Later changes arrive
        // through onPaymentRequirementChanged.
        ensureNoCopayButton(localOrderData.paymentRequired)

        // The presenter may already hold a payment method, so the config is computed now rather
        // than waiting for a state.
        refreshFlowPageUi()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    //endregion

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // With no current payment method, this is false: swiping right is locked and next is
        // disabled. Once a method is set, both are opened.
        val validPaymentState = validPaymentState()
        return super.getFlowPageUiConfig().toBuilder()
                .hideToolbar(true)
                .lockRight(!validPaymentState)
                .nextButtonEnabled(validPaymentState)
                .build()
    }

    override fun getAnalyticsPageName() = "Credit card"

    override fun getAbandonedPageValue() = "page-payment"

    //region: E V E N T S

    @Subscribe
    fun onPaymentRequirementChanged(event: LocalOrderDataChangedEvent.PaymentRequirementChanged) {
        // Bus events can arrive when there is no view, so the delegate is touched only when
        // ensureView returns true.
        if (ensureView()) {
            ensureNoCopayButton(event.required)
        }
    }

    @Subscribe
    fun onPharmacyChanged(event: LocalOrderDataChangedEvent.PharmacyChanged) {
        // The new pharmacy's provider is passed to the presenter. Any resulting payment state
        // returns through onStatesSent.
        val partnerPaymentProvider = event.pharmacy.paymentProvider
        presenter.onViewEvent(SwitchProvider(partnerPaymentProvider))
    }

    private fun onEventReceived(event: ViewEvent) {
        // Any other view event is ignored here.
        when (event) {
            is ScanCard -> onScanCreditCardClicked()

            is NoCopaySelected -> onNoCopaysClicked()
        }
    }

    /**
     * The UI is refreshed before the hooks run, so the next button already reflects the new
     * payment method when a subclass relabels the page.
     */
    private fun onStatesSent(state: ViewState) {
        when (state) {
            is CreditCardProcessed -> onCreditCardProcessed()

            is PaymentMethodAvailable -> { refreshFlowPageUi(); showCreditCardScanned() }

            is PaymentMethodPending -> { refreshFlowPageUi(); showCreditCardPending() }
        }
    }

    //endregion

    //region: U I

    /**
     * Run after the delegate has drawn the state, so variants can relabel the page.
     */
    open fun showCreditCardScanned() {}

    open fun showCreditCardPending() {}

    /**
     * These getters read the delegate on every access and are only valid once the view exists.
     */
    val mTitle: TextView get() = delegate.title

    val mSubTitle: TextView get() = delegate.subTitle

    val mScanCardBtn: Button get() = delegate.cta

    /**
     * Passes the payment-required flag straight through as the visibility of the no-copay control.
     */
    private fun ensureNoCopayButton(visible: Boolean) {
        delegate.toggleNoCopaysVisibility(visible)
    }

    //endregion

    //region: V I E W - E V E N T S

    private fun onScanCreditCardClicked() {
        trackAction("Scan tapped")
    }

    private fun onNoCopaysClicked() {
        trackAction("Not now")
        // Skipping payment advances at once, even though no payment method is set.
        mFlowInteractionCallback.nextPage()
    }

    //endregion

    //region: P R E S E N T E R - E V E N T S

    private fun onCreditCardProcessed() {
        trackAction("Payment added")
        refreshFlowPageUi()

        // Unlike the no-copay path, a processed card moves on through the delayed navigation.
        nextPageWithDelay()
    }

    //endregion

    private fun validPaymentState() = presenter.currentPaymentMethod != null

    //region: V A R S

    private lateinit var delegate: PartnerPaymentViewDelegate

    /**
     * The presenter is supplied through presenterProviderExt. It is built from the current
     * pharmacy's payment provider and the order's payment-required flag.
     */
    private val presenter by presenterProviderExt {
        PaymentPresenter(localOrderData.pharmacy.paymentProvider, false, localOrderData.paymentRequired)
    }

    //endregion
}
