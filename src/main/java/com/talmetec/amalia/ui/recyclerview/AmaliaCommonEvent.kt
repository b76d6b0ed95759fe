package com.talmetec.amalia.ui.recyclerview

import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * Events any list or card delegate may send.
 */
sealed class AmaliaCommonEvent : ViewEvent {
    /** Items that came into view and were not in view before. */
    class NewVisibleItemsDetected(visibleItems: Set<DiffItem>) : AmaliaCommonEvent() {
        val visibleItems: MutableSet<DiffItem> = LinkedHashSet(visibleItems)
    }
}
