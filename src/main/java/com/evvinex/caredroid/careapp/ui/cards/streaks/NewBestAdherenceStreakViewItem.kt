/*
 * Wraps the card config as a RecyclerView item whose view holder lazily builds a
 * NewBestAdherenceStreakViewDelegate and renders the config's data through it on each bind.
 */
package com.evvinex.caredroid.careapp.ui.cards.streaks

import android.view.View
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

class NewBestAdherenceStreakViewItem internal constructor(cardConfig: CardConfig) :
    CardRecyclerViewItem(cardConfig) {
    /**
     * Types derive from the owner id, so equal ids share one view type.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View) = NewBestAdherenceStreakViewHolder(itemView, cardConfig)

    open class NewBestAdherenceStreakViewHolder(view: View, cardConfig: CardConfig) :
        CardRecyclerViewItem.ViewHolder(view, cardConfig) {
        // Lazy creation builds the delegate, and inflates its layout, once per holder on first
        // bind.
        private val viewDelegate by lazy { NewBestAdherenceStreakViewDelegate(adapter.lifecycleOwner, cardViewItem.customContentRoot) }
        override fun bindCustomContent() {
            viewDelegate.renderViewState(cardViewItem.cardConfig.data as NewBestAdherenceStreakViewState)
        }
    }
}
