package com.evvinex.caredroid.careapp.ui.modules.payment

import android.content.Context
import androidx.annotation.UiThread
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent
import com.evvinex.caredroid.careapp.events.ui.BraintreePaymentEvent
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.model.payment.CreditCardValidationResult
import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.model.payment.toValidationResult
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType
import com.squareup.otto.Subscribe
import io.card.payment.CreditCard

/**
 * Shared credit card scan flow; implementors supply state and UI callbacks while the default
 * methods drive the event handling.
 */
interface PaymentCardChanges {
    var applicationContext: Context

    /**
     * Credit card details, as read by the Credit Card scanner, if applicable.
     */
    var creditCard: CreditCard?
    /**
     * Flag required so we know, when a response to the scanner action is received, whether the user actually asked for this.
     */
    var requestedCreditCardScan: Boolean

    /**
     * Token matched against ApiServiceEvent.mToken so only the sync started by this implementor is
     * handled.
     */
    val apiToken: Long

    fun loadPayment(
        isReseted: Boolean,
        paymentProvider: PaymentProvider
    )

    /**
     * Called when the Braintree client token sync for the requested credit card scan completes.
     * <p/>
     * On success, hands the stored Braintree client token on; on failure, resets the scan state.
     */
    @Subscribe
    fun onBraintreeClientTokenSynced(event: ApiServiceEvent<*>) {
        // Events carrying another token, or arriving when no scan was asked for, are ignored.
        if (event.mToken == apiToken && requestedCreditCardScan) {
            val success = CareDroidException.isSuccess(event.mResult)
            // Only the final event (progress 100) acts; intermediate progress events are ignored.
            if (event.mProgress == 100) {
                if (success) {
                    // Sync success : fetch the freshly stored client token
                    val braintreeClientToken = AccountServiceHelper.getBraintreeClientToken(applicationContext)
                    onBraintreeClientTokenSuccess(braintreeClientToken)
                } else {
                    // Sync error
                    creditCard = null
                    requestedCreditCardScan = false
                    onBraintreeClientTokenFailure()
                }
            }
        }
    }

    /**
     * Called when the Credit Card scanner returns.
     */
    @Subscribe
    fun onScannerInfoReceived(event: ScannerEvent) {
        val scannerResults = event.mScannerResults
        // An empty result list does nothing; only the first result is examined.
        if (!scannerResults.isEmpty()) {
            val scanResult = scannerResults[0]
            // Results from other scanner types, or from scans this implementor did not start, are
            // ignored.
            if (requestedCreditCardScan && scanResult.mType === ScannerType.CREDIT_CARD_SCAN) {
                val creditCard: CreditCard? = scanResult.mCreditCard
                // A null card means the scanner returned without card data, treated as a user
                // cancel rather than an error.
                if (creditCard == null) {
                    onCancelCreditCardEntry()
                } else {
                    onCreditCardProvided(creditCard)
                }
            }
        }
    }

    /*
     * Scanner methods
     */

    @UiThread
    fun openScanCardFlow(moduleData: AmaliaModuleData) {
        val networkController = NetworkController.getInstance()
        val isOnline: Boolean = networkController.isOnline()

        // The scan is only started online, since tokenizing the card needs the network; offline
        // only a toast is shown.
        if (isOnline) {
            // Set before asking for the action so the returned scanner and token events are
            // accepted.
            requestedCreditCardScan = true
            moduleData.moduleCallback.onModuleActionAsked(
                    ModuleUri.performActionScanCreditCard()
                            .forPerson(ModuleUri.getPersonId(moduleData.uri))
                            .on(ModuleUri.getEntityName(moduleData.uri))
                            .build())
        } else {
            CareDroidToast.showText(
                    applicationContext,
                    R.string.module_self_service_payment_no_internet,
                    CareDroidToast.Style.ALERT)
        }
    }

    /**
     * Callback method when Braintree token is obtained during the credit card scan process.
     */
    @UiThread
    fun onBraintreeClientTokenSuccess(braintreeClientToken: String)
    /**
     * Error callback for obtaining the Braintree token
     */
    @UiThread
    fun onBraintreeClientTokenFailure()
    /**
     * Error callback so we can give specific error behaviour depending on underlying cause.
     */
    @UiThread
    fun onCreditCardValidationError(result: CreditCardValidationResult)

    /**
     * Unknown credit card scan validation error
     */
    @UiThread
    fun onUnknownCreditCardValidationError()

    /**************************************  Credit card nonce listener  **************************************/

    @Subscribe
    fun onBraintreeNonceReceived(event: BraintreePaymentEvent) {
        // The flag is cleared before handling, so any later nonce event is ignored until a new
        // scan is requested.
        if (requestedCreditCardScan) {
            requestedCreditCardScan = false
            if (event.mResult === BraintreePaymentEvent.Result.SUCCESS) {
                val nonce: String = event.mNonce
                // On SUCCESS the payment method is expected to be present; a null here throws.
                val paymentMethod = event.mPaymentMethod!!
                onCreditCardProcessed(nonce, paymentMethod)
            } else {
                // Scanned card details are dropped on tokenization failure.
                creditCard = null
                // Report the tokenization failure
                val verificationError: CreditCardVerification? = event.mVerificationError
                // A structured verification error gets specific handling; without one a generic
                // error callback is used.
                if (verificationError != null) {
                    onCreditCardValidationError(verificationError.toValidationResult())
                } else {
                    onUnknownCreditCardValidationError()
                }
            }
        }
    }

    /*
     * Credit card scan callbacks
     */

    /**
     * Method callback for a successful Credit Card processing.
     */
    @UiThread
    fun onCreditCardProcessed(nonce: String, paymentMethod: PaymentMethod)

    /**
     * Method callback for when a credit card scan has been performed and results are available back.
     */
    @UiThread
    fun onCreditCardProvided(creditCard: CreditCard)
    /**
     * Method callback for when a credit card scan has not yielded card information but user has not risen an error.
     */
    @UiThread
    fun onCancelCreditCardEntry()

    /*
     * Utility methods
     */
    /**
     * Shows an error toast, telling apart a missing connection from other errors.
     */
    @UiThread
    fun toastCreditCardError() {
        val networkController = NetworkController.getInstance()
        val isOnline: Boolean = networkController.isOnline()
        // Offline failures get the no-internet message; anything else gets the generic payment
        // error.
        val errorMessageRes = if (isOnline) {
            R.string.module_self_service_payment_error
        } else {
            R.string.module_self_service_payment_no_internet
        }
        CareDroidToast.showText(applicationContext, errorMessageRes, CareDroidToast.Style.ALERT)
    }
}
