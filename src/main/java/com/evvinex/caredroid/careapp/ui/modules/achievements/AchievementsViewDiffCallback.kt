/*
 * Tells FastAdapter's diffing how to compare achievement rows. Rows count as the same item when
 * their achievement ids match, and as unchanged when the whole achievements are equal. No change
 * payload is ever produced.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class AchievementsViewDiffCallback : DiffCallback<AchievementsViewItem> {

    override fun areContentsTheSame(oldItem: AchievementsViewItem?, newItem: AchievementsViewItem?): Boolean {
        return oldItem?.achievement == newItem?.achievement
    }

    override fun areItemsTheSame(oldItem: AchievementsViewItem?, newItem: AchievementsViewItem?): Boolean {
        // Null items or achievements give null ids, so two rows without an id count as the same
        // item.
        return oldItem?.achievement?.id == newItem?.achievement?.id
    }

    override fun getChangePayload(
        oldItem: AchievementsViewItem?,
        oldItemPosition: Int,
        newItem: AchievementsViewItem?,
        newItemPosition: Int
    ): Nothing? = null
}
