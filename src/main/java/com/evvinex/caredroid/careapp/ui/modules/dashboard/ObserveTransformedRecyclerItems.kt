package com.evvinex.caredroid.careapp.ui.modules.dashboard

import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Pushes the latest recycler items as cards, debounced and without repeats.
 */
suspend fun DashboardPresenter.observeTransformedRecyclerItems() {
    // Emits only after 300 ms without a newer list, so a burst pushes just its last list; equal
    // consecutive lists are then dropped.
    latestRecyclerItemChannel
        .asFlow()
        .debounce(300)
        .distinctUntilChanged()
        .collect { transformedItems -> pushNewCards(transformedItems) }
}
