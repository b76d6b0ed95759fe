/*
 * Defines the fixed set of user actions the topics viewer can send: liking, unliking, voting in a
 * post's poll, loading posts above or below the shown range, refetching, and syncing once to a
 * given post.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.talmetec.amalia.core.ViewEvent

sealed class CommunityTopicsViewerViewEvent : ViewEvent {

    class LikePost(val topic: Topic,
                   val post: Post) : CommunityTopicsViewerViewEvent()

    class UnlikePost(val topic: Topic,
                     val post: Post) : CommunityTopicsViewerViewEvent()

    /**
     * selectedOptions holds the chosen poll options as strings, so a vote can carry more than one
     * choice.
     */
    class CastVote(val topic: Topic,
                   val post: Post,
                   val selectedOptions: ArrayList<String>) : CommunityTopicsViewerViewEvent()

    /**
     * The paging events carry the id of the post at the current edge, so loading continues from
     * that post.
     */
    class LoadMoreTop(val currentTopPostId: Long) : CommunityTopicsViewerViewEvent()

    class LoadMoreBottom(val currentBottomPostId: Long) : CommunityTopicsViewerViewEvent()

    object RefetchPosts : CommunityTopicsViewerViewEvent()

    class SyncPageOnce(val postId: Long) : CommunityTopicsViewerViewEvent()
}
