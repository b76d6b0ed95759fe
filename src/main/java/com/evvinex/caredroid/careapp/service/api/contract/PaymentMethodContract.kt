/*
 * Holds the payment methods response as a list of methods plus an optional credit card
 * verification, with lookups that pick one method by primary flag or provider.
 */
package com.evvinex.caredroid.careapp.service.api.contract

import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentProvider
import com.google.gson.annotations.SerializedName

/**
 *  Response wrapper class of the request to get a [PaymentMethod]
 */
class PaymentMethodContract {

    class Response {
        @SerializedName("payment_methods")
        val paymentMethods: ArrayList<PaymentMethod> = ArrayList()

        @SerializedName("credit_card_verification")
        var creditCardVerification: CreditCardVerification?= null

        /**
         * Prefers the first method flagged primary, else the first in the list; null only when the
         * list is empty.
         */
        fun getDefaultPaymentMethod(): PaymentMethod? {
            return paymentMethods.firstOrNull { it.primary }
                    ?: paymentMethods.firstOrNull()
        }

        fun getStripePaymentMethod(): PaymentMethod? {
            // First match wins; null if no method has this provider's server name.
            return paymentMethods.firstOrNull {
                it.providerServerName == PaymentProvider.Stripe.serverProviderName
            }
        }

        fun getBraintreePaymentMethod(): PaymentMethod? {
            return paymentMethods.firstOrNull {
                it.providerServerName == PaymentProvider.Braintree.serverProviderName
            }
        }
    }
}
