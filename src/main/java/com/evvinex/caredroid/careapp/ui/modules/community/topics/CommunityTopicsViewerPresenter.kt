/*
 * Drives a community topic screen that shows posts page by page. When the view attaches, the whole
 * topic is synced; Otto sync events then make loadData read the topic and its posts from the local
 * database and push render states. PagedPosts splits the topic's ordered post ids into fixed-size
 * pages and works out which pages are fully stored locally, so only an unbroken run of stored
 * pages around the requested post is rendered. Scroll events ask for a neighbouring page, and
 * syncOncePages keeps each page from being requested twice until it is cleared. Likes and poll
 * votes call the API directly, push success or failure states, then sync the affected post; users
 * who are not yet in the community get a JoinCommunity state carrying a parcelable pending action.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.talmetec.amalia.ext.defaultScope
import com.talmetec.amalia.ext.mainScope
import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.events.sync.PostsSyncEvent
import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.PollsApi
import com.evvinex.caredroid.careapp.service.api.community.PostsApi
import com.evvinex.caredroid.careapp.service.api.community.model.LikePostAction
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteBody
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import com.evvinex.caredroid.careapp.service.sync.connectors.community.PostsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.community.isCommunityUser
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.CastVote
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.LikePost
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.LoadMoreBottom
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.LoadMoreTop
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.RefetchPosts
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.SyncPageOnce
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewEvent.UnlikePost
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewState.CastVoteFailed
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewState.CastVoteSuccess
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewState.JoinCommunity
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewState.LikePostFailed
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewState.LikePostSuccess
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewerViewState.RenderPosts
import com.evvinex.caredroid.ktx.perform
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.launch
import retrofit2.Call

class CommunityTopicsViewerPresenter : BaseCareDroidPresenter(true) {

    /**
     * Pages already asked for in a sync request, so scroll events do not repeat them. It is
     * cleared when the topic's post ids change and by refetchPosts.
     */
    private val syncOncePages: MutableSet<Int> = mutableSetOf()
    /**
     * Post ids seen on the previous loadData; comparing them with the stored topic shows which ids
     * are new.
     */
    private var postIds: List<Long> = listOf()
    /**
     * Post that the next RenderPosts should animate. It is set after a successful vote and reset
     * to null once it has been rendered.
     */
    private var animatePostId: Long? = null
    /**
     * Set on every attach and consumed by the first render that finds the requested page stored,
     * so only that render scrolls.
     */
    private var scrollToRequestedPost = false
    /**
     * Set on every attach; it makes the next loadData sync the requested post's page exactly once.
     */
    private var firstLoad = false
    /**
     * Set only after a like or unlike succeeds; onPresenterDestroyed then syncs the whole topic.
     */
    private var performedLike = false

    enum class FetchDirection { TOP, BOTTOM, CURRENT }

    /**
     * Snapshot of one topic and its locally stored posts; every map and set is computed once, at
     * construction.
     */
    class PagedPosts(
        val topic: Topic,
        val posts: List<Post>
    ) {
        /**
         * Example with PAGE_SIZE taken as 2: ids [10,11,12,13,14] give {0:[10,11], 1:[12,13],
         * 2:[14]}.
         */
        val pageToPostIdsMap: Map<Int, List<Long>> =
            topic.postIds
                .chunked(PAGE_SIZE)
                .withIndex()
                .associate { it.index to it.value }

        /**
         * Inverse of the page map; in the example, 10→0, 11→0, 12→1, 13→1, 14→2. If an id were
         * listed twice, toMap keeps the later page.
         */
        val postIdToPageMap: Map<Long, Int> =
            pageToPostIdsMap.flatMap { (page, postIds) ->
                postIds.map { it to page }
            }.toMap()

        val fetchedPostIds = posts.map { it.numericId }.toSet()
        /**
         * A page counts as fetched only if every one of its ids is stored. In the example, stored
         * posts 10, 11 and 12 make only page 0 fetched.
         */
        val fetchedPages = pageToPostIdsMap
            .filter { fetchedPostIds.containsAll(it.value) }
            .keys

        /**
         * Number of chunks; 0 when the topic has no post ids.
         */
        val numPages = pageToPostIdsMap.keys.size

        /**
         * Returns -1 for an id that is not in the topic. getPostIds(-1) then yields an empty list
         * and isPageFetched returns false.
         */
        fun getPage(postId: Long): Int = postIdToPageMap[postId] ?: -1
        fun getPostIds(page: Int): List<Long> = pageToPostIdsMap[page] ?: listOf()
        fun getPostIdsInPage(postId: Long): List<Long> = getPostIds(getPage(postId))
        fun isPageFetched(postId: Long): Boolean = isPageFetched(getPage(postId))
        fun isPageFetched(page: Int) = page in fetchedPages

        /**
         * Returns stored posts from the unbroken run of fetched pages around the post's page,
         * sorted by post number. Returns an empty list when the post itself is not stored.
         */
        fun getFetchedPostsAround(postId: Long): List<Post> {
            val post = posts.firstOrNull { it.numericId == postId }
                ?: return listOf()

            // getValue throws if a stored post's id is missing from topic.postIds.
            val page = postIdToPageMap.getValue(post.numericId)
            val fetched = mutableListOf<Post>()

            // Prepend blocks of consecutive fetched posts
            for (i in page downTo 0) {
                // Stopping at the first unfetched page keeps gaps out of the list. Example: pages
                // 0, 1 and 3 fetched and the post on page 1; pages 0 and 1 are collected, and the
                // missing page 2 stops the upward loop before page 3.
                if (i !in fetchedPages) break
                val postIds = pageToPostIdsMap[i]?.toSet() ?: emptySet()
                fetched.addAll(this.posts.filter { it.numericId in postIds })
            }

            // Append blocks of consecutive fetched posts
            for (i in page + 1 until numPages) {
                if (i !in fetchedPages) break
                val postIds = pageToPostIdsMap[i]?.toSet() ?: emptySet()
                fetched.addAll(this.posts.filter { it.numericId in postIds })
            }

            // The downward loop collects pages newest-first, so the combined list has to be
            // re-sorted.
            return fetched.sortedBy { it.postNumber }
        }
    }

    override fun onPresenterDestroyed() {
        super.onPresenterDestroyed()
        // A like changes stored post data, so the topic is synced again when the presenter goes
        // away.
        if (performedLike) {
            sync(58,
                PostsConnector.postsSyncParamArgument(topicId()))
        }
    }

    override fun onViewAttached(owner: LifecycleOwner) {
        // Every attach resets both flags and starts a full topic sync; its result comes back
        // through the @Subscribe handlers.
        super.onViewAttached(owner)
        scrollToRequestedPost = true
        firstLoad = true
        syncTopic()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is SyncPageOnce -> fetchPosts(event.postId, FetchDirection.CURRENT)
            is LikePost -> {
                // Analytics : Topic Like
                Analytics.builder().featureUsed("Liked post")
                    .category(event.topic.categoryId)
                    .trackEvent()
                // Counted before the request is sent, so it also counts likes that fail later.
                // Unlikes are not counted.
                Analytics.getInstance().incrementProperty(
                    "Like count",
                    1.0
                )
                likePost(event.topic, event.post)
            }
            is UnlikePost -> unlikePost(event.topic, event.post)
            is CastVote -> vote(event.topic, event.post, event.selectedOptions)
            is LoadMoreTop -> {
                // Only the load-more events check connectivity first; SyncPageOnce goes straight
                // to fetchPosts.
                if (hasNetworkConnectivity()) {
                    fetchPosts(event.currentTopPostId, FetchDirection.TOP)
                } else {
                    pushState(CommunityTopicsViewerViewState.FetchPostsFailed(
                        applicationContext.getString(R.string.error_no_internet)))
                }
            }
            is LoadMoreBottom -> {
                if (hasNetworkConnectivity()) {
                    fetchPosts(event.currentBottomPostId, FetchDirection.BOTTOM)
                } else {
                    pushState(CommunityTopicsViewerViewState.FetchPostsFailed(
                        applicationContext.getString(R.string.error_no_internet)))
                }
            }
            is RefetchPosts -> refetchPosts()
        }
    }

    private fun syncTopic() {
        // Called from the main scope here and from inside fetchPosts' background coroutine.
        this.mainScope.launch {
            sync(58,
                PostsConnector.postsSyncParamArgument(topicId()))
        }
    }

    /**
     * Every successful posts sync, whether whole-topic or post-level, reloads from the database.
     */
    @Subscribe
    fun onPostsSyncSuccess(event: PostsSyncEvent.SuccessPostsSyncEvent) = loadData()

    @Subscribe
    fun onPostsSyncFailed(event: PostsSyncEvent.FailurePostsSyncEvent) {
        // Show an error message but still load the local data
        if (hasNetworkConnectivity())
            // The error state is pushed first; loadData still runs so that any cached posts are
            // shown.
            pushState(CommunityTopicsViewerViewState.FetchPostsFailed())
        else
            pushState(CommunityTopicsViewerViewState.FetchPostsFailed(
                applicationContext.getString(R.string.error_no_internet)))
        loadData()
    }

    private fun loadData() {
        // Database reads run on the default scope. Nothing happens if the topic is not stored or
        // has no post ids.
        this.defaultScope.launch {
            fastLoadTopic()?.also { topic ->
                if (topic.postIds.isNotEmpty()) {
                    // The topic's post ids have changed
                    if (topic.postIds != postIds) {
                        // Changed ids shift page boundaries, so the cached page numbers no longer
                        // apply.
                        syncOncePages.clear()

                        // Sync the post ids that were not known before
                        if (postIds.isNotEmpty())
                            // Skipped on the first load, when postIds is still empty; the
                            // firstLoad branch below syncs the needed page instead. Example: old
                            // [1,2,3] and new [1,2,3,4,5] sync [4,5].
                            syncPosts(topic.postIds - postIds)
                    }
                    postIds = topic.postIds

                    val pagedPosts = PagedPosts(topic, queryPosts())
                    val requestedPostNumber = requestedPostNumber()
                    // Post numbers are 1-based and are clamped to the last post. With 3 ids,
                    // number 7 picks the last id and number 2 picks index 1.
                    val requestedPostId = if (requestedPostNumber > topic.postIds.size)
                        topic.postIds.last() else topic.postIds[requestedPostNumber - 1]

                    // If fetched, immediately load the requested post
                    if (pagedPosts.isPageFetched(requestedPostId)) {
                        val fetchedPosts = pagedPosts.getFetchedPostsAround(requestedPostId)
                        // States are pushed on the main scope, which is also where the scroll flag
                        // is read and cleared.
                        this@CommunityTopicsViewerPresenter.mainScope.launch {
                            val scrollTo = if (scrollToRequestedPost) {
                                scrollToRequestedPost = false
                                requestedPostId
                            } else {
                                null
                            }
                            pushState(RenderPosts(topic, fetchedPosts, animatePostId, scrollTo))
                            animatePostId = null
                        }
                    }

                    // On first load, sync the page containing posts to be shown
                    if (firstLoad) {
                        // Runs whether or not the page is already stored. The page is added to
                        // syncOncePages so that a later SyncPageOnce for it is ignored.
                        firstLoad = false

                        val page = pagedPosts.getPage(requestedPostId)
                        val postIds = pagedPosts.getPostIds(page)
                        syncOncePages.add(page)
                        syncPosts(postIds)
                    }
                }
            }
        }
    }

    private fun syncPosts(postIds: List<Long>) {
        // A post-level sync; its success event triggers loadData again, which re-renders with the
        // new data.
        this.mainScope.launch {
            sync(58,
                PostsConnector.postsSyncParamArgument(topicId(),postIds))
        }
    }

    /**
     * Target page is relative to the post's page. Example: a post on page 3 gives 2 for TOP, 4 for
     * BOTTOM and 3 for CURRENT. A target outside the topic maps to an empty id list.
     */
    private fun fetchPosts(postId: Long, direction: FetchDirection) {
        this.defaultScope.launch {
            val topic = fastGetTopic(topicId())
            if (topic?.postIds?.isNotEmpty() == true) {
                val pagedPosts = PagedPosts(topic, queryPosts())

                // Check sync page cache
                var targetPage = pagedPosts.getPage(postId)
                when (direction) {
                    FetchDirection.TOP -> { targetPage -= 1 }
                    FetchDirection.BOTTOM -> { targetPage += 1 }
                    FetchDirection.CURRENT -> { }
                }
                // Each target page is requested at most once until syncOncePages is cleared.
                if (targetPage !in syncOncePages) {
                    syncOncePages.add(targetPage)
                    syncPosts(pagedPosts.getPostIds(targetPage))
                }
            } else {
                // No topic or no post ids stored locally: sync the whole topic
                syncTopic()
            }
        }
    }

    /**
     * Clears the page cache and syncs the page that holds the last viewed post again. The !! needs
     * the topic to be stored locally.
     */
    private fun refetchPosts() {
        syncOncePages.clear()

        this.defaultScope.launch {
            // Fetch page containing most recently viewed post locally and sync again
            fastGetTopic(topicId())!!.also { topic ->
                val pagedPosts = PagedPosts(topic, queryPosts())
                val lastViewedPostNumber = lastViewedPostNumber()
                // Same 1-based clamping as for the requested post number in loadData.
                val lastViewedPostId = if (lastViewedPostNumber > topic.postIds.size)
                    topic.postIds.last() else topic.postIds[lastViewedPostNumber - 1]
                val lastViewedPage = pagedPosts.getPage(lastViewedPostId)
                syncOncePages.add(lastViewedPage)
                syncPosts(pagedPosts.getPostIds(lastViewedPage))
            }
        }
    }

    /**
     * Read per topic from this module's stored settings.
     */
    private fun lastViewedPostNumber() = moduleSettings().getLastViewedPostNumber(topicId())

    /**
     * Uses a post number passed in the fragment parameters inside the uri, and falls back to the
     * last viewed number.
     */
    internal fun requestedPostNumber() = ModuleUri
        .getParcelableArguments<CommunityTopicsViewerFragment.Parameters>(uri, CommunityTopicsViewerFragment.Parameters.KEY)
        ?.requestedPostNumber ?: lastViewedPostNumber()

    internal fun topicId() = ModuleUri.getEntityId(uri)

    /**
     * Stored posts of this topic in ascending post_number, leaving out rows whose is_new flag is
     * set.
     */
    internal fun queryPosts(): List<Post> {
        return Content.get().getBaseDao(Post::class.java).queryBuilder().apply {
            orderBy("post_number", true)
            where().eq("topic_id", topicId())
                    .and().eq("is_new", false)
        }.query()
    }

    /**
     * Same query as fastGetTopic, always using this screen's topic id.
     */
    private fun fastLoadTopic(): Topic? {
        val dao = Content.get().getBaseDao(Topic::class.java)
        val builder = dao.queryBuilder()
        builder.where().eq("id", topicId())
        return builder.queryForFirst()
    }

    private fun fastGetTopic(id: Long?): Topic? {
        val dao = Content.get().getBaseDao(Topic::class.java)
        val builder = dao.queryBuilder()
        builder.where().eq("id", id)
        return builder.queryForFirst()
    }

    private fun likePost(topic: Topic, post: Post) {
        // Like and unlike share performLike and differ only in the PostsApi call.
        performLike(topic, post) { likePost(LikePostAction(post.numericId)) }
    }

    private fun unlikePost(topic: Topic, post: Post) {
        performLike(topic, post) { unlikePost(post.numericId, UnlikePostAction()) }
    }

    /**
     * Checks are ordered: offline gives LikePostFailed, a non-community user gives JoinCommunity,
     * and otherwise the call runs in the background. The data, errors and exception fields of the
     * result are each checked independently, so every one that is present pushes its own state.
     */
    private fun performLike(
            topic: Topic, post: Post, function: PostsApi.() -> Call<Post>) {

        if (hasNetworkConnectivity()) {
            if (isCommunityUser()) {
                this.defaultScope.launch {
                    PostsApi.instance.perform { function(this) }.also {
                        it.data
                            ?.also { post ->
                                this@CommunityTopicsViewerPresenter.mainScope.launch {
                                    // Remember the like, so the topic is synced when the presenter is destroyed
                                    performedLike = true

                                    pushState(LikePostSuccess(post))
                                    // Only the changed post is synced, not its page.
                                    syncPosts(listOf(post.numericId))
                                }
                            }
                        it.errors
                            ?.also { errors ->
                                this@CommunityTopicsViewerPresenter.mainScope.launch {
                                    // Only the first error message is shown.
                                    pushState(LikePostFailed(errors[0]))
                                }
                            }
                        it.exception
                            ?.also {
                                this@CommunityTopicsViewerPresenter.mainScope.launch {
                                    val msg = applicationContext.getString(R.string.error_something_went_wrong)
                                    pushState(LikePostFailed(msg))
                                }
                            }
                    }
                }
            } else {
                // The user is online but not yet a community user
                val pendingLike = PendingLike(topic, post)
                // Carries the topic and post in a parcelable, so the like can travel with the join
                // state.
                pushState(JoinCommunity("Topic - Like", pendingLike = pendingLike))
            }
        } else {
            pushState(LikePostFailed(applicationContext.getString(R.string.error_no_internet)))
        }
    }

    /**
     * Uses the same online, community-user and background-call pattern as performLike. post.poll!!
     * requires the post to have a poll.
     */
    private fun vote(topic: Topic, post: Post, selectedOptions: ArrayList<String>) {
        if (hasNetworkConnectivity()) {
            if (isCommunityUser()) {
                this.defaultScope.launch {
                    PollsApi.instance.perform {
                        vote(PollVoteBody(post.numericId, post.poll!!.name, selectedOptions))
                    }.also {
                        it.data
                            ?.also { voteResponse ->
                                this@CommunityTopicsViewerPresenter.mainScope.launch {
                                    // Both poll and votes in the response must be non-null here.
                                    pushState(CastVoteSuccess(post, voteResponse.poll!!, voteResponse.votes!!))
                                    // The next RenderPosts, triggered by the post sync below,
                                    // animates this voted post.
                                    animatePostId = post.numericId
                                    syncPosts(listOf(post.numericId))
                                }
                            }
                        it.errors
                            ?.also { errors ->
                                this@CommunityTopicsViewerPresenter.mainScope.launch {
                                    pushState(CastVoteFailed(errors[0]))
                                }
                            }
                        it.exception
                            ?.also {
                                this@CommunityTopicsViewerPresenter.mainScope.launch {
                                    val msg = applicationContext.getString(R.string.error_something_went_wrong)
                                    pushState(CastVoteFailed(msg))
                                }
                            }
                    }
                }

                // Tracked as soon as the request is launched, before its result is known.
                Analytics.builder().featureUsed("Poll taken")
                    .source("Topic")
                    .category(topic.categoryId)
                    .trackEvent()
            } else {
                // The user is online but not yet a community user
                val pendingVote = PendingVote(topic, post, ArrayList(selectedOptions))
                pushState(JoinCommunity("Topic - Vote", pendingVote = pendingVote))
            }
        } else {
            pushState(CastVoteFailed(applicationContext.getString(R.string.error_no_internet)))
        }
    }

    private fun moduleSettings(): CommunityTopicsViewerLocalSettings {
        return ModulesProvider.getInstance().get(uri).getModuleSettings()
    }

    /**
     * writeToParcel writes topic then post, and CREATOR reads them back in that same order; the
     * flags argument is not passed on.
     */
    class PendingLike(val topic: Topic, val post: Post) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            topic.writeToParcel(parcel, 0)
            post.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PendingLike> {
                override fun createFromParcel(parcel: Parcel): PendingLike {
                    return PendingLike(
                        Topic.CREATOR.createFromParcel(parcel) as Topic,
                        Post.CREATOR.createFromParcel(parcel) as Post)
                }

                override fun newArray(size: Int): Array<PendingLike?> = arrayOfNulls(size)
            }
        }
    }

    class PendingVote(val topic: Topic, val post: Post, val selectedOptions: ArrayList<String>) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            topic.writeToParcel(parcel, 0)
            post.writeToParcel(parcel, 0)

            // The count prefix tells createFromParcel how many strings follow.
            parcel.writeInt(selectedOptions.size)
            for (option in selectedOptions) {
                parcel.writeString(option)
            }
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PendingVote> {
                override fun createFromParcel(parcel: Parcel): PendingVote {
                    val topic = Topic.CREATOR.createFromParcel(parcel) as Topic
                    val post = Post.CREATOR.createFromParcel(parcel) as Post
                    val optionsSize = parcel.readInt()
                    // Reads exactly the written count of strings, in the order they were written.
                    val options = ArrayList<String>(optionsSize)
                    for (index in 0 until optionsSize) {
                        options.add(parcel.readString())
                    }

                    return PendingVote(topic, post, options)
                }

                override fun newArray(size: Int): Array<PendingVote?> = arrayOfNulls(size)
            }
        }
    }

}
