package com.talmetec.amalia.ui.recyclerview.adapter

import android.view.View

import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

/**
 * One row of a [com.talmetec.amalia.ui.recyclerview.RecyclerViewDelegate]: it names its layout and
 * view type, makes the view holder for that layout and binds itself to it.
 */
interface RecyclerItem {
    /** The data the row shows; rows are compared by it. */
    val diffItem: DiffItem

    val layoutRes: Int

    /** Rows of one view type share view holders. */
    val viewType: Int

    fun createViewHolder(view: View): BaseRecyclerViewHolder

    fun bindViewHolder(holder: BaseRecyclerViewHolder, payloads: MutableList<ChangePayload<DiffItem>>)
}
