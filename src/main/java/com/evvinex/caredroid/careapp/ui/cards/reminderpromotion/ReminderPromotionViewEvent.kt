/*
 * Event the reminder-promotion card pushes when its custom reminder control is tapped. It carries
 * the card's config.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

sealed class ReminderPromotionViewEvent(config: CardConfig) : CardViewItemEvent(config) {
    class CustomReminderClicked(cardConfig: CardConfig) : ReminderPromotionViewEvent(cardConfig)
}
