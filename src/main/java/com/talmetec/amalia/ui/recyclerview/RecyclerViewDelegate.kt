package com.talmetec.amalia.ui.recyclerview

import android.view.View

import androidx.annotation.IdRes
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.BaseViewDelegate
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItemAdapter
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem
import com.talmetec.amalia.ui.recyclerview.tracking.VisibilityTracker

/**
 * Delegate of the [RecyclerView] [id] in [rootView]: it shows the rows of each
 * [RecyclerViewState.ListLoaded], redrawing only those the diff finds changed.
 *
 * Each event of a row's view holder is first handed, wrapped, to [onInterceptEventChain], then
 * pushed on as it is. Whenever the list settles (scroll stopped, new rows laid out), the items of
 * rows that came at least half into view are pushed in one [AmaliaCommonEvent.NewVisibleItemsDetected].
 *
 * @param layoutManager null keeps the one the view has, or a vertical [LinearLayoutManager]
 * @param spacing dp kept around rows when no [dividerDecoration] is given
 * @param preloadItems lay out the rows just past the visible ones ahead of scrolling
 */
open class RecyclerViewDelegate(
    lifecycleOwner: LifecycleOwner,
    rootView: View,
    @IdRes id: Int,
    layoutManager: RecyclerView.LayoutManager? = null,
    spacing: Int = 0,
    dividerDecoration: RecyclerView.ItemDecoration? = null,
    hasFixedSize: Boolean = false,
    preloadItems: Boolean = false
) : BaseViewDelegate(lifecycleOwner, rootView) {

    val recyclerView: RecyclerView = findViewById(id)

    val adapter = RecyclerItemAdapter(lifecycleOwner) { holder, event -> onViewHolderEvent(holder, event) }

    private val visibilityTracker = VisibilityTracker()

    private var visibleItems: Set<DiffItem> = emptySet()

    init {
        recyclerView.layoutManager = layoutManager ?: recyclerView.layoutManager ?: LinearLayoutManager(context)
        if (preloadItems) {
            (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                it.isItemPrefetchEnabled = true
                it.initialPrefetchItemCount = PRELOADED_ITEMS
            }
            recyclerView.setItemViewCacheSize(PRELOADED_ITEMS)
        }
        val decoration = dividerDecoration ?: if (spacing > 0) SpaceItemOffsetDecoration(context, spacing) else null
        decoration?.let { recyclerView.addItemDecoration(it) }
        recyclerView.setHasFixedSize(hasFixedSize)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    detectVisibleItems()
                }
            }
        })
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener {
            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                detectVisibleItems()
            }
        }
    }

    override fun renderViewState(viewState: ViewState) {
        if (viewState is RecyclerViewState.ListLoaded) {
            adapter.submitList(viewState.items.toList())
        }
    }

    /** Sees each view holder event, wrapped, before it is pushed on. */
    open fun onInterceptEventChain(event: RecyclerViewHolderInteractionEvent) {
    }

    private fun onViewHolderEvent(holder: BaseRecyclerViewHolder, event: ViewEvent) {
        onInterceptEventChain(RecyclerViewHolderInteractionEvent(event, holder.adapterItem))
        pushEvent(event)
    }

    private fun detectVisibleItems() {
        val nowVisible = LinkedHashSet<DiffItem>()
        for (index in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(index)
            val holder = recyclerView.getChildViewHolder(child) as? BaseRecyclerViewHolder ?: continue
            val item: RecyclerItem = holder.adapterItem ?: continue
            val rect = visibilityTracker.rect
            if (child.height > 0 && child.getLocalVisibleRect(rect) && rect.height() * 2 >= child.height) {
                nowVisible.add(item.diffItem)
            }
        }
        val newlyVisible = nowVisible - visibleItems
        visibleItems = nowVisible
        if (newlyVisible.isNotEmpty()) {
            pushEvent(AmaliaCommonEvent.NewVisibleItemsDetected(newlyVisible))
        }
    }

    companion object {
        private const val PRELOADED_ITEMS = 4
    }
}
