/*
 * Two view states for the refill button: show it with the given text, or hide it.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.promo

import com.talmetec.amalia.core.ViewState

sealed class OrderRefillPromoViewState  : ViewState {
    class  OrderRefillPromoViewButtonText(val text: String) : OrderRefillPromoViewState()
    object OrderRefillPromoViewButtonHide: OrderRefillPromoViewState()
}
