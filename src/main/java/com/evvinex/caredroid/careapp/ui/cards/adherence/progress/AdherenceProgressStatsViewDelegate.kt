package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem

/**
 * Shows the adherence progress card (the week's doses) in a fixed container of a screen.
 */
class AdherenceProgressStatsViewDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View)
    : SimpleCardViewDelegate(lifecycleOwner, rootView, R.layout.card_adherence_progress_stats) {

    override fun onCardRendered(cardItem: CardViewItem) {
        super.onCardRendered(cardItem)

        val statsView: AdherenceProgressStatsView = findViewById(R.id.adherence_progress_stats)
        statsView.updateView(cardItem.cardConfig.data as AdherenceProgressCardViewModel)
    }
}
