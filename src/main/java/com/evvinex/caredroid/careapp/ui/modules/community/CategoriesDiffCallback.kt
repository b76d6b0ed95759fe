package com.evvinex.caredroid.careapp.ui.modules.community

import com.mikepenz.fastadapter.commons.utils.DiffCallback

/**
 * Category rows are the same item when they hold the same category id, and unchanged when the
 * category holds the same values.
 */
class CategoriesDiffCallback : DiffCallback<CommunityCategoryItem> {
    override fun areItemsTheSame(oldItem: CommunityCategoryItem?, newItem: CommunityCategoryItem?) =
            oldItem?.category?.id == newItem?.category?.id

    override fun areContentsTheSame(oldItem: CommunityCategoryItem?, newItem: CommunityCategoryItem?) =
            oldItem?.category == newItem?.category

    override fun getChangePayload(oldItem: CommunityCategoryItem?, oldPosition: Int,
                                  newItem: CommunityCategoryItem?, newPosition: Int): Any? = null
}
