/*
 * Defines this card's view events as a sealed hierarchy. Its single case, RefreshStreaksClicked,
 * carries the card config and is handled in the presenter's onViewEvent.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

sealed class AdherenceStreakViewEvent(cardConfig: CardConfig) : CardViewItemEvent(cardConfig) {
    class RefreshStreaksClicked(cardConfig: CardConfig) : AdherenceStreakViewEvent(cardConfig)
}
