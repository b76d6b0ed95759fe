/*
 * States of the reminder-promotion card: one displays the given card, and three dismiss the card
 * with the given id. The finished state also records whether reminders were added.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

sealed class ReminderPromotionViewState : CardViewItemState() {
    class ReminderTaskStarted(val card: CardConfig) : DisplayCard(card)
    class ReminderTaskFinished(
            override val id: String,
            val remindersAdded: Boolean
    ) : DismissCard(id)

    class ReminderTaskDismissed(override val id: String) : DismissCard(id)
    class ReminderTaskObsolete(override val id: String) : DismissCard(id)
}
