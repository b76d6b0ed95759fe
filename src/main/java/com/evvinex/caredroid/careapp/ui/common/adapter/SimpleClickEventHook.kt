/*
 * Turns the library's click hook into a single item-only callback for subclasses to override. The
 * bind methods keep the base class behavior.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.ClickEventHook

abstract class SimpleClickEventHook<Item : IItem<*, *>> : ClickEventHook<Item>() {

    /**
     * The view, position and adapter are dropped, so the item is the only thing the
     * single-argument onClick gets.
     */
    override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<Item>, item: Item) {
        onClick(item)
    }

    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
        return super.onBind(viewHolder)
    }

    override fun onBindMany(viewHolder: RecyclerView.ViewHolder): MutableList<View>? {
        return super.onBindMany(viewHolder)
    }

    /**
     * Empty by default, so a subclass that does not override it ignores clicks.
     */
    open fun onClick(item: Item) {

    }

}
