/*
 * States the presenter pushes to the marketing page: details to display, or a confirmation of the
 * user's opt-in or opt-out.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.details.MarketingPageDetails
import com.talmetec.amalia.core.ViewState

sealed class MarketingViewState : ViewState {
    class PageDetailsLoaded(val pageDetails: MarketingPageDetails) : MarketingViewState()
    /**
     * The reason is carried along so that whoever handles the state knows why the flow must be set
     * up again.
     */
    class OptOutConfirmed(val reason: ReconfigurationReason) : MarketingViewState()
    object OptInConfirmed : MarketingViewState()
}
