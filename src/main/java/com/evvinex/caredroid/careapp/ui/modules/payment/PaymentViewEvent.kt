/*
 * Defines the actions the payment view pushes out: switch provider, scan a card, or exit. The
 * class is open, not sealed, so a when over these events needs an else.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.talmetec.amalia.core.ViewEvent

open class PaymentViewEvent : ViewEvent {

    class SwitchProvider(val paymentProvider: PaymentProvider) : PaymentViewEvent()
    class ScanCard(val moduleData: AmaliaModuleData) : PaymentViewEvent()
    class Exit(val moduleData: AmaliaModuleData) : PaymentViewEvent()

}
