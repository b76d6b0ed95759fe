/*
 * Holds the single state the viewer gets, the plan pushed after each successful query.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewState

sealed class InsuranceViewerViewState : ViewState {
	class InsurancePlanLoaded(val plan: InsurancePlan) : InsuranceViewerViewState()
}
