/*
 * Backs a screen for one community topic. It reads the topic and its posts from cached queries
 * filtered by the topic id, then merges them into a single combined value. onContentChanged
 * re-runs the matching query, so the combined value is rebuilt whenever either side reloads. Vote,
 * like and unlike requests go to the network on an IO dispatcher and report their outcome as view
 * state changes. The instance is on the event bus from construction until onCleared, and it turns
 * posts sync events into fetch states.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import androidx.lifecycle.MediatorLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.model.community.Poll
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.PollsApi
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteBody
import com.evvinex.caredroid.careapp.service.api.community.model.LikePostAction
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.perform
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommunityPostsViewModel constructor(
    topicId: Long
) : BaseViewModel() {

    class TopicAndPosts(
        val topic: Topic,
        val posts: List<Post>
    )

    class LikeResult(val post: Post)

    class VoteResult(
        val post: Post,
        val poll: Poll,
        val votes: ArrayList<String>
    )

    /**
     * Built lazily, so query() first runs when the view or topicAndPosts reads this property.
     */
    val topicsLiveData: QueryMutatableLiveData<Topic> by lazy {
        Topic::class.java.queryBuilder {
            where { eq("id", topicId) }
        }.toLiveData().also { it.query() }
    }

    val postsLiveData: QueryListMutatableLiveData<Post> by lazy {
        Post::class.java.queryBuilder {
            // Posts come ordered by post_number, and only those of this topic are included.
            orderBy("post_number", true)
            where {
                eq("topic_id", topicId)
                and()
                // Posts flagged is_new are left out of the list.
                eq("is_new", false)
            }
        }.toListLiveData().also { it.query() }
    }

    // Emits only once both the topic and its posts have been loaded
    val topicAndPosts: MediatorLiveData<TopicAndPosts> by lazy {
        MediatorLiveData<TopicAndPosts>().also { result ->
            fun combine() {
                val topic = topicsLiveData.value
                val posts = postsLiveData.value
                // Either source can fire before the other has a value. For example, if the topic
                // loads while the posts are still null, nothing is emitted until the posts query
                // delivers.
                if (topic != null && posts != null) {
                    result.value = TopicAndPosts(topic, posts)
                }
            }
            result.addSource(topicsLiveData) { if (it != null) combine() }
            result.addSource(postsLiveData) { if (it != null) combine() }
        }
    }

    init {
        // Pairs with the unregister in onCleared, which drops the bus's reference to this view
        // model once it is cleared.
        EventProvider.BUS.register(this)
    }

    override fun observableModels(): List<Class<out BaseCommunityCachedModel>> =
        listOf(Topic::class.java, Post::class.java)

    override fun onCleared() {
        super.onCleared()
        EventProvider.BUS.unregister(this)
    }

    /**
     * Only Topic and Post trigger a reload, matching observableModels. Any other class is ignored.
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        if (dataClass == Topic::class.java) {
            topicsLiveData.query()
        } else if (dataClass == Post::class.java) {
            postsLiveData.query()
        }
    }

    /**
     * Nothing is sent when ensureNetworkConnectivity returns false. The post must carry a poll,
     * because its name is read with a non-null assertion.
     */
    fun vote(post: Post, options: ArrayList<String>) {
        if (ensureNetworkConnectivity()) {
            CoroutineScope(IO_POOL_DISPATCHER).launch {
                val vote = PollsApi.instance.perform {
                    vote(PollVoteBody(
                        postId = post.numericId,
                        pollName = post.poll!!.name,
                        options = options
                    ))
                }

                // The data, errors and exception fields are each checked separately, so a response
                // holding more than one of them produces one state change per field.
                vote.data?.let {
                    // The poll and votes come from the response and are asserted non-null. The
                    // post is the one passed in.
                    updateViewState(ViewStateChange.SubmitItemSuccess(VoteResult(
                        poll = it.poll!!,
                        votes = it.votes!!,
                        post = post
                    )))
                }
                // Only the first error in the list is reported to the view.
                vote.errors?.let { updateViewState(ViewStateChange.SubmitFailure(it[0])) }
                vote.exception?.let { updateViewState(ViewStateChange.FatalError) }
            }
        }
    }

    fun likePost(post: Post) {
        if (ensureNetworkConnectivity()) {
            CoroutineScope(IO_POOL_DISPATCHER).launch {
                // LikeResult wraps the post returned by the server, not the argument.
                val like = PostsApi.instance.perform { likePost(LikePostAction(post.numericId)) }

                like.data?.let { updateViewState(ViewStateChange.SubmitItemSuccess(LikeResult(it))) }
                like.errors?.let { updateViewState(ViewStateChange.SubmitFailure(it[0])) }
                like.exception?.let { updateViewState(ViewStateChange.FatalError) }
            }
        }
    }

    fun unlikePost(post: Post) {
        if (ensureNetworkConnectivity()) {
            CoroutineScope(IO_POOL_DISPATCHER).launch {
                // Reports through the same LikeResult and failure path as likePost, so the view
                // tells like and unlike apart only by the returned post.
                val like = PostsApi.instance.perform { unlikePost(post.numericId, UnlikePostAction()) }

                like.data?.let { updateViewState(ViewStateChange.SubmitItemSuccess(LikeResult(it))) }
                like.errors?.let { updateViewState(ViewStateChange.SubmitFailure(it[0])) }
                like.exception?.let { updateViewState(ViewStateChange.FatalError) }
            }
        }
    }

    @Subscribe
    fun onPostsSyncStarted(event: PostsSyncEvent.StartPostsSyncEvent) {
        // Sync events change the view status only when ensureNetworkConnectivity returns true.
        // Otherwise the status is left as it was.
        if (ensureNetworkConnectivity()) {
            viewStatusLiveData.value = ViewStateChange.Fetching
        }
    }

    @Subscribe
    fun onPostsSyncFailed(event: PostsSyncEvent.FailurePostsSyncEvent) {
        if (ensureNetworkConnectivity()) {
            // A failed sync leaves the cached lists unchanged and only switches the status to
            // FetchFailure.
            viewStatusLiveData.value = ViewStateChange.FetchFailure
        }
    }

    @Subscribe
    fun onPostsSyncSuccess(event: PostsSyncEvent.SuccessPostsSyncEvent) {
        if (ensureNetworkConnectivity()) {
            // The new posts arrive through onContentChanged, so this only marks the fetch as
            // finished.
            viewStatusLiveData.value = ViewStateChange.FetchSuccess
        }
    }
}
