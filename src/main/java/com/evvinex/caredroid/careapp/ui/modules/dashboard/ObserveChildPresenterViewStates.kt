package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.talmetec.amalia.core.ViewState
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow

/**
 * Observes any [ViewState] sent by the child presenters and, when the repository
 * changed, sends the updated recycler items on.
 */
suspend fun DashboardPresenter.observeChildPresenterViewStates() {
    // consumeAsFlow allows one collector only; collecting this channel a second time throws.
    viewStateChannel
        .consumeAsFlow()
        .collect { viewState: ViewState ->
            if (updateRepository(viewState)) {
                // Items are rebuilt only when updateRepository reports a change.
                val transformedItems = produceUpdatedRecyclerItems()
                latestRecyclerItemChannel.send(transformedItems)
            }
        }
}
