package com.evvinex.caredroid.careapp.ui.view.eventhooks

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.listeners.CustomEventHook

abstract class QuiltedImageClickEventHook<Item> : CustomEventHook<Item>() where Item : IItem<*, *> {

    /**
     * Only QuiltedImagesLayout views get a listener; the hook is inert on any other view.
     */
    override fun attachEvent(view: View, viewHolder: RecyclerView.ViewHolder) {
        if (view is QuiltedImagesLayout) {
            view.onImageClickListener = (object : QuiltedImagesLayout.OnImageClickListener {
                // The clicked image's URL is passed through unchanged to the subclass callback.
                override fun onQuiltedImageClicked(imageUrl: String?) {
                    // get the binding item
                    val tag = viewHolder.itemView.getTag(R.id.fastadapter_item_adapter)
                    // The event is dropped unless the item view is tagged with its FastAdapter.
                    if (tag is FastAdapter<*>) {
                        val fastAdapter = tag as FastAdapter<Item>

                        // Get the position
                        val eventViewHolder = viewHolder
                        // The position is looked up at click time, so the reported row matches the
                        // current data.
                        val position = eventViewHolder.adapterPosition
                        if (position != RecyclerView.NO_POSITION) {
                            val item = fastAdapter.getItem(position)
                            // The callback is made only when the adapter resolves a non-null item
                            // at that position.
                            if (item != null) {
                                this@QuiltedImageClickEventHook.onQuiltedImageClicked(view, position, fastAdapter, item, imageUrl.orEmpty())
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * This method must be implemented by you. It is called when an image of the Quilted Images Layout View is clicked.
     *
     * @param v       The corresponding View.
     * @param position The position of the View.
     * @param fastAdapter The FastAdapter of the item.
     * @param item    The item containing the View which has been clicked.
     * @param imageUrl    The persistent Url associated with the image.
     */
    abstract fun onQuiltedImageClicked(v: View, position: Int, fastAdapter: FastAdapter<Item>, item: Item, imageUrl: String)
}
