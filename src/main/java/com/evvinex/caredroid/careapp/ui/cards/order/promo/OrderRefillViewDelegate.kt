/*
 * Inflates the refill pill button into the card view and pushes each click as a
 * RefillButtonClickAsked event with the current module data. It renders states by showing the
 * button with its text or setting it to GONE.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.promo

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.talmetec.amalia.core.ViewState

class OrderRefillViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view) {

    val refillButton: PillButton

    init {
        // The view passed in must be a ViewGroup or the cast throws; attachToRoot true adds the
        // inflated layout to it.
        view.context.inflate(R.layout.card_order_refill_promo_button, view as ViewGroup, true)
        refillButton = findViewById(R.id.order_refill_promo_button)
        refillButton.setOnClickListener {
            // moduleData is read when the click happens, not when the listener is set up.
            pushEvent(OrderRefillPromoViewEvent.RefillButtonClickAsked(moduleData))
        }
    }


    override fun renderViewState(state: ViewState) {
        when (state) {
            is OrderRefillPromoViewState.OrderRefillPromoViewButtonText -> {
                refillButton.visibility = View.VISIBLE
                refillButton.text = state.text
            }
            is OrderRefillPromoViewState.OrderRefillPromoViewButtonHide -> {
                // GONE also removes the button's space from the layout, unlike INVISIBLE.
                refillButton.visibility = View.GONE
            }
        }

    }
}
