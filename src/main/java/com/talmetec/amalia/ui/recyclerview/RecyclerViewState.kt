package com.talmetec.amalia.ui.recyclerview

import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem

/**
 * States drawn by a [RecyclerViewDelegate].
 */
sealed class RecyclerViewState : ViewState {
    /** The rows to show now; the delegate diffs them against the rows shown. */
    class ListLoaded(val items: List<RecyclerItem>) : RecyclerViewState()
}
