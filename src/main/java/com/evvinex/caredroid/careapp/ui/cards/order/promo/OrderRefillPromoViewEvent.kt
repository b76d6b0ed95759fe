/*
 * Defines the refill card's single view event: a button click carrying the module data.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.promo

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.talmetec.amalia.core.ViewEvent

sealed class OrderRefillPromoViewEvent : ViewEvent {
    class  RefillButtonClickAsked(val moduleData: AmaliaModuleData) : OrderRefillPromoViewEvent()
}
