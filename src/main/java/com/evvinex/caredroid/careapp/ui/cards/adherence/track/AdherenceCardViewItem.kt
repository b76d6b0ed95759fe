/*
 * Card list item hosting the adherence content: its holder builds an AdherenceCustomViewDelegate
 * over the card's custom content root, renders the embedded state into it and forwards its events
 * as card custom-content events.
 */
package com.evvinex.caredroid.careapp.ui.cards.adherence.track

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

/**
 * Adherence card
 */
class AdherenceCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards with equal auxiliaryId values get the same view type, so they can share holders.
     */
    override val viewType: Int = cardConfig.auxiliaryId.hashCode()

    override fun createViewHolder(itemView: View) = AdherenceCardViewHolder(itemView, cardConfig)

    open class AdherenceCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        // Lazy, so the delegate and its layout are created only on first use.
        private val viewDelegate: AdherenceCustomViewDelegate by lazy { AdherenceCustomViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot) }

        override fun bindCustomContent() {
            viewDelegate.renderViewState(cardViewItem.cardConfig.embeddedContent.state as AdherenceCardViewState)
        }

        override fun onExtrasProvided() {
            // Each event is tagged with this card's config.
            viewDelegate.propagateEventsTo({ pushEvent(CardViewItemEvent.CustomContentEvent(cardViewItem.cardConfig, it as AdherenceCardViewEvent)) })
        }
    }
}
