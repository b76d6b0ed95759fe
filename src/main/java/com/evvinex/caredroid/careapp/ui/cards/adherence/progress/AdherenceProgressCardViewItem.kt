/*
 * Displays the adherence progress card in a card list. At construction the view holder inflates a
 * stats layout into the card's custom content area, and on bind it passes the card's data to that
 * stats view. The card data must be an AdherenceProgressCardViewModel, as the presenter's
 * buildCard sets it.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.view.View
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.ktx.inflate

class AdherenceProgressCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {
    /**
     * The view type comes from the owner id's hash, so every card with the same owner shares one
     * view type.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    open class AdherenceProgressCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {
        private val progressView: AdherenceProgressStatsView =
            view.context
                .inflate(R.layout.card_adherence_progress_stats, cardViewItem.customContentRoot, true)
                .findViewById(R.id.adherence_progress_stats)

        override fun bindCustomContent() {
            // This cast throws if the config's data is any other type.
            progressView.updateView(cardViewItem.cardConfig.data as AdherenceProgressCardViewModel)
        }
    }

    override fun createViewHolder(itemView: View) = AdherenceProgressCardViewHolder(itemView, cardConfig)
}
