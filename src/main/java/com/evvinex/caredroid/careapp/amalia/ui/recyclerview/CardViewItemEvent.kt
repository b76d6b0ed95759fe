/*
 * Events pushed from card rows. Each one carries its card's CardConfig through
 * BaseCardViewItemEvent, so the delegate can attach module data to it.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewEvent

open class CardViewItemEvent(cardConfig: CardConfig) : BaseCardViewItemEvent(cardConfig) {
    open class PrimaryButtonClicked(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)

    open class SecondaryButtonClicked(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)

    /**
     * Wraps an event raised inside the card's custom content together with the card it came from.
     */
    open class CustomContentEvent(cardConfig: CardConfig, val customContentEvent: ViewEvent) :
            CardViewItemEvent(cardConfig)

    open class OverlayIsDone(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)

    /**
     * shown is the value the card's expansion toggle listener reports.
     */
    open class ExpansionToggled(cardConfig: CardConfig, val shown: Boolean) : CardViewItemEvent(
        cardConfig
    )

    open class ContentClicked(cardConfig: CardConfig) : CardViewItemEvent(cardConfig)
}
