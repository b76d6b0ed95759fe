/*
 * Tells FastAdapter's diff which topic rows are the same entry, by matching the topic's localId,
 * and whether a row changed, by equality of the whole Topic. It gives no change payload. Two rows
 * with null topics count as the same.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityTopicsDiffCallback : DiffCallback<CommunityTopicItem> {
    override fun areItemsTheSame(oldItem: CommunityTopicItem?, newItem: CommunityTopicItem?) = oldItem?.topic?.localId == newItem?.topic?.localId

    override fun getChangePayload(oldItem: CommunityTopicItem?, oldItemPosition: Int, newItem: CommunityTopicItem?, newItemPosition: Int) = null

    override fun areContentsTheSame(oldItem: CommunityTopicItem?, newItem: CommunityTopicItem?) = oldItem?.topic == newItem?.topic
}
