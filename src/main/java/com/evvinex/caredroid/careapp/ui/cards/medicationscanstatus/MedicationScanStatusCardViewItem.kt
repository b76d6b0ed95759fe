/*
 * RecyclerView card item whose holder inflates the indicator layout into the card's custom content
 * area once, then applies the card's state to it on every bind.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.view.View


import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.ktx.inflate

class MedicationScanStatusCardViewItem(cardConfig: CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Items with equal ownerId share a view type, so their holders may be reused for one another.
     */
    override val viewType = cardConfig.ownerId.hashCode()

    override fun createViewHolder(itemView: View) = MedicationScanStatusCardViewHolder(itemView, cardConfig)

    open class MedicationScanStatusCardViewHolder(view: View, cardConfig: CardConfig) : CardRecyclerViewItem.ViewHolder(view, cardConfig) {

        private val indicatorView: MedicationProgressIndicationView

        init {
            val customContentView = view.context.inflate(R.layout.card_medication_progress_indicator, cardViewItem.customContentRoot, true)
            indicatorView = customContentView.findViewById(R.id.medication_progress_indicator)
        }

        // Same cast as the delegate: data of any other type throws ClassCastException.
        override fun bindCustomContent() = indicatorView.updateView(cardViewItem.cardConfig.data as MedicationProgressIndicationState)
    }
}
