/*
 * Defines the one view event the eligibility presenter handles. It carries the delivery address
 * and the pilot whose name is sent as the pharmacy parameter.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.talmetec.amalia.core.ViewEvent

sealed class PharmacyPilotEligibilityViewEvent : ViewEvent {

    class CheckEligibility(
        val address: PharmacyFlowAddress,
        val pilot: PharmacyPilot
    ) : PharmacyPilotEligibilityViewEvent()
}
