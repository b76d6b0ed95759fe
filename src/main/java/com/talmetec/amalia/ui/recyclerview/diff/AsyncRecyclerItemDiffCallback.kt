/*
 * Compares recycler items only by equals, for both identity and contents, so an item whose data
 * changes is treated as removed and reinserted rather than updated.
 */
package com.talmetec.amalia.ui.recyclerview.diff

import androidx.recyclerview.widget.DiffUtil

import com.talmetec.amalia.ui.recyclerview.adapter.RecyclerItem

class AsyncRecyclerItemDiffCallback : DiffUtil.ItemCallback<RecyclerItem>() {
    override fun areItemsTheSame(oldItem: RecyclerItem, newItem: RecyclerItem): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: RecyclerItem, newItem: RecyclerItem): Boolean = oldItem == newItem
}
