/*
 * Holds the payment screen's view logic as default methods over views, a dialog and flags that the
 * implementing class supplies. renderViewState is the entry point: it closes the keyboard, then
 * maps each PaymentViewState to a step that sets the titles, CTA text, card details, error panel
 * and progress dialog. The optional debug provider RadioGroup follows the provider of the shown
 * state through silentCheck. Only a user change on it reaches onSwitchProviderClicked.
 * setupInitialState wires the CTA click to onCtaClicked and sets the first titles.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.app.Activity
import android.app.ProgressDialog
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.careapp.utils.cardImageDrawable
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.applyText
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide

/**
 * Provides the different states of the payment view, including the view state handler.
 */
interface PaymentUIImpl {
    /** Disclaimers shown on the page */
    val disclaimers: LinearLayout
    val title: TextView
    val subTitle: TextView
    val cta: Button

    /** Credit card details **/
    val progressDialog: ProgressDialog
    val paymentDetails: TextView
    val paymentDetailsImage: ImageView
    val paymentDetailsRoot: View
    /** Credit card error details */
    val paymentErrorRoot: View
    val paymentErrorTitle: TextView
    val paymentErrorDetails: TextView
    /** Obtaining the activity  */
    val activity: Activity
    /** Sets the flag which switches the CTA to write "Done" */
    var showDoneCta: Boolean
    /** Developer testing provider */
    val debugPaymentProviderSelector: RadioGroup?

    /** Called when the CTA is clicked */
    fun onCtaClicked()

    /** Called when a debug payment provider is selected */
    fun onSwitchProviderClicked(provider: PaymentProvider)

    /** Renders the view state */
    fun renderViewState(state: ViewState) {
        // DISMISS KEYBOARD
        ViewUtils.closeKeyboardWithDelay(activity, 300)

        // Token success, token failure and unable-to-process states only hide the progress dialog.
        // A validation error hides it inside showCreditCardErrorDetails.
        when (state) {
            is PaymentViewState.PaymentMethodAvailable -> showCreditCardScanned(state.paymentMethod)
            is PaymentViewState.PaymentMethodPending -> this.showCreditCardPending(state.paymentProvider)
            is PaymentViewState.CreditCardProvided -> showCreditCardProvidedState(state.message)
            is PaymentViewState.ObtainingClientToken -> showProcessingDialog(state.message)
            is PaymentViewState.BraintreeClientTokenSuccess -> hideProcessingDialog()
            is PaymentViewState.BraintreeClientTokenFailure -> {
                hideProcessingDialog()
            }
            is PaymentViewState.ProcessingPayment -> showProcessingDialog(state.message)
            is PaymentViewState.PaymentValidationError -> {
                showCreditCardErrorDetails(state.errorTitle, state.errorDescription)
            }
            is PaymentViewState.UnableToProcessPayment -> hideProcessingDialog()
            is PaymentViewState.CreditCardProcessed -> showCreditCardDone(state.paymentMethod)
        }
    }

    /** Shows credit card error details */
    fun showCreditCardErrorDetails(errorMessage: String, errorDescription: String?) {
        // HIDE LOADING DIALOG
        hideProcessingDialog()

        // SHOW ROOT
        paymentErrorRoot.visibility = View.VISIBLE

        // TITLE
        paymentErrorTitle.text = errorMessage

        // Set error description
        paymentErrorDetails.text = errorDescription
        applyText(paymentErrorDetails, errorDescription)
    }

    /** Hides credit card error details */
    fun hideCreditCardErrorDetails() {
        // Resets the error panel so a later state starts clean. The pending and scanned states
        // call this, while the done state only hides the error root.
        paymentErrorRoot.visibility = View.GONE
        paymentErrorTitle.text = null
        paymentErrorDetails.text = null
        paymentErrorDetails.hide()
    }

    /** Credit card provided */
    fun showCreditCardProvidedState(message: String) {
        // This state reuses the progress dialog instead of changing the card views.
        showProcessingDialog(message)
    }

    /** Show credit card that's pending, no credit card already stored */
    fun showCreditCardPending(paymentProvider: PaymentProvider) {
        setDebugProviderSelection(paymentProvider)
        hideCreditCardErrorDetails()
        // Passing null records that no card is on file, so the card number, expiry and image are
        // left untouched.
        updateCreditCardDetails(null)

        title.setText(R.string.module_payment_title)
        subTitle.setText(R.string.module_payment_subtitle)
        subTitle.visibility = View.VISIBLE
        paymentErrorRoot.visibility = View.GONE
        // The CTA label depends on the provider, and the when covers both PaymentProvider objects.
        when (paymentProvider) {
            is PaymentProvider.Stripe -> cta.setText(R.string.module_self_service_payment_add_btn_stripe)
            is PaymentProvider.Braintree -> cta.setText(R.string.module_self_service_payment_add_btn_braintree)
        }
    }

    /** Show credit card that was found on file */
    fun showCreditCardScanned(paymentMethod: PaymentMethod) {
        // The scanned state hides the dialog and the errors, but leaves disclaimers and
        // showDoneCta unchanged.
        setDebugProviderSelection(paymentMethod.paymentProvider)
        hideProcessingDialog()
        hideCreditCardErrorDetails()
        updateCreditCardDetails(paymentMethod)

        title.setText(R.string.module_payment_update_title)
        subTitle.setText(R.string.module_payment_update_subtitle)
        subTitle.visibility = View.VISIBLE
        cta.setText(R.string.module_self_service_payment_already_added_btn)
    }

    /** Show credit card processed */
    fun showCreditCardDone(paymentMethod: PaymentMethod) {
        setDebugProviderSelection(paymentMethod.paymentProvider)
        // Sets the flag the implementer reads to treat the CTA as Done. A user change of the debug
        // provider resets it to false.
        showDoneCta = true
        hideProcessingDialog()
        updateCreditCardDetails(paymentMethod)

        title.setText(R.string.module_payment_done_title)
        subTitle.setText(R.string.module_payment_done_subtitle)
        subTitle.visibility = View.VISIBLE
        cta.setText(R.string.module_payment_cta_done)
        paymentErrorRoot.visibility = View.GONE
        // Disclaimers are hidden only here; no method in this interface makes them visible again.
        disclaimers.visibility = View.GONE
    }

    /** Show processing dialog with the given message. */
    fun showProcessingDialog(message: String) {
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    /** Hide processing dialog. */
    fun hideProcessingDialog() {
        // Dialog.hide keeps the same ProgressDialog instance, which showProcessingDialog later
        // shows again with a new message.
        progressDialog.hide()
    }

    /** Show and/or update credit card details in the view. */
    fun updateCreditCardDetails(paymentMethod: PaymentMethod?) {
        val hasPaymentMethod = paymentMethod != null
        ViewUtils.toggleVisibility(hasPaymentMethod, paymentDetailsRoot)
        // The label is first chosen from whether a method exists. When a method is present, it is
        // then replaced by the details pattern, filled with formatCreditCardNumber and
        // formatExpirationDate, and the card image is set.
        paymentDetails.setText(if (hasPaymentMethod) R.string.module_express_refill_payment_update else R.string.module_express_refill_payment_add)
        if (paymentMethod != null) {
            val details = activity.getString(R.string.module_express_refill_payment_details)
            paymentDetails.text = String.format(details, paymentMethod.formatCreditCardNumber(), paymentMethod.formatExpirationDate())
            paymentDetailsImage.setImageDrawable(paymentMethod.cardImageDrawable(activity))
        }
    }

    /** Setup initial CTAs and buttons. */
    fun setupInitialState() {
        // Every CTA click is forwarded to onCtaClicked, whichever state is shown.
        cta.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onCtaClicked()
            }
        })
        title.setText(R.string.module_payment_title)
        subTitle.setText(R.string.module_payment_subtitle)
        // The selector may be null. Its change listener is not set here but only by silentCheck,
        // so user changes are reported only after some state has shown a provider.
        debugPaymentProviderSelector?.applyVisibility(false)
    }

    /** Change debug payment provider listener */
    fun debugProviderChangedListener() = object : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // Radio ids map to providers, and any other id throws IllegalStateException, so a new
            // radio button needs a branch here.
            val selectedProvider = when (checkedId) {
                R.id.module_payment_debug_provider_braintree -> PaymentProvider.Braintree
                R.id.module_payment_debug_provider_stripe -> PaymentProvider.Stripe
                else -> throw IllegalStateException("Unknown payment provider")
            }
            // Clears the done flag before the switch, so the new provider's flow starts without
            // the Done CTA.
            showDoneCta = false
            onSwitchProviderClicked(selectedProvider)
        }
    }

    /** Set the debug selection of the payment provider */
    fun setDebugProviderSelection(paymentProvider: PaymentProvider) {
        when (paymentProvider) {
            is PaymentProvider.Braintree -> debugPaymentProviderSelector?.silentCheck(
                    R.id.module_payment_debug_provider_braintree)
            is PaymentProvider.Stripe -> debugPaymentProviderSelector?.silentCheck(
                    R.id.module_payment_debug_provider_stripe)
        }
    }

    /** Check without triggering change listener, used to indicate the proper provider */
    fun RadioGroup.silentCheck(checkedId: Int) {
        // Detaching the listener first stops the programmatic check from being reported as a user
        // switch to onSwitchProviderClicked. A fresh listener instance is attached afterwards.
        setOnCheckedChangeListener(null)
        check(checkedId)
        setOnCheckedChangeListener(debugProviderChangedListener())
    }
}
