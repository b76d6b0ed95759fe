/*
 * Defines the outcomes the topics viewer renders: a post list with optional animation and scroll
 * targets, like and vote results or failures, a fetch failure, and a prompt to join the community.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Poll
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.talmetec.amalia.core.ViewState

sealed class CommunityTopicsViewerViewState : ViewState {

    /**
     * Both post ids default to null, which leaves no post animated or scrolled to.
     */
    class RenderPosts(val topic: Topic,
                      val posts: List<Post>,
                      val animatePostId: Long? = null,
                      val scrollToPostId: Long? = null) : CommunityTopicsViewerViewState()

    class LikePostSuccess(val post: Post) : CommunityTopicsViewerViewState()
    class LikePostFailed(val reason: String) : CommunityTopicsViewerViewState()

    /**
     * Unlike the other failures, the reason here may be omitted and then stays null.
     */
    class FetchPostsFailed(val reason: String? = null) : CommunityTopicsViewerViewState()

    class CastVoteSuccess(val post: Post,
                          val poll: Poll,
                          val votes: ArrayList<String>) : CommunityTopicsViewerViewState()
    class CastVoteFailed(val reason: String) : CommunityTopicsViewerViewState()

    /**
     * Holds the source string and, optionally, a vote or a like typed by the presenter's nested
     * PendingVote and PendingLike classes.
     */
    class JoinCommunity(val source: String,
                        val pendingVote: CommunityTopicsViewerPresenter.PendingVote? = null,
                        val pendingLike: CommunityTopicsViewerPresenter.PendingLike? = null) : CommunityTopicsViewerViewState()
}
