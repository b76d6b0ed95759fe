/*
 * Closed set of local order changes: either a new pharmacy choice or a change in whether payment
 * is required.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

sealed class LocalOrderDataChangedEvent {
    class PharmacyChanged(val pharmacy: Pharmacy) : LocalOrderDataChangedEvent()
    class PaymentRequirementChanged(val required: Boolean) : LocalOrderDataChangedEvent()
}
