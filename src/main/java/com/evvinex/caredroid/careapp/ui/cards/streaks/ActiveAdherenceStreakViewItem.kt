/*
 * Connects an active adherence streak card to the recycler view. Cards with the same owner id
 * share one view type, so they can reuse each other's holders. Each holder creates its view
 * delegate lazily on the first bind, inflating the content once, and every later bind only
 * re-renders the config's data.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.View

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

internal class ActiveAdherenceStreakViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View): ActiveAdherenceStreakViewHolder = ActiveAdherenceStreakViewHolder(itemView, cardConfig)

    open class ActiveAdherenceStreakViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        private val viewDelegate: ActiveAdherenceStreakViewDelegate by lazy {
            ActiveAdherenceStreakViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot)
        }

        override fun bindCustomContent() {
            // Throws ClassCastException if the card config's data is not an
            // ActiveAdherenceStreakViewState.
            viewDelegate.renderViewState(cardViewItem.cardConfig.data as ActiveAdherenceStreakViewState)
        }
    }
}
