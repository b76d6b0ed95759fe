/*
 * Drives the tracking list screen: a recycler of tracker cards with a swipe-to-refresh layout and
 * a floating action button. A swipe pushes a RefreshRequest event, and the button navigates to the
 * edit action for the tracking_setup target of the current person. Each rendered view state goes
 * first to the base delegate, then resets the refresh spinner, which is turned back on only for
 * RefreshStarted.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.list

import android.net.Uri
import android.view.View
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.BaseRecyclerViewDelegate
import com.evvinex.caredroid.careapp.amalia.viewevent.SimpleModuleViewEvent
import com.evvinex.caredroid.careapp.amalia.viewstate.SimpleModuleViewState
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.FloatingActionButtonExt
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.github.mikephil.charting.utils.Utils
import com.talmetec.amalia.core.ViewState

class TrackerListViewDelegate(lifecycleOwner: LifecycleOwner,
                                       view: View) : BaseRecyclerViewDelegate(lifecycleOwner, view, R.id.module_tracking_recyclerview),
                                                     SwipeRefreshLayout.OnRefreshListener {

    private val swipeLayout: SwipeRefreshLayoutExt = findViewById(R.id.module_tracking_swipe_refresh_recyclerview)
    private val fab: FloatingActionButtonExt = findViewById(R.id.module_tracking_fab)

    init {
        // Initializes the charting library's Utils with a context before any chart in the list is
        // drawn.
        Utils.init(view.context)
        swipeLayout.setOnRefreshListener(this)
        // Starts the spinner in step with a sync that SyncService reports as already running.
        swipeLayout.isRefreshing = SyncService.isSyncing()
        swipeLayout.setSwipeableChildren(R.id.module_tracking_recyclerview)

        fab.setOnClickListener {
            onEditListClicked()
        }
        // Keeps up to 10 off-screen item views cached, so charts scrolled back into view can be
        // reused without a rebind.
        recyclerView.setItemViewCacheSize(10)
    }

    private fun onEditListClicked() {
        val uri: Uri = ModuleUri.performActionEdit()
                .forPerson(this.uri)
                .on("tracking_setup")
                .build()
        navigateTo(uri)
    }

    override fun onRefresh() {
        pushEvent(SimpleModuleViewEvent.RefreshRequest)
    }

    override fun renderViewState(state: ViewState) {
        super.renderViewState(state)

        // Every state clears the spinner. For example, any state arriving after RefreshStarted
        // stops it.
        swipeLayout.isRefreshing = false
        if (state is SimpleModuleViewState.RefreshStarted) {
            swipeLayout.isRefreshing = true
        }
    }

}
