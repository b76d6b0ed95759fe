package com.talmetec.amalia.core

import com.talmetec.amalia.ui.ListViewDelegate
import com.talmetec.amalia.ui.ViewItem

/**
 * States understood by a [ListViewDelegate]: the whole list, one item added or removed, and the
 * two prompts a list page may need.
 */
sealed class ListViewState : ViewState {
    /** Replaces every view item with one built from each entry of [data]. */
    class DataLoaded(val data: List<Any>) : ListViewState()

    /** Adds one view item built from [data] at the end of the list. */
    class ItemAdded(val data: Any) : ListViewState()

    /** Removes [viewItem] from the list. */
    class ItemRemoved(val viewItem: ViewItem) : ListViewState()

    class ConfirmationRequired : ListViewState()

    class NetworkRequired : ListViewState()
}
