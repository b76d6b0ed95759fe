package com.talmetec.amalia.ui.recyclerview.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.talmetec.amalia.core.ViewEvent

/**
 * View holder of a [RecyclerItem]. Its [adapter] is set right after it was created, then
 * [onExtrasProvided] is called; [adapterItem] is the item it was last bound to.
 */
abstract class BaseRecyclerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    lateinit var adapter: RecyclerItemAdapter
        internal set

    var adapterItem: RecyclerItem? = null
        internal set

    /** Sends [event] through the adapter to the delegate of the list. */
    fun pushEvent(event: ViewEvent) {
        adapter.onViewHolderEvent(this, event)
    }

    /** The [adapter] is set: work that needs it (its lifecycle owner) goes here. */
    open fun onExtrasProvided() {
    }
}
