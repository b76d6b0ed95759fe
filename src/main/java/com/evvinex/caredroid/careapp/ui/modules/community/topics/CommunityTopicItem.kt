/*
 * Represents one community topic as a row in a FastAdapter list and fills that row's views. The
 * item holds the topic and an optional category name. The nested holder binds its views once when
 * created and builds a tinted admin badge. On each bind it copies the topic's text, counts,
 * avatar, badge, reply button and images into the row.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.evvinex.caredroid.ktx.createVectorDrawable
import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.show

class CommunityTopicItem(val topic: Topic, val categoryName: String? = null): AbstractItem<CommunityTopicItem, CommunityTopicItem.ViewHolder>() {

    override fun getIdentifier(): Long = topic.numericId

    /**
     * The layout root's id doubles as the view type, so all topic rows share one pool of recycled
     * views.
     */
    override fun getType(): Int = R.id.list_item_community_topic_root

    override fun getLayoutRes(): Int = R.layout.list_item_community_topic

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityTopicItem>(view) {
        @BindColor(R.color.grey_500) @JvmField var colorGrey: Int = 0

        @BindView(R.id.list_item_community_topic_title) lateinit var title : TextView
        @BindView(R.id.list_item_community_topic_avatar_logo) lateinit var avatarLogo : AvatarCircleView
        @BindView(R.id.list_item_community_topic_avatar_name) lateinit var avatarName : TextView
        @BindView(R.id.list_item_community_topic_excerpt) lateinit var excerpt : TextView
        @BindView(R.id.list_item_community_topic_time) lateinit var time : TextView
        @BindView(R.id.list_item_community_topic_like_count) lateinit var likeCount : TextView
        @BindView(R.id.list_item_community_topic_reply_count) lateinit var replyCount : TextView
        @BindView(R.id.list_item_community_topic_posted_in) lateinit var postedIn : TextView
        @BindView(R.id.list_item_community_topic_posted_in_container) lateinit var postedInContainer : LinearLayout
        @BindView(R.id.list_item_community_topic_reply_button_container) lateinit var replyButton : LinearLayout
        @BindView(R.id.list_item_community_topic_images) lateinit var imagesLayout: QuiltedImagesLayout

        var adminBadge: Drawable

        init {
            // Must run before the badge is built: it fills colorGrey, which would otherwise still
            // be 0 when used as the tint.
            ButterKnife.bind(this, itemView)

            // Built once per holder and reused on every bind instead of being loaded per row.
            adminBadge = itemView.context.createVectorDrawable(R.drawable.ic_admin_icon_text).apply {
                setTint(colorGrey)
            }
        }

        override fun bindView(item: CommunityTopicItem, payloads: List<Any>) {
            title.setText(item.topic.title)
            // Relative age of the topic from its timestamp in milliseconds, worded with the view's
            // resources.
            time.text = DateUtils.getTimeAgo(itemView.context.resources, item.topic.time.millis, false, 0)
            excerpt.setText(item.topic.mobileExcerpt)
            likeCount.text = item.topic.likeCount.toString()
            replyCount.text = item.topic.commentsCount.toString()

            avatarName.text = item.topic.username
            avatarLogo.load(item.topic.smallAvatarUrl)

            // The posted-in row shows only when a category name is present. Its text is still
            // assigned, even when null, so a recycled row does not keep an old name.
            postedInContainer.applyVisibility(item.categoryName.isPresent())
            postedIn.text = item.categoryName

            // Both branches set all four compound drawables, so a recycled row that showed the
            // badge loses it when the next topic has none.
            if(item.topic.showAdminBadge) {
                avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, adminBadge, null)
            } else {
                avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            }

            replyButton.applyVisibility(item.topic.canReply)

            // With no image URLs the grid is hidden without being cleared; otherwise it gets the
            // new URLs before being shown.
            if(item.topic.mobileImageUrls.isEmpty()) {
                imagesLayout.hide()
            } else {
                imagesLayout.setImages(item.topic.mobileImageUrls)
                imagesLayout.show()
            }
        }

        // Nothing is released on recycle, because each bindView overwrites every view it uses.
        override fun unbindView(item: CommunityTopicItem) { }
    }
}
