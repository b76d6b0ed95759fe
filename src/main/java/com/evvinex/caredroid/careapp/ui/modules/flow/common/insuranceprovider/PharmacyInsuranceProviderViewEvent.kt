/*
 * Events the delegate sends to the presenter: a provider was chosen, or the current choice should
 * be submitted.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider

import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.talmetec.amalia.core.ViewEvent

sealed class PharmacyInsuranceProviderViewEvent : ViewEvent {

    class OptionSelected(val provider: InsuranceProviders) : PharmacyInsuranceProviderViewEvent()

    object Submit : PharmacyInsuranceProviderViewEvent()
}
