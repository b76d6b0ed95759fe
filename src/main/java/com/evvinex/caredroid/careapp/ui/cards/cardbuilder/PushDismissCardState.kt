package com.evvinex.caredroid.careapp.ui.cards.cardbuilder

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.talmetec.amalia.core.BasePresenter

/**
 * Removes every card this presenter owns.
 */
fun <T> T.pushDismissCardState() where T : BasePresenter, T : CardConfigEmitter =
    pushState(CardViewItemState.DismissCard(cardOwnerId))

/**
 * Removes just the given card (matched by its auxiliary id), leaving the owner's other cards.
 */
fun BasePresenter.pushDismissCardState(cardConfig: CardConfig) =
    pushState(CardViewItemState.DismissCards(listOf(cardConfig)))
