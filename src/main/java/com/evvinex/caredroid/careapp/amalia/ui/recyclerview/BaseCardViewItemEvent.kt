/*
 * Card view event holding its CardConfig and lateinit module data, which must be set before
 * reading.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.talmetec.amalia.core.ViewEvent

open class BaseCardViewItemEvent(val cardConfig: CardConfig) : ViewEvent {
     lateinit var moduleData: AmaliaModuleData
}
