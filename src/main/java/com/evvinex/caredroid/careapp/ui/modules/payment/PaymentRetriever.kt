/*
 * Fetches the payment method for the person whose local id is the receiver, using the current
 * session. The returned value is not kept. Any exception is logged under the API class name and
 * swallowed, so callers never see a failure.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.content.Context
import android.util.Log

import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.service.api.payments.PaymentMethodApi
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil

/**
 * Load latest stored payment info
 */
internal fun Long.retrieveLatestPaymentInfo(context: Context) {
    try {
        val paymentMethodApi = PaymentMethodApi()
        paymentMethodApi.get(SessionController.getInstance().get(), PersonQueryUtil.getPerson(this))
    } catch (e: Exception) {
        Log.e("com.evvinex.caredroid.careapp.service.api.payments.PaymentMethodApi", e.message)
    }
}
