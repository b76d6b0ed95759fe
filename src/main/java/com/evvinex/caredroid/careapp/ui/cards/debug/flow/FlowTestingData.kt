/*
 * Holds the payment methods, pharmacies and pilot flag that the debug flow card displays. Both
 * payment methods and the fulfillment pharmacy may be null; the promoted pharmacy may not.
 */
package com.evvinex.caredroid.careapp.ui.cards.debug.flow

import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy

data class FlowTestingData(
        val braintreePaymentMethod: PaymentMethod?,
        val stripePaymentMethod: PaymentMethod?,
        val promotedPharmacy: Pharmacy,
        val fulfillmentPharmacy: FulfillmentPharmacy?,
        val samsPilotEnabled: Boolean
)
