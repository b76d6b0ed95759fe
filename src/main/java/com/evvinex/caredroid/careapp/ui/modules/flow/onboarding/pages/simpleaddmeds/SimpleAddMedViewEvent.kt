package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds

import com.talmetec.amalia.core.ViewEvent

/**
 * Emitted when user interacts with the view (add item, remove item, "Skip", "Next")
 */
sealed class SimpleAddMedViewEvent : ViewEvent {
    /**
     * Events are pushed by the delegate and its items; RemoveMedication carries the card so the
     * removed item can be identified.
     */
    object AddMedication: SimpleAddMedViewEvent()
    class RemoveMedication(val viewItem: SimpleAddMedViewItem): SimpleAddMedViewEvent()
    object Skip: SimpleAddMedViewEvent()
    object NextPage: SimpleAddMedViewEvent()
}
