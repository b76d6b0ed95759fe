package com.talmetec.amalia.ui.recyclerview.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.ListAdapter

import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.recyclerview.diff.AsyncRecyclerItemDiffCallback
import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * Adapter of [RecyclerItem]s: a new list is diffed against the shown one with
 * [AsyncRecyclerItemDiffCallback] off the main thread, and only the rows that differ are redrawn.
 * The events of the view holders go to [eventListener].
 */
class RecyclerItemAdapter(
    val lifecycleOwner: LifecycleOwner,
    private val eventListener: (BaseRecyclerViewHolder, ViewEvent) -> Unit
) : ListAdapter<RecyclerItem, BaseRecyclerViewHolder>(AsyncRecyclerItemDiffCallback()) {

    override fun getItemViewType(position: Int): Int = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder {
        val item = currentList.first { it.viewType == viewType }
        val view = LayoutInflater.from(parent.context).inflate(item.layoutRes, parent, false)
        return item.createViewHolder(view).also { holder ->
            holder.adapter = this
            holder.onExtrasProvided()
        }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int) {
        onBindViewHolder(holder, position, mutableListOf())
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = getItem(position)
        holder.adapterItem = item
        @Suppress("UNCHECKED_CAST")
        item.bindViewHolder(holder, payloads.filterIsInstance<ChangePayload<*>>().toMutableList() as MutableList<ChangePayload<DiffItem>>)
    }

    internal fun onViewHolderEvent(holder: BaseRecyclerViewHolder, event: ViewEvent) {
        eventListener(holder, event)
    }
}
