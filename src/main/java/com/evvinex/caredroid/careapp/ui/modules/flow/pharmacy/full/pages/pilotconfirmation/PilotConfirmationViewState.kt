/*
 * Sealed state set for the pilot confirmation page; PageDetailsLoaded carries its full content.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation

import com.talmetec.amalia.core.ViewState

sealed class PilotConfirmationViewState : ViewState {
    class PageDetailsLoaded(val pageDetails: PilotConfirmationPageDetails) : PilotConfirmationViewState()
}
