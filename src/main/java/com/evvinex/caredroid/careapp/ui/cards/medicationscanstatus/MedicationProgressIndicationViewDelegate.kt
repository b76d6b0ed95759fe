/*
 * Card delegate that, on each render, finds the indicator view in the
 * card_medication_progress_indicator layout and pushes the card's state into it.
 */
package com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem

class MedicationProgressIndicationViewDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View)
    : SimpleCardViewDelegate(lifecycleOwner, rootView, R.layout.card_medication_progress_indicator) {

    /**
     * Set only in onCardRendered; reading it before the first render throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var indicatorView: MedicationProgressIndicationView


    override fun onCardRendered(cardItem: CardViewItem) {
        super.onCardRendered(cardItem)

        indicatorView = findViewById(R.id.medication_progress_indicator)
        // cardConfig.data must be a MedicationProgressIndicationState, otherwise the cast throws
        // ClassCastException.
        indicatorView.updateView(cardItem.cardConfig.data as MedicationProgressIndicationState)
    }
}
