/*
 * Connects the dashboard RecyclerView to a swipe-to-refresh layout that mirrors sync progress. The
 * spinner starts from SyncService.isSyncing() and then follows SyncEvents from the event bus. The
 * delegate joins the bus in onViewAttached and leaves it in onViewDetached, and syncListenerActive
 * keeps those calls paired. Pulling down starts a full sync through UiUtils.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.common.SyncRefreshLayoutListening
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.squareup.otto.Subscribe

class DashboardViewDelegate(
    lifecycleOwner: LifecycleOwner,
    view: View
) : BaseRecyclerViewDelegate(lifecycleOwner, view, hasFixedSize = true), SyncRefreshLayoutListening {

    override var syncListenerActive: Boolean = false

    override val swipeRefresh: SwipeRefreshLayoutExt = findViewById(R.id.module_dashboard_swipe_refresh)

    init {
        // Keeps up to 10 off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(10)
        val service = SyncService.isSyncing()
        swipeRefresh.isRefreshing = service
        swipeRefresh.setSwipeableChildren(*arrayOf(recyclerView))
        swipeRefresh.setOnRefreshListener {
            UiUtils.fullSync(context)
        }
    }

    @Subscribe
    override fun onSyncChanged(event: SyncEvent) =
        super<SyncRefreshLayoutListening>.onSyncChanged(event)

    override fun onViewAttached() {
        if (syncListenerActive.not()) {
            syncListenerActive = true
            EventProvider.BUS.register(this)
        }
    }

    override fun onViewDetached() {
        if (syncListenerActive) {
            syncListenerActive = false
            EventProvider.BUS.unregister(this)
        }
    }
}
