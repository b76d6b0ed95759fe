package com.evvinex.caredroid.careapp.ui.cards.trackers.reminders

import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardRecyclerViewItem
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig

/**
 * Card view item whose view type is derived from the config's auxiliary id
 */
class TrackerReminderCardViewItem(cardConfig : CardConfig) : CardRecyclerViewItem(cardConfig) {

    /**
     * Computed once; items whose configs share an auxiliaryId share a view type, so the recycler
     * can reuse their views.
     */
    override val viewType = cardConfig.auxiliaryId.hashCode()
}
