/*
 * Lists the states the payment screen can be told to render, from card entry through client-token
 * fetch and payment processing to success or error. Because the class is sealed, an exhaustive
 * when over it must cover each subtype.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.talmetec.amalia.core.ViewState
import io.card.payment.CreditCard

sealed class PaymentViewState : ViewState {

    class PaymentMethodAvailable(val paymentMethod: PaymentMethod) : PaymentViewState()
    /**
     * paymentRequired defaults to true when a caller omits it.
     */
    class PaymentMethodPending(val paymentProvider: PaymentProvider, val paymentRequired: Boolean = true) : PaymentViewState()
    class CreditCardProvided(val message: String, val creditCard: CreditCard) : PaymentViewState()
    object CancelCreditCardEntry : PaymentViewState()
    class ObtainingClientToken(val message: String) : PaymentViewState()
    object BraintreeClientTokenSuccess : PaymentViewState()
    object BraintreeClientTokenFailure : PaymentViewState()
    class ProcessingPayment(val message: String, val creditCard: CreditCard) : PaymentViewState()
    /**
     * errorDescription may be null, which leaves only the title to show.
     */
    class PaymentValidationError(val errorTitle: String, val errorDescription: String?) : PaymentViewState()
    object UnableToProcessPayment : PaymentViewState()
    class CreditCardProcessed(val paymentMethod: PaymentMethod) : PaymentViewState()

}
