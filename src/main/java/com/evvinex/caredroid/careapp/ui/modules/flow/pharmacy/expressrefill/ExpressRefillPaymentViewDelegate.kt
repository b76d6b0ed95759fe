/*
 * Renders payment states for the express refill payment section. It looks up four views and
 * creates one progress dialog when constructed, and pushes a ScanCard event when the update text
 * is tapped. Each state first closes the keyboard with a delay argument of 300. Then it shows the
 * progress dialog with the state's message, hides it, or redraws the card section. A redraw also
 * hides the dialog, swaps the card details and image against the title icon, and switches the
 * label between update and add.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.expressrefill

import android.app.ProgressDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewEvent
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewState
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.careapp.utils.cardImageDrawable
import com.evvinex.caredroid.ktx.longToast
import com.talmetec.amalia.core.ViewState

class ExpressRefillPaymentViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view) {

    /**
     * Resolved once during construction, so these ids must exist in the view passed in.
     */
    val paymentTitleIcon: ImageView = findViewById<ImageView>(R.id.module_express_refill_payment_title_icon)
    val paymentDetails: TextView = findViewById<TextView>(R.id.module_express_refill_payment_details)
    val paymentUpdate: TextView = findViewById<TextView>(R.id.module_express_refill_payment_update)
    val paymentCardImage: ImageView = findViewById<ImageView>(R.id.module_express_refill_payment_card_image)

    /**
     * A single dialog is created up front and then shown and hidden repeatedly instead of being
     * rebuilt.
     */
    val progressDialog: ProgressDialog = createProgressDialog()

    init {
        paymentUpdate.setOnClickListener {
            // Sends the delegate's moduleData along with the scan request.
            pushEvent(PaymentViewEvent.ScanCard(moduleData))
        }
    }

//region ViewStates
    override fun renderViewState(state: ViewState) {
        // Runs for every state, including those not matched below.
        ViewUtils.closeKeyboardWithDelay(rootView.activity(), 300)
        when (state) {
            is PaymentViewState.PaymentMethodAvailable -> refreshPaymentView(state.paymentMethod)
            is PaymentViewState.PaymentMethodPending -> {
                // A pending method is drawn the same way as having none: title icon shown and
                // label set to add.
                refreshPaymentView(null)
            }
            is PaymentViewState.CreditCardProvided -> {
                showProcessingDialog(state.message)
            }
            is PaymentViewState.ObtainingClientToken -> {
                showProcessingDialog(state.message)
            }
            is PaymentViewState.BraintreeClientTokenSuccess -> {
                // The token success and failure states both only hide the dialog.
                hideProcessingDialog()
            }
            is PaymentViewState.BraintreeClientTokenFailure -> {
                hideProcessingDialog()
            }
            is PaymentViewState.ProcessingPayment -> {
                showProcessingDialog(state.message)
            }
            is PaymentViewState.PaymentValidationError -> {
                // Hides the dialog and shows the decline toast.
                onCreditCardValidationError()
            }
            is PaymentViewState.UnableToProcessPayment -> {
                hideProcessingDialog()
            }
            is PaymentViewState.CreditCardProcessed -> refreshPaymentView(state.paymentMethod, true)
        }
    }

    private fun showProcessingDialog(message: String) {
        progressDialog.setMessage(message)
        progressDialog.show()
    }

    private fun hideProcessingDialog() {
        // hide() keeps the dialog instance, so the next showProcessingDialog can reuse it.
        progressDialog.hide()
    }

    private fun onCreditCardValidationError() {
        hideProcessingDialog()
        context.longToast(textRes = R.string.module_self_service_payment_error_decline)
    }

    /**
     * Only CreditCardProcessed passes true, so only that state shows the success toast.
     */
    private fun refreshPaymentView(paymentMethod: PaymentMethod?, hasShowSuccessMessage: Boolean = false) {
        hideProcessingDialog()
        if (hasShowSuccessMessage) {
            context.longToast(textRes = R.string.module_self_service_payment_toast_success)
        }

        val hasPaymentMethod = paymentMethod != null
        // With a null method, hasPaymentMethod is false. The details and card image are toggled by
        // that flag, the title icon is VISIBLE and the label reads add. INVISIBLE keeps the icon's
        // layout space when a card is shown.
        ViewUtils.toggleVisibility(hasPaymentMethod, paymentDetails, paymentCardImage)
        paymentTitleIcon.visibility = if (!hasPaymentMethod) View.VISIBLE else View.INVISIBLE

        paymentUpdate.setText(if (hasPaymentMethod) R.string.module_express_refill_payment_update else R.string.module_express_refill_payment_add)

        if (hasPaymentMethod) {
            // The null check is held in a Boolean, which Kotlin does not use for smart casts, so
            // !! is needed once. After it, paymentMethod is treated as non-null. The format string
            // takes the card number and the expiry date in that order.
            val paymentDetailsMessage = String.format(getString(R.string.module_express_refill_payment_details), paymentMethod!!.formatCreditCardNumber(), paymentMethod.formatExpirationDate())
            paymentDetails.text = (paymentDetailsMessage)
            paymentCardImage.setImageDrawable(paymentMethod.cardImageDrawable(context))
        }
    }
//endregion

}
