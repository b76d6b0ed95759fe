/*
 * Renders the reminder-promotion card in a recycler. The item takes its view type from the card
 * owner id and creates a holder. Once extras are provided, the holder builds a
 * GlobalReminderViewDelegate inside the card's custom content root, hides its title, shows the
 * custom-time control and renders the loaded reminder state carried by the config. Taps on that
 * control are pushed as CustomReminderClicked events that carry the same config.
 */
package com.evvinex.caredroid.careapp.ui.cards.reminderpromotion

import android.view.View
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderState
import com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder.GlobalReminderViewDelegate

class ReminderPromotionCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Hashing the owner id gives view types per owner, so cards with equal owner ids share one
     * view type.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): ReminderPromotionViewHolder {
        return ReminderPromotionViewHolder(itemView, cardConfig)
    }

    open class ReminderPromotionViewHolder(view: View, cardConfig: CardConfig) :
            CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        /**
         * Assigned only in onExtrasProvided. Reading it before that throws.
         */
        lateinit var globalReminderViewDelegate: GlobalReminderViewDelegate

        override fun onExtrasProvided() {
            val config = cardViewItem.cardConfig
            globalReminderViewDelegate = GlobalReminderViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot).apply {
                title.hide()
                customTimeAdd.show()
                customTimeAdd.setOnClickListener { this@ReminderPromotionViewHolder.pushEvent(ReminderPromotionViewEvent.CustomReminderClicked(config)) }
            }
            // The loaded reminder state rides in the card's embedded content (its data is the medication).
            globalReminderViewDelegate.renderViewState(config.embeddedContent.state as GlobalReminderState.DataLoaded)
        }
    }
}
