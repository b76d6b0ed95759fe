/*
 * Closed set of reasons a pharmacy flow can be reconfigured, so a when over it can be exhaustive
 * without an else branch. Only the insurance-provider case carries data; every other case is a
 * singleton object.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base

import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders

sealed class ReconfigurationReason {

    class PrimaryInsuranceProviderSelected(val belovedsInsuranceProviders: BelovedsInsuranceProviders) : ReconfigurationReason()

    object PaymentRequired : ReconfigurationReason()
    object PaymentNotRequired : ReconfigurationReason()

    object OptOutOfInsuranceProvider : ReconfigurationReason()

    object SamsNewlyQualified : ReconfigurationReason()
    object SamsAlreadyQualified : ReconfigurationReason()
    object SamsDisqualified : ReconfigurationReason()
    object SamsNotEligible : ReconfigurationReason()

    companion object {
        /**
         * JvmStatic lets Java code get the singleton without going through INSTANCE.
         */
        @JvmStatic
        fun paymentRequired(): PaymentRequired {
            return PaymentRequired
        }

        @JvmStatic
        fun paymentNotRequired(): PaymentNotRequired {
            return PaymentNotRequired
        }
    }
}
