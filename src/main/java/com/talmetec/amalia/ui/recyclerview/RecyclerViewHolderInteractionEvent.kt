package com.talmetec.amalia.ui.recyclerview

import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem

/**
 * An event sent by a view holder, with the item the holder showed, as handed to
 * [RecyclerViewDelegate.onInterceptEventChain] before [originalEvent] goes on.
 */
class RecyclerViewHolderInteractionEvent(val originalEvent: ViewEvent, val item: RecyclerItem?) : ViewEvent
