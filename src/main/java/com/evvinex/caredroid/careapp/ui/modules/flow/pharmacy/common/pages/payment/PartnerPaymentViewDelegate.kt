/*
 * Binds the partner payment page's views into the shared PaymentUIImpl contract and adapts its
 * rendering for the pharmacy flow. User actions become pushed events: the CTA clears any card
 * error and asks for a card scan, provider switches are forwarded, and the no-copays pill sends a
 * pharmacy-only event. Payment states then set the texts. Pending restores the default title,
 * while scanned and done show the added-card title and CTA. Pending also shows the no-copays pill
 * only when no payment is required.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.payment

import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.ktx.applyText
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentUIImpl
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewEvent
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewState
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.talmetec.amalia.core.ViewState

internal class PartnerPaymentViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view), PaymentUIImpl {

    /**
     * This layout has no debug provider selector, so the contract's selector is null.
     */
    override val debugPaymentProviderSelector: RadioGroup? = null
    /**
     * Read by toggleNoCopaysVisibility: while this is true, the no-copays pill stays hidden
     * whatever the payment requirement.
     */
    override var showDoneCta: Boolean = false

    override val title : TextView = findViewById(R.id.module_self_service_payment_title)
    override val subTitle : TextView = findViewById(R.id.module_self_service_payment_subtitle)
    override val cta : Button = findViewById(R.id.module_self_service_payment_scan_btn)
    override val paymentDetailsRoot : ConstraintLayout = findViewById(R.id.payment_card_details_root)
    override val paymentDetailsImage : ImageView = findViewById(R.id.payment_card_details_card_image)
    override val paymentDetails : TextView = findViewById(R.id.payment_card_details_details)
    override val paymentErrorRoot : View = findViewById(R.id.module_self_service_payment_error_root)
    override val paymentErrorTitle : TextView = findViewById(R.id.module_self_service_payment_error_title)
    override val paymentErrorDetails : TextView = findViewById(R.id.module_self_service_payment_error_detail)

    override val disclaimers : LinearLayout = findViewById(R.id.module_self_service_payment_disclaimer_container)
    val noCopaysBtn :PillButton = findViewById(R.id.module_self_service_payment_no_copays)

    override val progressDialog: ProgressDialog = createProgressDialog()
    override val activity : FragmentActivity = rootView.activity()

    /**
     * Sits after every view property because Kotlin runs initializers in source order; placed
     * above them, setupInitialState would read views that are not yet assigned.
     */
    init {
        setupInitialState()
    }

    override fun setupInitialState() {
        super.setupInitialState()
        title.setText(R.string.module_self_service_payment_title)
        subTitle.setText(R.string.module_self_service_payment_subtitle)
        // NoCopaySelected is a PaymentViewEvent subtype, so it is pushed through the same call as
        // ScanCard and SwitchProvider.
        noCopaysBtn.setOnClickListener { pushEvent(PharmacyPaymentViewEvent.NoCopaySelected) }
    }

    override fun onCtaClicked() {
        // Clears a previous card error before a new scan starts, so the old error does not stay on
        // screen.
        hideCreditCardErrorDetails()
        pushEvent(PaymentViewEvent.ScanCard(AmaliaModuleData(uri, moduleCallback)))
    }

    override fun onSwitchProviderClicked(desiredPaymentProvider: PaymentProvider) {
        pushEvent(PaymentViewEvent.SwitchProvider(desiredPaymentProvider))
    }

    fun toggleNoCopaysVisibility(paymentRequired: Boolean) {
        // Example: with showDoneCta false and paymentRequired false, the pill shows; with
        // paymentRequired true, or with showDoneCta true, it is hidden.
        if (showDoneCta) {
            noCopaysBtn.hide()
        } else {
            with (noCopaysBtn) { applyVisibility(isVisible = !paymentRequired) }
        }
    }

    override fun showCreditCardPending(paymentProvider: PaymentProvider) {
        super.showCreditCardPending(paymentProvider)
        // Restores the default title, which the scanned state replaces with the added-card title.
        title.setText(R.string.module_self_service_payment_title)
        subTitle.applyText(text = R.string.module_self_service_payment_subtitle)
    }

    override fun showCreditCardDone(paymentMethod: PaymentMethod) {
        // Because showCreditCardScanned runs after the inherited done handling, its title, CTA
        // text and hidden subtitle and pill are what the done state finally shows.
        super.showCreditCardDone(paymentMethod)
        // The done state reuses the scanned-card layout.
        showCreditCardScanned(paymentMethod)
    }

    override fun showCreditCardScanned(paymentMethod: PaymentMethod) {
        // The inherited scanned rendering runs first, so the texts set below override it.
        super.showCreditCardScanned(paymentMethod)
        title.setText(R.string.module_self_service_payment_added_title)
        cta.setText(R.string.module_self_service_payment_already_added_btn)

        subTitle.hide()
        noCopaysBtn.hide()
    }

    override fun renderViewState(state: ViewState) {
        // Explicitly calls PaymentUIImpl's renderViewState, then adds the no-copays rule for the
        // pending state.
        super<PaymentUIImpl>.renderViewState(state)
        when (state) {
            is PaymentViewState.PaymentMethodPending -> {
                // Unlike toggleNoCopaysVisibility, this ignores showDoneCta and shows the pill
                // exactly when state.paymentRequired is false.
                with (noCopaysBtn) { applyVisibility(isVisible = !state.paymentRequired) }
            }
        }
    }
}
