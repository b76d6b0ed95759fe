package com.evvinex.caredroid.careapp.ui.modules.payment

/**
 * A payment provider, identified to the server by [serverProviderName].
 */
sealed class PaymentProvider(val serverProviderName: String) {

    /**
     * Each provider is a singleton, so the UI matches on it without an else branch.
     */
    object Braintree : PaymentProvider("Braintree")

    object Stripe : PaymentProvider("Stripe")
}
