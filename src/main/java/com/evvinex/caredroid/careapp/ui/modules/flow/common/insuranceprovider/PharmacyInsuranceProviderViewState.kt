/*
 * States the presenter pushes: the provider list with its texts, an error when Submit finds no
 * choice, and the record built from a valid choice.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider

import com.evvinex.caredroid.careapp.model.BelovedsInsuranceProviders
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.talmetec.amalia.core.ViewState

sealed class PharmacyInsuranceProviderViewState : ViewState {

    class ShowProviders(val providers: List<InsuranceProviders>, val title: String, val subTitle: String) : PharmacyInsuranceProviderViewState()

    class SelectionRequired(val error: String) : PharmacyInsuranceProviderViewState()

    class InsuranceProviderValidated(val provider: BelovedsInsuranceProviders) : PharmacyInsuranceProviderViewState()
}
