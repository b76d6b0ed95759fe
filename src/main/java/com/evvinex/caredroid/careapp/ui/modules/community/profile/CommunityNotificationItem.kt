/*
 * Turns one community notification, paired with its user, into a FastAdapter list row. The item
 * supplies the layout, and it takes its view type from the container id. Its ViewHolder fills the
 * icon, the HTML body and the background from the notification. Rows newer than the user's last
 * seen notification get a highlighted background.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.profile

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.mikepenz.fastadapter.items.AbstractItem
import com.evvinex.caredroid.ktx.toSpannedHtml

class CommunityNotificationItem(
        val user: CommunityUser,
        val notification: CommunityNotification) : AbstractItem<CommunityNotificationItem, CommunityNotificationItem.ViewHolder>() {

    override fun getViewHolder(v: View) = ViewHolder(v)
    override fun getLayoutRes() = R.layout.list_item_community_notification
    override fun getType() = R.id.list_item_community_notification_container

    class ViewHolder(view: View) : BaseFastAdapterViewHolder<CommunityNotificationItem>(view) {
        @BindView(R.id.list_item_community_notification_icon) lateinit var icon: ImageView
        @BindView(R.id.list_item_community_notification_text) lateinit var body: TextView
        @BindView(R.id.list_item_community_notification_container) lateinit var container: ConstraintLayout

        init {
            // ButterKnife binds the annotated views here, before bindView reads them. Without this
            // call the lateinit fields would throw on first access.
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(item: CommunityNotificationItem, payloads: MutableList<Any>) {
            // Payloads are ignored, so every bind rewrites the text, icon and background in full.
            body.text = item.notification.mobileHtml.toSpannedHtml(0)
            icon.setImageResource(item.notification.iconDrawable)
            // Notifications newer than the last seen one get a highlighted background
            val backgroundColor = if (item.notification.numericId > item.user.seenNotificationId) {
                CareDroidTheme.getInstance().theme.mBackgroundFillColor
            } else Color.TRANSPARENT
            container.setBackgroundColor(backgroundColor)
        }
    }
}
