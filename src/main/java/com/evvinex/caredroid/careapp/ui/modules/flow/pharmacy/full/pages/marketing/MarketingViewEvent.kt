/*
 * The two choices a user can make on the marketing page, which the presenter reacts to.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import com.talmetec.amalia.core.ViewEvent

sealed class MarketingViewEvent : ViewEvent {
    object OptIn : MarketingViewEvent()
    object OptOut : MarketingViewEvent()
}
