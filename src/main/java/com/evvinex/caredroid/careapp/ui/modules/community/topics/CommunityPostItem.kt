/*
 * A FastAdapter list item that draws one post of a community topic as a card: author, time, body,
 * like and reply controls, the user being replied to, images and an optional poll. The adapter
 * builds a ViewHolder from getLayoutRes and calls bindView. A full bind resets every poll view,
 * picks one poll state, and then rewrites the layout constraints depending on whether the post is
 * the header (postNumber 1) or a reply. Partial binds carry a ToggleVoteCta or HighlightCell
 * payload and change only the vote button or the highlight overlay. requestHighlight and
 * animatePoll are one-shot flags that bindView clears once it has used them.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Space
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group

import butterknife.BindColor
import butterknife.BindDrawable
import butterknife.BindString
import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.community.Poll
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView
import com.evvinex.caredroid.careapp.ui.view.CheckBoxGroup
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.ui.view.PollResultViewGroup
import com.evvinex.caredroid.careapp.ui.view.QuiltedImagesLayout
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.pxAsFloat
import com.evvinex.caredroid.ktx.show

/**
 * post is var so the item can take updated post data in place; getIdentifier reads post.id on each
 * call, so a post with a different id changes the item's identity. animatePoll is read and reset
 * by the next full bind that shows the voted state.
 */
class CommunityPostItem(var post: Post,
                        val topic: Topic,
                        val isCommunityUser: Boolean,
                        var animatePoll: Boolean = false
) : AbstractItem<CommunityPostItem, CommunityPostItem.ViewHolder>() {

    //This is the item that will start the hightlighting in one of the adapter changes
    var requestHighlight = false

    /**
     * The row root's id serves as the view type, so every CommunityPostItem shares one pool of
     * holders.
     */
    override fun getType(): Int = R.id.list_item_community_post_root

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun getLayoutRes(): Int = R.layout.list_item_community_post

    /**
     * The adapter matches items across updates by this value, so two items with the same post id
     * count as the same row.
     */
    override fun getIdentifier(): Long = post.id.toLong()

    /**
     * A holder is reused across posts, so each full bind must set or reset every view it touches,
     * or a previous post's state stays visible.
     */
    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityPostItem>(view) {

        //this title will only show for the header post and holds the topic title
        @BindView(R.id.list_item_community_post_title) lateinit var title: TextView

        //cooked version of a post. That's the post html will look like in a browser
        @BindView(R.id.list_item_community_post_body) lateinit var body: TextView

        @BindView(R.id.list_item_community_post_time) lateinit var time: TextView

        // bindView loads the small avatar URL into this view for the header and the medium URL for
        // replies.
        @BindView(R.id.list_item_community_post_avatar_logo) lateinit var avatarLogo: AvatarCircleView
        @BindView(R.id.list_item_community_post_avatar_name) lateinit var avatarName: TextView


        // Only its enabled flag changes per bind; likeButtonText is the label inside it.
        @BindView(R.id.list_item_community_post_like_button_container) lateinit var likeButton: LinearLayout
        @BindView(R.id.list_item_community_post_like_button) lateinit var likeButtonText: TextView
        @BindView(R.id.list_item_community_post_like_image) lateinit var likeImage: ImageView
        @BindView(R.id.list_item_community_post_like_count) lateinit var likeCount: TextView

        @BindView(R.id.list_item_community_post_reply_count_container) lateinit var replyCountContainer: LinearLayout


        // The header gets a pure white background and replies get none.
        @BindView(R.id.list_item_community_post_container) lateinit var container: FrameLayout

        @BindView(R.id.list_item_community_post_reply_button_container) lateinit var replyButton: LinearLayout
        @BindView(R.id.list_item_community_post_reply_count) lateinit var replyCount: TextView

        @BindView(R.id.list_item_community_post_constraint) lateinit var constraintLayout: ConstraintLayout

        // Hidden for posts that show an action code text in place of their body.
        @BindView(R.id.list_item_community_post_action_code_hide_group) lateinit var actionCodeHideGroup: Group

        // Shown only on the header post.
        @BindView(R.id.list_item_community_post_topic_divider) lateinit var topicDivider: Space

        @BindView(R.id.list_item_community_post_like_button_group) lateinit var likeButtonGroup: Group
        @BindView(R.id.list_item_community_post_reply_button_group) lateinit var replyButtonGroup: Group

        @BindView(R.id.list_item_community_post_reply_counter_group) lateinit var replyCounterGroup: Group

        // Hidden when the post has no poll or the poll matches none of the known states.
        @BindView(R.id.list_item_community_post_polls_container) lateinit var pollsContainer: FrameLayout



        @BindView(R.id.list_item_community_post_images) lateinit var imagesLayout: QuiltedImagesLayout
        //Polls
        @BindView(R.id.community_polls_cta) lateinit var pollsVoteNow: PillButton
        @BindView(R.id.community_polls_title) lateinit var pollsTitle: TextView
        @BindView(R.id.community_polls_info) lateinit var pollsInfo: TextView
        @BindView(R.id.community_polls_checkbox_group) lateinit var pollsCheckboxGroup: CheckBoxGroup
        @BindView(R.id.community_polls_radio_group) lateinit var pollsRadioGroup: RadioGroup
        @BindView(R.id.community_polls_results_group) lateinit var pollsResultGroup: PollResultViewGroup


        @BindView(R.id.list_item_community_post_cardview) lateinit var cardView: CardView
        // An overlay that is shown by a HighlightCell payload or by requestHighlight on a full
        // bind.
        @BindView(R.id.list_item_community_post_cardview_highlight) lateinit var cardViewHighlight: FrameLayout

        //user this to show the user we are reply back the card
        @BindView(R.id.list_item_community_post_reply_to_user_avatar_logo) lateinit var replyToUserAvatarLogo: AvatarCircleView
        @BindView(R.id.list_item_community_post_reply_to_user_avatar_name) lateinit var replyToUserAvatarName: TextView
        @BindView(R.id.list_item_community_post_reply_to_user_container) lateinit var replyToUserContainer: ConstraintLayout


        // colorReport marks the liked state, colorPrimary the likeable state, and backgroundColor
        // fills the row of an action-code post.
        @BindColor(R.color.colorReport) @JvmField var colorReport: Int = 0
        @BindColor(R.color.colorPrimary) @JvmField var colorPrimary: Int = 0
        @BindColor(R.color.background) @JvmField var backgroundColor: Int = 0
        @BindColor(R.color.grey_500) @JvmField var colorGrey: Int = 0
        @BindColor(R.color.cz_text) @JvmField var colorActive: Int = 0
        @BindColor(R.color.cz_text_inactive) @JvmField var colorInactive: Int = 0

        @BindDrawable(R.drawable.icon_like_on) lateinit var likedDrawable: Drawable
        @BindDrawable(R.drawable.icon_like_off) lateinit var likeDrawable: Drawable

        @BindString(R.string.module_community_polls_closed) lateinit var pollClosedText: String
        @BindString(R.string.module_community_polls_thanks_for_voting) lateinit var thanksForVotingText: String
        @BindString(R.string.module_community_polls_results_title) lateinit var pollResultsTitleText: String
        @BindString(R.string.module_community_polls_single_choice_title) lateinit var pollSingleChoiceTitleText: String

        // Built in init rather than bound; the admin badge is tinted grey_500 and the lock
        // cz_text_inactive.
        val adminBadge: Drawable
        val lockDrawable: Drawable

        init {
            // Must run first: the lateinit fields are empty until bind fills them, and reading one
            // earlier throws UninitializedPropertyAccessException.
            ButterKnife.bind(this, view)
            val context = itemView.context
            adminBadge = context.createVectorTintedDrawable(R.drawable.ic_admin_icon_text, R.color.grey_500)
            lockDrawable = context.createVectorTintedDrawable(R.drawable.icon_secure, R.color.cz_text_inactive)
        }


        override fun bindView(item: CommunityPostItem, payloads: MutableList<Any>) {
            //payloads only carry partial updates (vote button state, highlight)
            if (payloads.isPresent()) {
                // With payloads, only the listed partial updates are applied and the rest of the
                // row keeps what the last full bind set.
                for (i in payloads) {
                    if (i is ToggleVoteCta) {
                        // Changes only the enabled state; the button's visibility stays as the
                        // last full bind left it.
                        pollsVoteNow.isEnabled = i.enable
                    } else if (i is HighlightCell) {
                        // Clears the flag so that a later full bind hides the overlay instead of
                        // showing it again.
                        item.requestHighlight = false
                        cardViewHighlight.show()
                    }
                }
            } else {
                // Full bind: every view is set from the item because the holder may still show
                // another post.
                with(item) {
                    title.text = topic.title
                    avatarName.text = post.username

                    // One-shot: the overlay shows on this bind only, and the next full rebind
                    // hides it.
                    if (requestHighlight) {
                        requestHighlight = false
                        cardViewHighlight.show()
                    } else {
                        cardViewHighlight.hide()
                    }

                    // Post number 1 is the topic's header post; every other post is treated as a
                    // reply.
                    val isHeader = post.postNumber == 1
                    if (isHeader) {
                        container.setBackgroundResource(R.color.pure_white)
                        title.show()
                        cardView.elevation = 0.pxAsFloat
                        topicDivider.show()
                    } else {
                        // Resource id 0 removes the background that a reused header holder may
                        // have set.
                        container.setBackgroundResource(0)
                        title.hide()
                        cardView.elevation = 2.pxAsFloat
                        topicDivider.hide()
                    }

                    if (post.staff) {
                        avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, adminBadge, null)
                    } else {
                        // Clears the badge so a holder reused from a staff post does not keep it.
                        avatarName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }

                    time.text = DateUtils.getTimeAgo(itemView.context.resources, post.createdAt.millis, false, 0)
                    likeCount.text = post.likesCount.toString()

                    // An action-code post shows its text in upper case and greyed, and hides the
                    // like, reply and counter groups; replyCount is not rewritten in this branch,
                    // but its group is hidden.
                    if (post.mobileActionCodeText.isPresent()) {
                        body.text = post.mobileActionCodeText?.toUpperCase()
                        body.setTextColor(colorInactive)
                        actionCodeHideGroup.hide()
                        likeButtonGroup.hide()
                        replyCounterGroup.hide()
                        replyButtonGroup.hide()
                        constraintLayout.setBackgroundColor(backgroundColor)
                    } else {
                        body.setTextColor(colorActive)
                        body.text = post.mobileCooked
                        actionCodeHideGroup.show()
                        constraintLayout.setBackgroundColor(Color.TRANSPARENT)

                        // Liking is offered if the post allows it, or if the viewer is not a
                        // community user and the topic is open. Example: a non-community viewer on
                        // an open topic sees an enabled Like even when canPerformLike() is false.
                        // This check comes before isLiked, so a liked post that passes it still
                        // shows Like.
                        val enableLike = post.canPerformLike() || (!isCommunityUser && !topic.isClosedOrArchived)

                        if (enableLike) {
                            likeButton.isEnabled = true
                            likeButtonText.setText(R.string.module_community_post_like)
                            likeButtonText.setTextColor(colorPrimary)
                            likeImage.setColorFilter(colorPrimary)
                            likeImage.setImageDrawable(likeDrawable)
                            likeButtonGroup.show()
                        } else if (post.isLiked) {
                            likeButton.isEnabled = true
                            likeButtonText.setText(R.string.module_community_post_unlike)
                            likeButtonText.setTextColor(colorReport)
                            likeImage.setColorFilter(colorReport)
                            likeImage.setImageDrawable(likedDrawable)
                            likeButtonGroup.show()
                        } else {
                            // Neither likeable nor liked: the button is disabled, greyed and its
                            // group hidden.
                            likeButton.isEnabled = false
                            likeButtonText.setTextColor(colorInactive)
                            likeImage.setColorFilter(colorInactive)
                            likeImage.setImageDrawable(likeDrawable)
                            likeButtonGroup.hide()
                        }

                        // The reply button shows only when both the topic and the post allow
                        // replies.
                        replyButtonGroup.applyVisibility(topic.canReply && post.canReply)

                        // The header counts the topic's other posts and always shows the counter.
                        // Example: postsCount 5 gives "4". A reply shows its own replyCount, and
                        // its counter only when hasReplies is true.
                        val replyCountTxt = if (isHeader) {
                            replyCounterGroup.show()
                            (topic.postsCount - 1).toString()
                        } else {
                            replyCounterGroup.applyVisibility(post.hasReplies)
                            post.replyCount.toString()
                        }
                        replyCount.text = replyCountTxt
                    }

                    // A post with no replyToUser hides the container, so a reused holder drops the
                    // previous post's reply header.
                    val replyToUser = post.replyToUser
                    if (replyToUser != null) {
                        replyToUserAvatarLogo.load(replyToUser.smallAvatarUrl)
                        replyToUserAvatarName.text = replyToUser.username
                        replyToUserContainer.show()
                    } else {
                        replyToUserContainer.hide()
                    }

                    // renderPollOptions appends to these groups, so they must be emptied on each
                    // full bind or options from earlier posts would pile up.
                    pollsCheckboxGroup.removeAllViews()
                    pollsCheckboxGroup.hide()

                    pollsRadioGroup.removeAllViews()
                    pollsRadioGroup.hide()

                    pollsResultGroup.removeAllViews()
                    pollsResultGroup.hide()

                    pollsInfo.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)

                    pollsInfo.hide()
                    pollsVoteNow.hide()
                    // Starts disabled on each full bind; within this class only a ToggleVoteCta
                    // payload enables it.
                    pollsVoteNow.isEnabled = false


                    // An empty URL list hides the quilt; otherwise setImages gets the full list.
                    if (post.mobileImageUrls.isEmpty()) {
                        imagesLayout.hide()
                    } else {
                        imagesLayout.setImages(post.mobileImageUrls)
                        imagesLayout.show()
                    }

                    // Branches are tried in order: closed, then already voted, then single choice,
                    // then multiple choice. Example: a closed poll the user voted in shows the
                    // lock and the closed text, not the thanks text. A null poll falls through to
                    // the elvis and hides the container.
                    post.poll?.let { poll ->
                        when {
                            poll.isClosed -> {
                                pollsResultGroup.show()
                                pollsContainer.show()
                                pollsInfo.show()
                                pollsVoteNow.hide()
                                pollsInfo.setCompoundDrawablesWithIntrinsicBounds(lockDrawable, null, null, null)
                                pollsInfo.text = pollClosedText
                                pollsTitle.text = pollResultsTitleText
                                // Closed results are drawn without animation, with the user's
                                // chosen option ids.
                                pollsResultGroup.setPollResult(poll, post.pollVoteOptionIds)
                            }
                            post.hasVotedForPoll -> {
                                pollsResultGroup.show()
                                pollsContainer.show()
                                pollsInfo.show()
                                pollsVoteNow.hide()
                                pollsInfo.text = thanksForVotingText
                                pollsTitle.text = pollResultsTitleText
                                // animatePoll is passed once and then cleared, so only the first
                                // bind after a vote animates the results.
                                pollsResultGroup.setPollResult(poll, post.pollVoteOptionIds, animatePoll)
                                animatePoll = false
                            }
                            poll.isRegularType -> {
                                val optionList = poll.options
                                // Single choice uses radio buttons; the vote button is shown but
                                // stays disabled until a payload enables it.
                                renderPollOptions(optionList, pollsRadioGroup, R.layout.item_community_poll_radio)
                                pollsInfo.hide()
                                pollsVoteNow.show()
                                pollsTitle.text = pollSingleChoiceTitleText
                                pollsContainer.show()
                            }
                            poll.isMultipleType -> {
                                val optionList = poll.options
                                renderPollOptions(optionList, pollsCheckboxGroup, R.layout.item_community_poll_checkbox)
                                pollsInfo.hide()
                                pollsVoteNow.show()
                                // The same bounded min and max feed both the checkbox group's
                                // selection range and the formatted title.
                                val min = poll.boundedMin
                                val max = poll.boundedMax
                                pollsCheckboxGroup.setRange(min, max)
                                pollsTitle.text = itemView.context.getString(R.string.module_community_polls_multiple_choice_title, min, max)
                                pollsContainer.show()
                            }
                            else -> pollsContainer.hide()
                        }
                    } ?: pollsContainer.hide()

                    //the header post and the replies are laid out with different constraints
                    ConstraintSet().apply {
                        // Clones the layout's current constraints, changes them for header or
                        // reply mode, and applies them at the end. The clear calls remove anchors
                        // left by the other mode on a reused holder: time keeps only its left side
                        // for the header and only its right side for a reply.
                        clone(constraintLayout)
                        if (isHeader) {
                            connect(R.id.list_item_community_post_title, ConstraintSet.TOP, R.id.list_item_community_post_avatar_logo, ConstraintSet.BOTTOM, 0)
                            connect(R.id.list_item_community_post_body, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_logo, ConstraintSet.LEFT, 0)
                            connect(R.id.list_item_community_post_time, ConstraintSet.TOP, R.id.list_item_community_post_polls_container, ConstraintSet.BOTTOM, 0)
                            connect(R.id.list_item_community_post_time, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT, 0)
                            connect(R.id.list_item_community_post_divider, ConstraintSet.TOP, R.id.list_item_community_post_time, ConstraintSet.BOTTOM, 0)
                            clear(R.id.list_item_community_post_time, ConstraintSet.RIGHT)
                            connect(R.id.list_item_community_post_avatar_name, ConstraintSet.BOTTOM, R.id.list_item_community_post_avatar_logo, ConstraintSet.BOTTOM, 0)
                            connect(R.id.list_item_community_post_images, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_logo, ConstraintSet.LEFT, 0)
                            // The header places the title under the avatar, aligns body and images
                            // with the avatar, puts time under the poll at the left edge, and the
                            // divider under time.
                            avatarLogo.load(post.smallAvatarUrl)
                        } else {
                            // A reply places the title under the reply-to container, aligns body
                            // and images with the author name, pins time to the top right, and
                            // puts the divider under the poll.
                            connect(R.id.list_item_community_post_title, ConstraintSet.TOP, R.id.list_item_community_post_reply_to_user_container, ConstraintSet.BOTTOM, 0)
                            connect(R.id.list_item_community_post_body, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_name, ConstraintSet.LEFT, 0)
                            connect(R.id.list_item_community_post_time, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                            connect(R.id.list_item_community_post_time, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT, 0)
                            connect(R.id.list_item_community_post_divider, ConstraintSet.TOP, R.id.list_item_community_post_polls_container, ConstraintSet.BOTTOM, 0)
                            clear(R.id.list_item_community_post_time, ConstraintSet.LEFT)
                            clear(R.id.list_item_community_post_avatar_name, ConstraintSet.BOTTOM)
                            connect(R.id.list_item_community_post_images, ConstraintSet.LEFT, R.id.list_item_community_post_avatar_name, ConstraintSet.LEFT, 0)
                            avatarLogo.load(post.mediumAvatarUrl)
                        }
                    }.applyTo(constraintLayout)
                }
            }
        }

        // Does nothing: views keep their last state until the next full bind resets them.
        override fun unbindView(item: CommunityPostItem) {}

        // Adds one button per option to the given group and then shows it; the caller must empty
        // the group first. Each button carries its option id as a tag under
        // R.id.community_option_id so the chosen options can be read back from the views.
        private fun renderPollOptions(list: Poll.OptionList, layout: LinearLayout, @LayoutRes layoutRes: Int) {
            for (option in list) {
                val inflate = itemView.context.inflate(layoutRes, layout) as CompoundButton
                inflate.text = option.html
                layout.addView(inflate)
                inflate.setTag(R.id.community_option_id, option.id)
            }
            layout.show()
        }

    }

    /**
     * Payload marker with no state; a partial bind that sees it shows the highlight overlay.
     */
    class HighlightCell

    /**
     * Payload that sets only the vote button's enabled state.
     */
    class ToggleVoteCta(val enable: Boolean)
}
