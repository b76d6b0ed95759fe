/*
 * Lists the states the member-card page can be in. FirstLoad carries page details for the header,
 * InsuranceDetailsPresent carries a stored plan, and MemberCardUploading carries a card session
 * whose files are shown while uploading.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard

import com.evvinex.caredroid.careapp.model.InsurancePlan
import com.talmetec.amalia.core.ViewState

sealed class MemberCardViewState : ViewState {
    class FirstLoad(val details: MemberCardPresenter.PageDetails) : MemberCardViewState()
    class InsuranceDetailsPresent(val insurancePlan: InsurancePlan) : MemberCardViewState()
    object InsuranceDetailsMissing : MemberCardViewState()
    class MemberCardUploading(val cardSession: CardSession) : MemberCardViewState()
    object InsuranceDetailsValidated : MemberCardViewState()
    object InsuranceDetailsInvalid : MemberCardViewState()
}
