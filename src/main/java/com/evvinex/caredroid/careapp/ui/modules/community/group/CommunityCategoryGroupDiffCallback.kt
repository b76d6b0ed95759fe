/*
 * Tells FastAdapter's diff utility how to compare lists of these items. Two items count as the
 * same entry with unchanged content whenever their categoryGroup values are equal by ==, and two
 * nulls also compare equal.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityCategoryGroupDiffCallback(): DiffCallback<CommunityCategoryGroupItem>{
    override fun areContentsTheSame(oldItem: CommunityCategoryGroupItem?,
                                    newItem: CommunityCategoryGroupItem?) =
            oldItem?.categoryGroup == newItem?.categoryGroup

    override fun areItemsTheSame(oldItem: CommunityCategoryGroupItem?,
                                 newItem: CommunityCategoryGroupItem?) =
            oldItem?.categoryGroup == newItem?.categoryGroup

    /**
     * Returning null gives an updated item no change payload for a partial rebind.
     */
    override fun getChangePayload(oldItem: CommunityCategoryGroupItem?,
                                  oldPosition: Int,
                                  newItem: CommunityCategoryGroupItem?,
                                  newPosition: Int): Nothing? = null
}
