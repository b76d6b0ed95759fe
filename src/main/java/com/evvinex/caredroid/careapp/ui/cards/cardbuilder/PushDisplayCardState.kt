package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.talmetec.amalia.core.BasePresenter

/**
 * Shows (or replaces) the card of this presenter.
 */
fun BasePresenter.pushDisplayCardState(cardConfig: CardConfig) =
    pushState(CardViewItemState.DisplayCard(cardConfig))

/**
 * Shows the cards, replacing the ones each owner had before.
 */
fun BasePresenter.pushDisplayCardState(cardConfigs: List<CardConfig>) =
    pushState(CardViewItemState.DisplayCards(cardConfigs))
