/*
 * Defines the two outcomes of the insurance plan load: Loaded carries the found plan, and
 * Unavailable is one shared object for when none exists.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewState

sealed class ScanInsuranceOrderFlowPageViewState : ViewState {
    class HealthInsurancePlanLoaded(val insurancePlan: InsurancePlan) : ScanInsuranceOrderFlowPageViewState()
    object HealthInsurancePlanUnavailable : ScanInsuranceOrderFlowPageViewState()
}
