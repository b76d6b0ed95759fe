/*
 * The three states the edit screen renders: a loaded plan to show, a rejected save, and a finished
 * save that closes the editor.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewState

internal sealed class InsuranceEditViewState : ViewState {
    class InsurancePlanLoaded(val insurancePlan: InsurancePlan) : InsuranceEditViewState()
    object CannotSave : InsuranceEditViewState()
    object SaveComplete : InsuranceEditViewState()
}
