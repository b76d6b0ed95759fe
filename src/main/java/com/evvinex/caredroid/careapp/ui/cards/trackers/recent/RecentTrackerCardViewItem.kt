/*
 * Adapts a card configuration into a recycler item whose holder renders recent-tracker state
 * through a lazily created delegate and re-emits the delegate's events as card events tagged with
 * that configuration.
 */
package com.evvinex.caredroid.careapp.ui.cards.trackers.recent

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewEvent

class RecentTrackerCardViewItem(
    cardConfig: CardConfig
) : CardRecyclerViewItem(cardConfig) {

    /**
     * Cards that share an owner id get the same view type.
     */
    override val viewType: Int = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): RecentTrackerCardViewHolder {
        return RecentTrackerCardViewHolder(itemView, cardConfig)
    }

    open class RecentTrackerCardViewHolder(
        view: View,
        cardConfig: CardConfig
    ) : ViewHolder(view, cardConfig) {
        /**
         * Built on first access, so adapter and cardViewItem are read then rather than at
         * construction.
         */
        private val viewDelegate: RecentTrackerCardCustomViewDelegate by lazy {
            RecentTrackerCardCustomViewDelegate(
                adapter.lifecycleOwner,
                cardViewItem.customContentRoot
            )
        }

        override fun bindCustomContent() {
            // The config data must be a RecentTrackerCardViewState, or this cast throws.
            viewDelegate.renderViewState(cardViewItem.cardConfig.data as RecentTrackerCardViewState)
        }

        override fun onExtrasProvided() {
            viewDelegate.propagateEventsTo { trackerEvent: ViewEvent ->
                pushEvent(CardViewItemEvent.CustomContentEvent(cardViewItem.cardConfig, trackerEvent))
            }
        }
    }
}
