/*
 * Puts a FastAdapter behind a sticky-header RecyclerView adapter. wrap stores the FastAdapter, and
 * item lookup, view types, counts, binding, view lifecycle and observer calls are forwarded to it.
 * Subclasses supply header ids and header binding. wrap has to run before the RecyclerView creates
 * holders, because onCreateViewHolder throws while nothing is wrapped. The other calls then fall
 * back to zero, false or doing nothing.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter

abstract class BaseStickyHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Set only through wrap. While it is null the adapter reports zero items, so no rows are
     * requested.
     */
    var fastAdapter: FastAdapter<IItem<*, *>>? = null
        private set

    fun getItem(position: Int): IItem<*, *>? {
        return this.fastAdapter?.getItem(position)
    }

    override fun getItemId(position: Int): Long {
        // A missing adapter or item yields id 0.
        return fastAdapter?.getItem(position)?.identifier ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return this.fastAdapter?.getItem(position)?.type ?: 0
    }

    override fun getItemCount(): Int {
        return this.fastAdapter?.itemCount ?: 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.fastAdapter?.onAttachedToRecyclerView(recyclerView)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only non-negative header ids are bound. A subclass returning -1 for a position leaves
        // that header holder untouched.
        if (getHeaderId(position) >= 0) {
            onBindHeaderView(holder, position)
        }
    }

    abstract fun onBindHeaderView(holder: RecyclerView.ViewHolder, position: Int)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        this.fastAdapter?.onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        this.fastAdapter?.onBindViewHolder(holder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Creation must return a holder, so an unwrapped adapter fails here instead of falling
        // back like the other calls.
        val fastAdapter = this.fastAdapter ?: throw RuntimeException("A adapter needs to be wrapped")
        return fastAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.fastAdapter?.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return this.fastAdapter?.onFailedToRecycleView(holder) ?: false
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        this.fastAdapter?.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        this.fastAdapter?.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        this.fastAdapter?.onViewRecycled(holder)
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        // The observer also goes onto the wrapped FastAdapter, so change notifications it raises
        // reach the RecyclerView.
        this.fastAdapter?.registerAdapterDataObserver(observer)
    }

    override fun setHasStableIds(hasStableIds: Boolean) {
        // super is not called, so the flag is stored only in the wrapped adapter. It is lost if
        // nothing is wrapped yet.
        this.fastAdapter?.setHasStableIds(hasStableIds)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        this.fastAdapter?.unregisterAdapterDataObserver(observer)
    }

    fun wrap(fastAdapter: FastAdapter<IItem<*, *>>): BaseStickyHeaderAdapter {
        // Observers registered before this call are not added to the new adapter, so wrap before
        // attaching to a RecyclerView. Returns this for chaining.
        this@BaseStickyHeaderAdapter.fastAdapter = fastAdapter
        return this
    }

}
