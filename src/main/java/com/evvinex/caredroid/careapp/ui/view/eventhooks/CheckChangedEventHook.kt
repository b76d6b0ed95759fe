package com.evvinex.caredroid.careapp.ui.view.eventhooks

import android.view.View
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.careapp.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.CustomEventHook

/**
 * Custom event hook for a checked change android events
 *
 * To be used in the `onBindViewHolder(viewHolder: ViewHolder, position: Int)` Method of your Item.
 */
abstract class CheckChangedEventHook<Item> : CustomEventHook<Item>() where Item : IItem<*, *> {

    /**
     * Views that are not a CompoundButton get no listener, so the hook silently does nothing for
     * them.
     */
    override fun attachEvent(view: View, viewHolder: RecyclerView.ViewHolder) {
        if (view is CompoundButton) {
            view.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(checkButton: CompoundButton, checked: Boolean) {
                    // get the binding item
                    val tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
                    // The item view carries its FastAdapter as a tag; if it is missing or of
                    // another type, the event is dropped.
                    if (tag is FastAdapter<*>) {
                        // The cast is unchecked; the type argument is assumed to match this hook's
                        // Item.
                        val fastAdapter = tag as FastAdapter<Item>

                        // Get the position
                        val eventViewHolder = viewHolder
                        // The position is read when the event fires, not when the listener is
                        // attached, so it follows moves and removals.
                        val position = eventViewHolder.adapterPosition
                        // NO_POSITION means the holder is no longer bound to a valid row, so no
                        // callback is made.
                        if (position != RecyclerView.NO_POSITION) {
                            val item = fastAdapter.getItem(position)
                            // getItem may return null for a position the adapter cannot resolve,
                            // and then the event is dropped.
                            if (item != null) {
                                this@CheckChangedEventHook.onCheckedChanged(view, position, fastAdapter, item, checkButton, checked)
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * This method must be implemented by you. It is called when the checked value of the CompoundButton changes.
     *
     * @param view       The corresponding View.
     * @param position The position of the View.
     * @param fastAdapter The FastAdapter of the item.
     * @param item    The item containing the View which has been changed.
     * @param checkButton    The CheckButton view which has its check value changed.
     * @param checked    The CheckButton view checked value.
     */
    abstract fun onCheckedChanged(view: View, position: Int, fastAdapter: FastAdapter<Item>, item: Item, checkButton: CompoundButton, checked: Boolean)

}
