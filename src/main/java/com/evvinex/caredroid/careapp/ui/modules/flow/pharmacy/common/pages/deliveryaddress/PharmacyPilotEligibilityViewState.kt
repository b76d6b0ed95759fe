/*
 * Lists the states the eligibility presenter pushes: a message while the check runs, then one of
 * three outcomes. Each outcome holds one flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import com.talmetec.amalia.core.ViewState

sealed class PharmacyPilotEligibilityViewState : ViewState {

    class CheckingEligibility(val message: String): PharmacyPilotEligibilityViewState()

    /**
     * The presenter sets this flag, and the flag of the other two outcomes, from the same
     * comparison of the promoted pharmacy.
     */
    class Eligible(val previouslyEnrolled: Boolean): PharmacyPilotEligibilityViewState()

    class NotEligible(val required: Boolean): PharmacyPilotEligibilityViewState()

    class EligibilityCheckFailed(val required: Boolean): PharmacyPilotEligibilityViewState()
}
