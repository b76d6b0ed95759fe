/*
 * Provides a FastAdapter list item that only inflates the community load-more layout. Its view
 * holder binds nothing, so the row's look comes wholly from that layout.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.view.View

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.mikepenz.fastadapter.items.AbstractItem

class LoadMoreItem
    : AbstractItem<LoadMoreItem, LoadMoreItem.ViewHolder>() {

    override fun getViewHolder(v: View): LoadMoreItem.ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_community_load_more
    }

    // The type id keeps this row apart from other item kinds in the same adapter.
    override fun getType(): Int {
        return R.id.item_community_load_more
    }

    class ViewHolder(view: View) : BaseFastAdapterViewHolder<LoadMoreItem>(view) {

        override fun bindView(item: LoadMoreItem, payloads: MutableList<Any>) {
        }
    }
}
