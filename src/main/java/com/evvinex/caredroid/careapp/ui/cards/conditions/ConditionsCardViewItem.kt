/*
 * Turns the conditions card config into a recycler item. Its holder renders the embedded state
 * through a delegate and wraps the delegate's row events with the card config for the presenter.
 */
package com.evvinex.caredroid.careapp.ui.cards.conditions

import android.view.View

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class ConditionsCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override fun createViewHolder(itemView: View) = ConditionsCardViewHolder(itemView, cardConfig)

    override val viewType: Int = cardConfig.ownerId.hashCode()

    open class ConditionsCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        // Lazy, so a single delegate is created on first bind or extras call and then reused.
        private val viewDelegate: ConditionsCardCustomViewDelegate by lazy {
            ConditionsCardCustomViewDelegate(
                adapter.lifecycleOwner,
                cardViewItem.customContentRoot
            )
        }

        override fun bindCustomContent() {
            // Clears click feedback and replaces any listener with a no-op, so taps on the card
            // root do nothing.
            cardViewItem.cardRootClickable.background = null
            cardViewItem.cardRootClickable.foreground = null
            cardViewItem.cardRootClickable.setOnClickListener { }

            val cardState = cardViewItem.cardConfig.embeddedContent.state
            viewDelegate.renderViewState(cardState)
        }

        override fun onExtrasProvided() {
            viewDelegate.propagateEventsTo { conditionEvent ->
                pushEvent(CardViewItemEvent.CustomContentEvent(cardViewItem.cardConfig, conditionEvent))
            }
        }
    }
}
