/*
 * Binds the payment module's Android views to the PaymentUIImpl contract and turns user actions
 * into PaymentViewEvent objects. Every view is looked up once at construction, and then
 * setupInitialState runs. Rendering goes to the PaymentUIImpl implementation, and the other
 * display methods pass straight to the inherited versions, so this class mostly supplies the views
 * they act on. The CTA button's meaning depends on showDoneCta: while it is false a tap starts a
 * card scan, and once it is true the same tap exits the module.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.talmetec.amalia.core.ViewState

class PaymentViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view), PaymentUIImpl {

    override val title = findViewById<TextView>(R.id.module_payment_title)
    override val subTitle = findViewById<TextView>(R.id.module_payment_subtitle)
    override val cta = findViewById<Button>(R.id.module_payment_cta)

    /**
     * Read on each CTA tap: while false the button scans a card, and once set to true it exits. It
     * starts false, so a fresh screen offers scanning.
     */
    override var showDoneCta = false
    /**
     * Stays null until something assigns it; because it is a var, a RadioGroup can be attached
     * after construction.
     */
    override var debugPaymentProviderSelector: RadioGroup? = null

    override val paymentDetailsRoot = findViewById<View>(R.id.payment_card_details_root)
    override val paymentDetailsImage = findViewById<ImageView>(R.id.payment_card_details_card_image)
    override val paymentDetails = findViewById<TextView>(R.id.payment_card_details_details)

    override val paymentErrorRoot = findViewById<View>(R.id.module_self_service_payment_error_root)
    override val paymentErrorTitle = findViewById<TextView>(R.id.module_self_service_payment_error_title)
    override val paymentErrorDetails = findViewById<TextView>(R.id.module_self_service_payment_error_detail)

    override val disclaimers = findViewById<LinearLayout>(R.id.module_payment_disclaimer_container)

    /**
     * Built eagerly with the other properties, so it already exists when the init block runs.
     */
    override val progressDialog = createProgressDialog()
    override val activity = rootView.activity()

    // Runs after all views above are bound
    init {
        // Kotlin runs initializers in source order, so any property declared after this block
        // would still be unset during this call.
        setupInitialState()
    }

    override fun setupInitialState() = super.setupInitialState()

    /**
     * The qualified super makes the PaymentUIImpl version run rather than any base-class one.
     */
    override fun renderViewState(state: ViewState) = super<PaymentUIImpl>.renderViewState(state)

    override fun onCtaClicked() {
        if (showDoneCta) {
            // In the done state, leave the module, passing uri and moduleCallback along.
            pushEvent(PaymentViewEvent.Exit(AmaliaModuleData(uri, moduleCallback)))
        } else {
            // Clear any earlier failure before a new scan so an old error is not left on screen
            // during the retry.
            hideCreditCardErrorDetails()
            pushEvent(PaymentViewEvent.ScanCard(AmaliaModuleData(uri, moduleCallback)))
        }
    }

    override fun onSwitchProviderClicked(desiredPaymentProvider: PaymentProvider) {
        // This only emits the request; nothing on screen changes here.
        pushEvent(PaymentViewEvent.SwitchProvider(desiredPaymentProvider))
    }

    override fun debugProviderChangedListener(): RadioGroup.OnCheckedChangeListener = super<PaymentUIImpl>.debugProviderChangedListener()

    override fun setDebugProviderSelection(paymentProvider: PaymentProvider) = super.setDebugProviderSelection(paymentProvider)

    override fun showCreditCardProvidedState(message: String) = super.showCreditCardProvidedState(message)

    override fun showCreditCardScanned(paymentMethod: PaymentMethod) = super.showCreditCardScanned(paymentMethod)

    override fun showCreditCardPending(paymentProvider: PaymentProvider) = super.showCreditCardPending(paymentProvider)

    override fun showCreditCardDone(paymentMethod: PaymentMethod) = super.showCreditCardDone(paymentMethod)

    override fun updateCreditCardDetails(method: PaymentMethod?) = super.updateCreditCardDetails(method)

    override fun showCreditCardErrorDetails(errorMessage: String, errorDetails: String?) = super.showCreditCardErrorDetails(errorMessage, errorDetails)

    override fun hideCreditCardErrorDetails() = super.hideCreditCardErrorDetails()

    override fun showProcessingDialog(message: String) = super.showProcessingDialog(message)

    override fun hideProcessingDialog() = super.hideProcessingDialog()

}
