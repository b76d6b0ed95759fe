/*
 * View states for showing or removing cards, one at a time or in batches. Single dismissal is by
 * id string, while batch dismissal uses full configs.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewState

open class CardViewItemState : ViewState {
    open class DisplayCard(open val cardConfig: CardConfig) : CardViewItemState()

    open class DismissCard(open val id: String) : CardViewItemState()

    open class DisplayCards(val cardConfigs: List<CardConfig>) : CardViewItemState()

    open class DismissCards(val cardConfigs: List<CardConfig>) : CardViewItemState()
}
