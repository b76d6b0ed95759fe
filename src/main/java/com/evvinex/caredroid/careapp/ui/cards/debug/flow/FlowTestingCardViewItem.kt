/*
 * Shows the debug flow card in a recycler list. The item takes its view type from the card owner's
 * id. Its holder creates a delegate on first use, and that delegate renders the card's embedded
 * state into the custom content root.
 */
package com.evvinex.caredroid.careapp.ui.cards.debug.flow

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class FlowTestingCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): ViewHolder = ViewHolder(itemView, cardConfig)

    class ViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        private val viewDelegate: FlowTestingViewDelegate by lazy {
            FlowTestingViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot)
        }

        override fun bindCustomContent() {
            // The cast is unchecked, so the embedded content state must be a FlowTestingViewState.
            viewDelegate.renderViewState(cardViewItem.cardConfig.embeddedContent.state as FlowTestingViewState)
        }
    }
}
