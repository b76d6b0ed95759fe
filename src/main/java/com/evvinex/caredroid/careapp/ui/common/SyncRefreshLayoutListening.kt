/*
 * Otto subscriber default for screens with a swipe-refresh view, switching its spinner on or off
 * from each sync event.
 */
package com.evvinex.caredroid.careapp.ui.common

import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.squareup.otto.Subscribe

interface SyncRefreshLayoutListening {

    val swipeRefresh: SwipeRefreshLayoutExt

    var syncListenerActive: Boolean

    @Subscribe
    fun onSyncChanged(event: SyncEvent) {
        // The spinner stays on only if the sync succeeded, its entity still exists and progress is
        // not 100.
        when (event.isSuccess && !event.mIsEntityGone) {
            true -> when (event.mProgress != 100) {
                true -> swipeRefresh.isRefreshing = true
                false -> swipeRefresh.isRefreshing = false
            }
            false -> swipeRefresh.isRefreshing = false
        }
    }
}
