/*
 * Forwards check changes from a CheckBoxGroup or RadioGroup inside a RecyclerView row to an
 * abstract callback, along with the row's FastAdapter item. attachEvent installs one listener for
 * whichever group type it gets, and both listeners funnel into handleOnCheckChange. That method
 * reads the adapter from the row's tag, looks up the current position and item, and only then
 * calls onCheckedChanged.
 */
package com.evvinex.caredroid.careapp.ui.view.eventhooks

import android.view.View
import android.widget.RadioGroup

import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.CheckBoxGroup
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.CustomEventHook

abstract class CheckChangedGroupEventHook<Item> : CustomEventHook<Item>() where Item : IItem<*, *> {

    override fun attachEvent(view: View, viewHolder: RecyclerView.ViewHolder) {
        if (view is CheckBoxGroup) {
            view.setOnCheckChangeListener(object : CheckBoxGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: CheckBoxGroup, checkedIds: MutableList<Int>) {
                    handleOnCheckChange(viewHolder, view, checkedIds)
                }
            })

        } else if (view is RadioGroup) {
            view.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    // A RadioGroup reports a single id, so it is wrapped as a one-element list; a
                    // cleared selection arrives as listOf(-1).
                    handleOnCheckChange(viewHolder, view, listOf(checkedId))
                }
            })
        }
    }

    private fun handleOnCheckChange(viewHolder: RecyclerView.ViewHolder, view: View, checkedIds: List<Int>) {
        // get the binding item
        val tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
        if (tag is FastAdapter<*>) {
            val fastAdapter = tag as FastAdapter<Item>

            // Get the position
            val position = viewHolder.adapterPosition
            // The position is read when the event fires, so a recycled row reports its current
            // item; NO_POSITION drops the event.
            if (position != RecyclerView.NO_POSITION) {
                val item = fastAdapter.getItem(position)
                if (item != null) {
                    this@CheckChangedGroupEventHook.onCheckedChanged(view, position, fastAdapter, item, checkedIds)
                }
            }
        }
    }

    abstract fun onCheckedChanged(view: View, position: Int, fastAdapter: FastAdapter<Item>, item: Item, checkedIds: List<Int>)
}
