/*
 * Shows one community topic's posts in a RecyclerView built from three stacked adapters (header,
 * posts, footer) and turns taps on like, reply, images, poll options and vote into view events or
 * module actions. renderViewState is the single entry for presenter output: RenderPosts replaces
 * the post list through a diff and decides, by comparing the first and last loaded post ids with
 * the topic's post ids, whether load-more rows and endless-scroll listeners exist at each end.
 * Reaching an end calls loadMoreTop or loadMoreBottom, which swap in a progress row and push an
 * event carrying the boundary post id. Poll choices are kept per post in a map until the vote
 * button is tapped, and at most one post is highlighted at a time.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.ktx.createShareTextIntent

import android.annotation.SuppressLint
import android.net.Uri
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.community.isCommunityUser
import com.evvinex.caredroid.careapp.ui.modules.community.showCommunityJoinPrompt
import com.evvinex.caredroid.careapp.ui.modules.community.posts.CommunityPostsEditFragment
import com.evvinex.caredroid.careapp.ui.view.eventhooks.CheckChangedGroupEventHook
import com.evvinex.caredroid.careapp.ui.view.eventhooks.QuiltedImageClickEventHook
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil.set
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter_extensions.items.ProgressItem
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnTopScrollListener
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.snackbar

/**
 * Construction does all wiring in init, and the header starts with a progress row that stays until
 * the first RenderPosts or FetchPostsFailed state clears it.
 */
class CommunityTopicsViewerViewDelegate(lifecycleOwner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(lifecycleOwner, view) {
    
    val recyclerView = findViewById(R.id.module_community_posts_recyclerview) as RecyclerView
    
    val toolbar = findViewById(R.id.module_community_posts_toolbar) as Toolbar
    
    val replyButton = findViewById(R.id.module_community_posts_fab) as FloatingActionButton
    
    val itemAdapter = ItemAdapter<CommunityPostItem>()
    val headerAdapter = ItemAdapter<AbstractItem<*, *>>()
    val footerAdapter = ItemAdapter<AbstractItem<*, *>>()
    
    /**
     * Header, posts and footer are combined in that order, so post index i in itemAdapter sits at
     * global position headerAdapter.adapterItemCount + i; with one header row, post 0 is at
     * position 1.
     */
    val fastAdapter: FastAdapter<IItem<*, *>> = FastAdapter.with(mutableListOf(headerAdapter, itemAdapter, footerAdapter))
    val linearLayoutManager = LinearLayoutManager(context)
    
    /**
     * Assigned only by the RenderPosts state; the share menu handler and the FetchPostsFailed
     * branch read it, so they depend on a RenderPosts having arrived first.
     */
    private lateinit var topic: Topic
    
    /**
     * Keyed by post numericId, holding the option ids currently checked in that post's poll; each
     * check change replaces the whole entry, and the vote tap does nothing for a post with no
     * entry.
     */
    private val selectedOptionsMap = mutableMapOf<Long, List<String>>()
    
    /**
     * The one post currently flagged for highlight after a reply-to tap, or null; cleared on drag
     * or before another post is highlighted.
     */
    private var highlightedItem: CommunityPostItem? = null
    
    /**
     * Taken once at construction, so every RenderPosts of this instance passes the same key to
     * trackOnce.
     */
    private val trackOnceId = DateUtils.getTimeNowUTCStr()
    
    /**
     * Registered only while the last loaded post is not the topic's last post; currentPage is
     * ignored because the next request is derived from the loaded list.
     */
    private val onEndlessScrollListener: EndlessRecyclerOnScrollListener = object : EndlessRecyclerOnScrollListener() {
        override fun onLoadMore(currentPage: Int) {
            loadMoreBottom()
        }
    }
    
    /**
     * Registered only while the first loaded post is not the topic's first post; onNothingToLoad
     * is deliberately empty.
     */
    private val onEndlessTopScrollListener: EndlessRecyclerOnTopScrollListener = object : EndlessRecyclerOnTopScrollListener(fastAdapter) {
        override fun onLoadMore(currentPage: Int) {
            loadMoreTop()
        }
        
        override fun onNothingToLoad() {}
    }
    
    /**
     * Always registered in init, alongside whichever endless listeners are active.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Starting a drag removes any reply-to highlight.
            if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                unhighlightHighlightedItem()
            }
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Guards the clamp below: with zero posts coerceIn(0, -1) would throw because the
                // maximum is below the minimum.
                if(itemAdapter.adapterItemCount > 0) {
                    // Remember the first visible post and sync its page
                    val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition().coerceIn(0, itemAdapter.adapterItemCount - 1)
                    // The clamp turns -1 (nothing visible) into 0 and any position past the posts
                    // into the last post index.
                    val item = itemAdapter.getAdapterItem(firstVisibleItemPosition)
                    
                    // Stores the visible post's number for this topic, then asks the presenter to
                    // sync that topic's page.
                    moduleSettings().setLastViewedPostNumber(item.topic.numericId, item.post.postNumber)
                    pushEvent(CommunityTopicsViewerViewEvent.SyncPageOnce(item.topic.numericId))
                }
            }
        }
    }
    
    init {
        // Must run before the adapter is attached, because RecyclerView rejects setHasStableIds
        // once the adapter has observers.
        fastAdapter.setHasStableIds(true)
        
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.adapter = fastAdapter
        
        setupToolbar()
        
        setupLike()
        setupReply()
        setupImages()
        setupVote()
        
        // Placeholder shown until the first posts render.
        showProgressHeader()
    }
    
    /**
     * Replaces the footer with just a progress row and requests posts after the last loaded post's
     * numericId; with an empty list the id sent is -1.
     */
    private fun loadMoreBottom() {
        clearFooter()
        showProgressFooter()
        pushEvent(CommunityTopicsViewerViewEvent.LoadMoreBottom(itemAdapter.adapterItems.getOrNull(itemAdapter.adapterItemCount - 1)?.post?.numericId ?: -1))
    }
    
    /**
     * Mirror of loadMoreBottom for the top: the request carries the first loaded post's numericId,
     * or -1 when no posts are loaded.
     */
    private fun loadMoreTop() {
        clearHeader()
        showProgressHeader()
        pushEvent(CommunityTopicsViewerViewEvent.LoadMoreTop(itemAdapter.adapterItems.getOrNull(0)?.post?.numericId ?: -1))
    }
    
    /**
     * Resolves the module registered for this delegate's uri on every call instead of caching it.
     */
    private fun moduleSettings(): CommunityTopicsViewerLocalSettings = ModulesProvider.getInstance().get(uri).getModuleSettings()
    
    /**
     * The join uri chosen in the prompt is handed to the module callback as an action.
     */
    private fun promptJoinCommunity(source: String) {
        showCommunityJoinPrompt(source) { joinUri ->
            moduleCallback.onModuleActionAsked(joinUri)
        }
    }
    
    /**
     * Binds only to the images layout of post rows; header and footer rows return null and get no
     * listener.
     */
    private fun setupImages() {
        fastAdapter.withEventHook(object :
                QuiltedImageClickEventHook<IItem<*, *>>() {
            
            override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? = when {
                viewHolder is CommunityPostItem.ViewHolder -> viewHolder.imagesLayout
                else -> null
            }
            
            override fun onQuiltedImageClicked(v: View, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>, url: String) {
                if(item is CommunityPostItem) {
                    // Opens the photo viewer with all of the post's mobile image urls, starting at
                    // the tapped url.
                    moduleCallback.onModuleActionAsked(ModuleUri.performActionPhotoView(item.post.mobileImageUrls, true, url)
                            .forPerson(uri)
                            .build())
                }
            }
        })
    }
    
    private fun setupLike() {
        fastAdapter.withEventHook(object :
                ClickEventHook<IItem<*, *>>() {
            
            override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? = when {
                viewHolder is CommunityPostItem.ViewHolder -> viewHolder.likeButton
                else -> null
            }
            
            override fun onClick(v: View?, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                if(item is CommunityPostItem) {
                    // Members like when allowed, otherwise unlike when allowed, and nothing when
                    // neither applies; non-members always push LikePost without checking the
                    // post's like state.
                    if(this@CommunityTopicsViewerViewDelegate.isCommunityUser()) {
                        if(item.post.canPerformLike()) {
                            pushEvent(CommunityTopicsViewerViewEvent.LikePost(item.topic, item.post))
                        } else if(item.post.canPerformUnlike()) {
                            pushEvent(CommunityTopicsViewerViewEvent.UnlikePost(item.topic, item.post))
                        }
                    } else {
                        pushEvent(CommunityTopicsViewerViewEvent.LikePost(item.topic, item.post))
                    }
                }
            }
        })
    }
    
    private fun setupReply() {
        // The floating button opens the post editor for this topic with no post number attached.
        replyButton.setOnClickListener {
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                    .withSource("Topic - Add post")
                    .forPerson(uri)
                    .on("community_posts")
                    .withId(topicId())
                    .build())
        }
        
        fastAdapter.withEventHook(object :
                ClickEventHook<IItem<*, *>>() {
            
            override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? = when {
                viewHolder is CommunityPostItem.ViewHolder -> viewHolder.replyButton
                else -> null
            }
            
            // Position is the FastAdapter position, so it counts header rows; only position 0
            // opens the editor without the tapped post's number.
            override fun onClick(v: View?, position: Int, fastAdapter: FastAdapter<IItem<*, *>>?, item: IItem<*, *>?) {
                if(item is CommunityPostItem) {
                    val moduleUri = ModuleUri.performActionEdit().withSource("Topic - Reply")
                    
                    if(position != 0) {
                        moduleUri.withParcelableArgument(CommunityPostsEditFragment.Parameters.KEY, CommunityPostsEditFragment.Parameters(item.post.postNumber))
                    }
                    
                    moduleCallback.onModuleActionAsked(moduleUri
                            .forPerson(uri)
                            .on("community_posts")
                            .withId(topicId())
                            .build())
                }
            }
        })
    
        // Tapping the reply-to area jumps to the quoted post, but only if that post is among the
        // loaded posts; otherwise nothing happens.
        fastAdapter.withEventHook(object :
                ClickEventHook<IItem<*, *>>() {
        
            override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? = when {
                viewHolder is CommunityPostItem.ViewHolder -> viewHolder.replyToUserContainer
                else -> null
            }
        
            override fun onClick(v: View?, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                if(item is CommunityPostItem) {
                    val scrollToPosition = itemAdapter.adapterItems.firstOrNull { post -> post.post.postNumber == item.post.replyToPostNumber }
                    scrollToPosition?.let { postToGoScrollTo ->
                        val adapterPosition = itemAdapter.getAdapterPosition(postToGoScrollTo)
    
                        recyclerView.smoothScrollToPosition(adapterPosition)
                        // Clearing the old highlight first keeps a single highlighted post; if the
                        // same post is tapped again it is cleared and then flagged again.
                        unhighlightHighlightedItem()
                        postToGoScrollTo.requestHighlight = true
                        this@CommunityTopicsViewerViewDelegate.highlightedItem = postToGoScrollTo
                        // The HighlightCell payload lets the row update through a partial bind
                        // instead of a full rebind.
                        fastAdapter.notifyAdapterItemRangeChanged(adapterPosition, 1, CommunityPostItem.HighlightCell())
                    }
                }
            }
        })
    }
    
    private fun setupToolbar() {
        // Navigating back leaves through exit with no result uri.
        toolbar.setNavigationOnClickListener { exit() }
        
        toolbar.inflateMenu(R.menu.toolbar_community_posts_menu)
        toolbar.setOnMenuItemClickListener { menuItem ->
            when(menuItem.itemId) {
                R.id.menu_community_posts_share -> {
                    val shareTitle = getString(R.string.module_community_posts_menu_share)
                    val subject = getString(R.string.module_community_posts_menu_share_subject)
                    // The share body is formatted with the topic's title and shareable URL;
                    // category and topic ids are attached as tracking properties.
                    val text = context.getString(R.string.module_community_posts_menu_share_body, topic.title, topic.shareableUrl)
    
                    val categoryId = topic.categoryId
                    val topicId = topic.id
    
                    val intent = createShareTextIntent(shareTitle, subject, text, "Community topic",
                            trackingProperties = hashMapOf("Category" to categoryId, "Topic" to topicId))
                    
                    moduleCallback.onModuleActionAsked(ModuleUri.performActionStartActivity(intent)
                            .forPerson(uri)
                            .build())
                    
                    // Returning true marks the share item as handled; any other menu item returns
                    // false.
                    true
                }
                else -> false
            }
        }
    }
    
    /**
     * Vote casting reads the selections recorded by the check-change hook below; nothing is sent
     * until at least one change has been recorded for that post.
     */
    private fun setupVote() {
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {
            
            override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? =
                    when {
                        viewHolder is CommunityPostItem.ViewHolder -> viewHolder.pollsVoteNow
                        else -> null
                    }
            
            override fun onClick(v: View?, position: Int, fastAdapter: FastAdapter<IItem<*, *>>?, item: IItem<*, *>?) {
                if(item is CommunityPostItem) {
                    selectedOptionsMap[item.post.numericId]?.let { selectedOptions ->
                        pushEvent(CommunityTopicsViewerViewEvent.CastVote(item.topic, item.post, ArrayList(selectedOptions)))
                    }
                }
            }
        })
        
        fastAdapter.withEventHook(object : CheckChangedGroupEventHook<IItem<*, *>>() {
            // Both the checkbox group and the radio group of a post row are bound, so either kind
            // of poll reports changes.
            override fun onBindMany(viewHolder: RecyclerView.ViewHolder): List<View>? = when(viewHolder) {
                is CommunityPostItem.ViewHolder -> mutableListOf(viewHolder.pollsCheckboxGroup, viewHolder.pollsRadioGroup)
                else -> null
            }
            
            override fun onCheckedChanged(v: View, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>, checkedIds: List<Int>) {
                if(item is CommunityPostItem) {
                    // Rows whose post has no poll are ignored.
                    item.post.poll?.let { poll ->
                        selectedOptionsMap[item.post.numericId] = checkedIds.map { v.findViewById<View>(it).getTag(R.id.community_option_id) as String }
                        
                        // Example: with boundedMin 1 and boundedMax 2, checking 3 options gives
                        // false and 2 gives true; the result toggles the vote button through a
                        // ToggleVoteCta payload.
                        val valid = checkedIds.size in poll.boundedMin..poll.boundedMax
                        fastAdapter.notifyAdapterItemRangeChanged(position, 1, CommunityPostItem.ToggleVoteCta(valid))
                    }
                }
            }
            
        })
    }
    
    /**
     * No-op when nothing is highlighted; otherwise it clears the flag and rebinds the row fully,
     * without a payload.
     */
    private fun unhighlightHighlightedItem() {
        highlightedItem?.let {
            it.requestHighlight = false
            val position = itemAdapter.getAdapterPosition(it)
            fastAdapter.notifyAdapterItemChanged(position)
            
            highlightedItem = null
        }
    }
    
    /**
     * Closes the module as a cancelled edit, optionally passing a result uri back.
     */
    fun exit(resultUri: Uri? = null) {
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(resultUri)
                .forPerson(uri)
                .build())
    }
    
    @SuppressLint("RestrictedApi")
    override fun renderViewState(state: ViewState) {
        when(state) {
            is CommunityTopicsViewerViewState.RenderPosts -> {
                // RenderPosts needs state.posts and topic.postIds to be non-empty, since first()
                // and last() throw on empty lists.
                topic = state.topic
                
                Analytics.builder().trackOnce(trackOnceId).itemViewed("Community topic").source(ModuleUri.getSource(uri))
                        .category(topic.categoryId)
                        .topic(topic.numericId)
                        .trackEvent()
                
                toolbar.menu.findItem(R.id.menu_community_posts_share).isVisible = true
                // commentsCount is both the plural selector and the format argument.
                toolbar.title = context.resources.getQuantityString(R.plurals.module_community_posts_toolbar, topic.commentsCount, topic.commentsCount)
                
                replyButton.applyVisibility(topic.canReply)
                
                // Removes the progress rows left by init or a load-more before the new header and
                // footer rows are decided.
                clearHeader()
                clearFooter()
                
                // Example: topic.postIds running 10 to 50 with posts 20 to 30 loaded gives
                // load-more rows and endless listeners at both ends; with posts 10 to 50 loaded,
                // neither.
                val lastPageFetched = state.posts.last().numericId
                
                if(lastPageFetched == topic.postIds.last()) {
                    // removeOnScrollListener is a no-op when the listener is absent, so repeated
                    // renders can call either branch freely; addOnScrollListener, however, is not
                    // deduplicated by RecyclerView, so the else branch removes before adding to
                    // keep a single registration.
                    recyclerView.removeOnScrollListener(onEndlessScrollListener)
                } else {
                    showLoadMoreFooter()
                    recyclerView.removeOnScrollListener(onEndlessScrollListener)
                    recyclerView.addOnScrollListener(onEndlessScrollListener)
                }
                
                val firstPageFetched = state.posts.first().numericId
                
                if(firstPageFetched == topic.postIds.first()) {
                    recyclerView.removeOnScrollListener(onEndlessTopScrollListener)
                } else {
                    showLoadMoreHeader()
                    recyclerView.removeOnScrollListener(onEndlessTopScrollListener)
                    recyclerView.addOnScrollListener(onEndlessTopScrollListener)
                }
                
                // The diff callback updates only changed rows; animatePoll is true only for the
                // post whose numericId equals state.animatePostId, and membership is read at
                // render time.
                set<ItemAdapter<CommunityPostItem>, CommunityPostItem, CommunityPostItem>(itemAdapter, state.posts.map { post ->
                    CommunityPostItem(
                            post = post,
                            topic = state.topic,
                            isCommunityUser = isCommunityUser(),
                            animatePoll = state.animatePostId != null && state.animatePostId == post.numericId
                    )
                }, CommunityPostsDiffCallback())
                
                recyclerView.requestLayout()
                
                // The requested post is looked up among the loaded posts; if absent no scroll
                // happens, and offset 0 puts it at the top of the list.
                val scrollToPosition = state.scrollToPostId?.toLong()?.let { scrollToPostId ->
                    itemAdapter.adapterItems.firstOrNull { post -> post.post.numericId == scrollToPostId }
                }
                scrollToPosition?.let { postToGoScrollTo ->
                    linearLayoutManager.scrollToPositionWithOffset(itemAdapter.getAdapterPosition(postToGoScrollTo), 0)
                }
            }
            is CommunityTopicsViewerViewState.JoinCommunity ->
                promptJoinCommunity(state.source)
            
            is CommunityTopicsViewerViewState.LikePostSuccess -> {
                val post = state.post
                // Matches by post.id rather than numericId and replaces the stored post in place.
                val indexOfFirst = itemAdapter.adapterItems.withIndex().firstOrNull { (_, item) -> item.post.id == post.id }
                // Index in the post adapter is offset by the header rows before being passed to
                // notifyItemChanged.
                indexOfFirst?.let { (indexInToItemAdapter) ->
                    itemAdapter.adapterItems[indexInToItemAdapter].post = post
                    // Example: one header row and the liked post at index 2 gives global position
                    // 3.
                    fastAdapter.notifyItemChanged(headerAdapter.adapterItemCount + indexInToItemAdapter)
                }
            }
            is CommunityTopicsViewerViewState.LikePostFailed ->
                rootView.snackbar(state.reason)
            is CommunityTopicsViewerViewState.CastVoteFailed ->
                rootView.snackbar(state.reason)
            is CommunityTopicsViewerViewState.FetchPostsFailed -> {
                // The reason is optional; the snackbar appears only when one is given.
                state.reason?.let { rootView.snackbar(it) }
                
                clearHeader()
                clearFooter()
                
                // Load-more rows come back only at ends not yet reached; with no posts loaded,
                // header and footer stay empty.
                if(itemAdapter.adapterItemCount > 0) {
                    itemAdapter.adapterItems.first().post.numericId.let { firstPageFetched ->
                        if(firstPageFetched != topic.postIds.first()) {
                            showLoadMoreHeader()
                        }
                    }
                    itemAdapter.adapterItems.last().post.numericId.let { lastPageFetched ->
                        if(lastPageFetched != topic.postIds.last()) {
                            showLoadMoreFooter()
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Leaves the footer with a progress row followed by a load-more row; tapping the row runs
     * loadMoreBottom, which clears both and shows only progress.
     */
    fun showLoadMoreFooter() {
        clearFooter()
        showProgressFooter()
        footerAdapter.add(LoadMoreItem().withOnItemClickListener { _, _, _, _ ->
            loadMoreBottom()
            // Returning true consumes the click.
            true
        })
    }
    
    fun showLoadMoreHeader() {
        // Unlike the footer version this appends without clearing, so callers clear the header
        // first.
        headerAdapter.add(LoadMoreItem().withOnItemClickListener { _, _, _, _ ->
            loadMoreTop()
            true
        })
    }
    
    fun showProgressFooter() {
        // Enabled progress row used as the loading indicator at the bottom.
        footerAdapter.add(ProgressItem().withEnabled(true))
    }
    
    fun showProgressHeader() {
        headerAdapter.add(ProgressItem().withEnabled(true))
    }
    
    private fun clearHeader() {
        headerAdapter.clear()
    }
    
    private fun clearFooter() {
        footerAdapter.clear()
    }
    
    /**
     * Read from the uri rather than from topic, so it is available before any RenderPosts.
     */
    fun topicId(): Long = ModuleUri.getEntityId(uri)
    
}
