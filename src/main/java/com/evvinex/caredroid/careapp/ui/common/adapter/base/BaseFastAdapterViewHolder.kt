/*
 * Base view holder for FastAdapter items with an empty unbindView, so subclasses need not
 * implement unbinding.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base

import android.view.View
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem

abstract class BaseFastAdapterViewHolder<ITEM : IItem<*, *>>(view: View) : FastAdapter.ViewHolder<ITEM>(view) {
    override fun unbindView(item: ITEM) {
    }
}
