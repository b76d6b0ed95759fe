/*
 * Extends the shared payment events with a pharmacy-only choice, sent by the partner payment
 * page's no-copays button.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.payment

import com.evvinex.caredroid.careapp.ui.modules.payment.PaymentViewEvent

internal sealed class PharmacyPaymentViewEvent : PaymentViewEvent() {
    object NoCopaySelected : PharmacyPaymentViewEvent()
}
