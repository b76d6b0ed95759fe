/*
 * Tells FastAdapterDiffUtil how to match old and new notification rows. Two items count as the
 * same when their notification ids are equal, which includes the case where both sides are null.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import com.mikepenz.fastadapter.commons.utils.DiffCallback

class CommunityNotificationsDiffCallback : DiffCallback<CommunityNotificationItem> {
    override fun areItemsTheSame(oldItem: CommunityNotificationItem?, newItem: CommunityNotificationItem?): Boolean =
            oldItem?.notification?.id == newItem?.notification?.id

    override fun areContentsTheSame(oldItem: CommunityNotificationItem?, newItem: CommunityNotificationItem?): Boolean =
            oldItem?.notification?.id == newItem?.notification?.id

    /**
     * No payload is given, so a changed row is rebound in full.
     */
    override fun getChangePayload(oldItem: CommunityNotificationItem?, oldItemPosition: Int, newItem: CommunityNotificationItem?, newItemPosition: Int): Nothing? = null
}
