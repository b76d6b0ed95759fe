/*
 * Matches community post items across list updates: identity by post id, content by the post's
 * equality plus the community-user flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityPostsDiffCallback: DiffCallback<CommunityPostItem> {

    override fun getChangePayload(oldItem: CommunityPostItem?, oldItemPosition: Int, newItem: CommunityPostItem?, newItemPosition: Int): Void? = null

    /**
     * Two null items, having no ids to compare, count as the same item.
     */
    override fun areItemsTheSame(oldItem: CommunityPostItem?, newItem: CommunityPostItem?): Boolean = oldItem?.post?.id == newItem?.post?.id

    override fun areContentsTheSame(oldItem: CommunityPostItem?, newItem: CommunityPostItem?): Boolean =
        oldItem?.post == newItem?.post &&
                oldItem?.isCommunityUser == newItem?.isCommunityUser

}
