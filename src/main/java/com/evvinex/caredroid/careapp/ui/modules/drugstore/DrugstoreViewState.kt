/*
 * Lists the drugstore screen states; the only one carries the loaded card configurations.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewState

sealed class DrugstoreViewState : ViewState {

    class CardsLoaded(val cards: List<CardConfig>) : DrugstoreViewState()
}
