/*
 * Shows the topics of one community category in a paged list and lets the user open, reply to, add
 * and share topics and favorite the category. The category id comes from the fragment URI. The
 * view model's categoryAndTopics LiveData emits the category with its loaded topics; each emission
 * fills the toolbar, replaces the list through a diff and decides whether endless scrolling stays
 * attached. Pages are requested through sync calls, and the view model's status LiveData reports
 * each outcome, which ends the spinner and shows or clears a footer. Navigation goes out as module
 * URIs to the parent fragment's ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import com.evvinex.caredroid.ktx.createShareTextIntent

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.sync.TopicsSyncEvent
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BottomSheetActionFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoritePresenter
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsViewModel
import com.evvinex.caredroid.careapp.ui.modules.community.topics.LoadMoreItem
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter_extensions.items.ProgressItem
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.snackbar
import com.evvinex.caredroid.ktx.snackbarCheckInternet
import com.evvinex.caredroid.ktx.snackbarSomethingWentWrong
import com.evvinex.caredroid.careapp.ui.common.viewmodel.viewModelProvider

/**
 * onActionClicked compares against the literals 1 to 3, so these values must stay in step with
 * that dispatch.
 */
const val ACTION_ID_SHARE = 1
const val ACTION_ID_FAVORITE = 2
const val ACTION_ID_FAVORITE_NOTIFICATIONS = 3

class CommunityCategoryViewerFragment : BaseFragment() {

    @BindView(R.id.module_community_topics_toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.module_community_topics_progress_bar)
    lateinit var progressBar: ProgressBar
    @BindView(R.id.module_community_topics_swipe_refresh)
    lateinit var swipeRefresh: SwipeRefreshLayoutExt
    @BindView(R.id.module_community_topics_recyclerview)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.module_community_topics_fab)
    lateinit var newTopicButton: FloatingActionButton

    /**
     * Built on first access from the category id in the fragment URI, so the URI must be set
     * before the view model is first used.
     */
    val topicViewModel: CommunityTopicsViewModel by viewModelProvider {
        CommunityTopicsViewModel(categoryId())
    }

    fun categoryId(): Long = ModuleUri.getEntityId(uri)

    // Adapters for the RecyclerView.
    private lateinit var itemAdapter: ItemAdapter<CommunityTopicItem>
    /**
     * Holds at most one footer row, either a progress item or a load-more retry item; every add is
     * preceded by clearFooter.
     */
    private lateinit var footerAdapter: ItemAdapter<AbstractItem<*, *>>
    /**
     * Concatenates itemAdapter and footerAdapter in that order, so footer rows always follow the
     * topics.
     */
    private lateinit var fastAdapter: FastAdapter<IItem<*, *>>

    // Pagination.
    private var loadMoreRequested: Boolean = false
    /**
     * Endless scroll listener that the topics observer attaches or detaches, depending on whether
     * more topics remain.
     */
    private lateinit var onScrollListener: EndlessRecyclerOnScrollListener

    // CallBacks.
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    // Analytics, id used to track this view only once.
    private val trackOnceId = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())
    // Model Stuff.
    private lateinit var category: Category

    /**
     * Favorite presenter; once it is bound in onViewCreated, its states are routed to
     * onCommunityViewState.
     */
    private val communityFavPresenter by presenterProviderExt {
        CommunityFavoritePresenter()
    }

    private lateinit var communityTopicsViewDelegate: CommunityTopicsViewDelegate

    // region Methods
    // Scroll to the top once the list shows the newly created topic.
    @Subscribe
    fun onTopicCreationSuccess(event: TopicsSyncEvent.CreateTopicSuccessSyncEvent) {
        requestScrollToTop = true
    }

    /**
     * Set by a topic-creation event and consumed by the next topics emission, which scrolls to
     * position 0 after the new list is applied.
     */
    private var requestScrollToTop: Boolean = false

    /**
     * Called with a page index, either from scrolling or from the retry footer. When offline it
     * shows the retry footer and a snackbar without syncing; when online it shows a progress row
     * and requests that page.
     */
    fun loadMore(page: Int) {
        clearFooter()

        val networkController = NetworkController.getInstance()
        if (!networkController.isOnline) {
            showLoadMoreFooter()
            snackbarCheckInternet()
        } else {
            footerAdapter.add(ProgressItem().withEnabled(true))
            fetchTopics(page)
        }
    }

    // Syncs the topics of this category for the given page.
    private fun fetchTopics(page: Int) {
        sync(57,
            TopicsConnector.topicsSyncParamArgument(
                categoryId = categoryId(),
                page = page))
    }

    /**
     * Category the user tried to favorite before joining the community; onResume favorites it once
     * the user is a community user.
     */
    private var pendingFavoriteCategory: Category? = null

    private fun onCommunityViewState(state: ViewState) {
        when (state) {
            is CommunityFavoriteState.FavoriteRequiresCommunityUser -> {
                // A non-member is offered to join first. The category is remembered only if the
                // prompt's callback runs, and the join URI is then passed to the parent.
                showCommunityJoinPrompt(source = "Category - Favorite") { joinUri ->
                    pendingFavoriteCategory = state.category
                    moduleCallback.onModuleActionAsked(joinUri)
                }
            }
            is CommunityFavoriteState.FavoriteChangeSuccess -> {
                // Sync again to pick up the favorite change.
                sync(55)
            }
            is CommunityFavoriteState.FavoriteChangeFailed -> snackbar(state.errorMsg)
        }
    }

    /**
     * Reads the lateinit category that the topics observer sets, so calling this before the first
     * emission throws.
     */
    private fun shareCategory() {
        val menuTitle = getString(R.string.module_community_topics_menu_more_share)
        val title = getString(R.string.module_community_topics_menu_share_subject, category.name)
        val body = getString(R.string.module_community_topics_menu_share_body, category.name,
            category.shareableUrl)

        val shareMedia = "Community category"
        val shareChooserIntent = createShareTextIntent(
            menuTitle = menuTitle,
            title = title,
            body = body,
            shareMedia = shareMedia,
            trackingProperties = hashMapOf(Pair("Category", category.id))
        )
        // The parent starts the share chooser through a start-activity module URI for the same
        // person as this fragment's URI.
        moduleCallback.onModuleActionAsked(
            ModuleUri
                .performActionStartActivity(shareChooserIntent)
                .forPerson(uri)
                .build()
        )
    }

    fun clearFooter() {
        footerAdapter.clear()
    }

    private fun showLoadMoreFooter() {
        clearFooter()

        // The retry footer appears only after a scroll-triggered load in the current list state;
        // the topics observer resets this flag on every emission.
        if (!loadMoreRequested) {
            return
        }

        // Tapping the footer retries with the scroll listener's own current page counter.
        val loadMoreFooter = LoadMoreItem().withOnItemClickListener { _, _, _, _ ->
            loadMore(onScrollListener.currentPage)
            true
        }
        footerAdapter.add(loadMoreFooter)
    }

    /**
     * False once every topic of the category is loaded; onLoadMore then requests nothing more.
     */
    var loadMore = true

    private fun stopSwiping() {
        progressBar.hide()
        swipeRefresh.isRefreshing = false
    }

    // Bottom sheet actions: 1 shares, 2 toggles the favorite, 3 toggles the favorite with notifications.
    override fun onActionClicked(action: BottomSheetActionFragment.BottomSheetAction) {
        when (action.actionId) {
            1 -> shareCategory()
            // The new value inverts the plain favorite flag of the category from the latest
            // emission.
            2 -> communityFavPresenter.markFavorite(
                category = category,
                favorite = !category.isFavoriteWithoutNotifications
            )
            // The same toggle applied to the notifications flag; the presenter reports the result
            // through onCommunityViewState.
            3 -> communityFavPresenter.markFavoriteWithNotifications(
                category,
                !category.isFavoriteWithNotifications
            )
        }
    }
    // endregion

    // region Component Lifecycle
    @OnClick(R.id.module_community_topics_fab)
    fun onAddTopicClicked() {
        moduleCallback.onModuleActionAsked(
            ModuleUri.performActionEdit()
                .withSource("Category - Add topic")
                .forPerson(uri)
                .on("community_topics")
                .withId(categoryId())
                .build()
        )
    }

    // endregion

    override fun onResume() {
        super.onResume()
        ViewUtils.closeKeyboardWithDelay(activity, 300)

        // Favorite the category that was left pending while the user joined the community.
        if (pendingFavoriteCategory != null && isCommunityUser()) {
            communityFavPresenter.markFavorite(
                category = pendingFavoriteCategory!!,
                favorite = true
            )
        }
        // Cleared even when the user is still not a community user, so a join that was not
        // completed drops the pending favorite.
        pendingFavoriteCategory = null
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_community_topics

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter is bound to the view delegate and its states are routed before any
        // favorite action in this view can be clicked.
        communityTopicsViewDelegate = CommunityTopicsViewDelegate(viewLifecycleOwner, view)
        communityFavPresenter.bind(communityTopicsViewDelegate)
        communityFavPresenter.propagateStatesTo(::onCommunityViewState)

        toolbar.setNavigationOnClickListener {
            // Back navigation is reported to the parent as a cancelled edit.
            moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled().forPerson(uri).build()
            )
        }

        toolbar.inflateMenu(R.menu.toolbar_community_topics_menu)
        toolbar.setOnMenuItemClickListener {
            if (it.itemId == R.id.menu_community_topics_share) {
                shareCategory()
                true
            } else {
                // Any other menu item falls back to the fragment's standard menu handling.
                super.onOptionsItemSelected(it)
            }
        }

        swipeRefresh.setSwipeableChildren(recyclerView)
        swipeRefresh.setOnRefreshListener {
            // Pull to refresh always restarts from page 0.
            fetchTopics(0)
        }

        progressBar.show()
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Create a new adapter for the RecyclerView.
        itemAdapter = ItemAdapter()
        footerAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(mutableListOf(itemAdapter, footerAdapter))
        fastAdapter.withOnClickListener { _, _, item, _ ->
            if (item !is CommunityTopicItem) return@withOnClickListener false
            moduleCallback.onModuleActionAsked(
                ModuleUri.performActionViewer()
                    .withSource("Category")
                    .forPerson(uri)
                    .on("community_topics")
                    .withId((item as CommunityTopicItem).topic.id)
                    .build()
            )
            true
        }

        // Create endless scrolling for next page loading.
        onScrollListener = object : EndlessRecyclerOnScrollListener() {
            override fun onLoadMore(currentPage: Int) {
                clearFooter()
                loadMoreRequested = true

                if (loadMore) {
                    // Assumes the view model has already emitted at least one topic; otherwise the
                    // !! operators throw.
                    val value = topicViewModel.categoryAndTopics.value!!
                    // Compute next page index from the maximum page of currently displayed topics.
                    val nextPage = value.topics.map { it.page }.max()!! + 1
                    // Topics on pages 0, 0 and 1 give nextPage 2, so pages already shown are not
                    // requested again.
                    loadMore(nextPage)
                }
            }
        }

        // Stable ids come from each item's identifier, which lets RecyclerView keep rows across
        // the diffed updates.
        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter

        // Sync, then fetch the first page of topics.
        sync(55)
        // Page 0 is requested right away, before any emission arrives.
        fetchTopics(0)

        topicViewModel.categoryAndTopics.observe(viewLifecycleOwner, Observer {

            // For example, 20 loaded topics with topicsAllTime 20 detach the listener and stop
            // paging, while 15 of 20 keep it attached.
            loadMore =
                if (it.topics.size >= it.category.topicsAllTime) {
                    recyclerView.removeOnScrollListener(onScrollListener)
                    false
                } else {
                    // RecyclerView does not deduplicate listeners, so the listener is removed
                    // before it is added again on each emission.
                    recyclerView.removeOnScrollListener(onScrollListener)
                    recyclerView.addOnScrollListener(onScrollListener)
                    true
                }

            progressBar.hide()

            // Populate category's toolbar.
            category = it.category
            toolbar.title = it.category.name
            val menuItem = toolbar.menu.findItem(R.id.menu_community_topics_share)
            // The share item is made visible only once a category is available to share.
            menuItem.isVisible = true

            // Hide add topic when a community user can't create topics in this category.
            newTopicButton.applyVisibility(it.category.userCanCreateTopic || !isCommunityUser())

            // Track the category view.
            Analytics.builder()
                .trackOnce(trackOnceId)
                .itemViewed("Community category")
                .source(ModuleUri.getSource(uri))
                .category(category.numericId)
                .trackEvent()
            Analytics.getInstance().unionProperty("Categories viewed", category.id)

            // Set up items for list of topics for this category.
            loadMoreRequested = false
            clearFooter()
            // Diffs the new topic items against the shown ones with CommunityTopicsDiffCallback
            // instead of replacing the whole list.
            FastAdapterDiffUtil.set<ItemAdapter<CommunityTopicItem>, CommunityTopicItem, CommunityTopicItem>(itemAdapter, it.topics.map { topic -> CommunityTopicItem(topic) }, CommunityTopicsDiffCallback())
            if (requestScrollToTop) {
                requestScrollToTop = false
                recyclerView.scrollToPosition(0)
            }
        })

        // Set up the "Reply" button's click listener.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {

            // Returns the reply button only for topic view holders; other holders yield null, so
            // the hook attaches to nothing there.
            override fun onBind(viewHolder: RecyclerView.ViewHolder) =
                (viewHolder as? CommunityTopicItem.ViewHolder)?.replyButton

            override fun onClick(view: View, position: Int, fastAdapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                if (item is CommunityTopicItem) {
                    moduleCallback.onModuleActionAsked(
                        ModuleUri.performActionEdit()
                            .withSource("Category - Reply")
                            .forPerson(uri)
                            .on("community_posts")
                            .withId(item.topic.id)
                            .build()
                    )
                }
            }
        })

        // Both failure states end the refresh spinner, offer the retry footer when a scroll load
        // was requested and show a snackbar. Success ends the spinner and removes the footer.
        topicViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                ViewStateChange.NoNetwork -> {
                    stopSwiping()
                    showLoadMoreFooter()
                    snackbarCheckInternet()
                }
                ViewStateChange.FetchFailure -> {
                    stopSwiping()
                    showLoadMoreFooter()
                    snackbarSomethingWentWrong()
                }
                ViewStateChange.FetchSuccess -> {
                    stopSwiping()
                    clearFooter()
                }
                else -> {}
            }
        })
    }

    companion object {
        /**
         * Also used to build trackOnceId, so it must be initialized before any fragment instance
         * is created.
         */
        val TAG = CommunityCategoryViewerFragment::class.java.canonicalName

        // Fragment Creator
        @JvmStatic
        fun newInstance(uri: Uri): CommunityCategoryViewerFragment {
            return BaseFragment.setupInstance(CommunityCategoryViewerFragment(), uri)
        }
    }
}
