/*
 * Shows a paged list of community topics for one pseudo-category taken from the fragment's uri,
 * with pull-to-refresh, endless scrolling and a tappable retry footer. onViewCreated sets up the
 * toolbar, a FastAdapter that puts a topic adapter above a footer adapter, and click hooks that
 * ask the parent ModuleCallback to open viewers or editors. Fetches go through sync(57, ...) with
 * a page number. Results arrive on the view model's categoriesAndTopics, which diff-updates the
 * list and decides whether the scroll listener stays attached. View-state events stop the spinners
 * and show or clear the footer, depending on the shared loadMoreRequested flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.snackbarCheckInternet
import com.evvinex.caredroid.ktx.snackbarSomethingWentWrong

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.service.sync.connectors.community.TopicsConnector
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.BaseAndroidViewModel
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCacheController
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicItem
import com.evvinex.caredroid.careapp.ui.modules.community.topics.CommunityTopicsDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.topics.LoadMoreItem
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.mikepenz.fastadapter_extensions.items.ProgressItem
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener

class CommunityCategoryGroupFragment : BaseFragment() {

    companion object {
        /**
         * Used as the prefix of the view model key and in the one-time analytics token.
         */
        val TAG = CommunityCategoryGroupFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): CommunityCategoryGroupFragment {
            return BaseFragment.setupInstance(CommunityCategoryGroupFragment(), uri)
        }
    }

    @BindView(R.id.module_community_topics_toolbar) lateinit var toolbar: Toolbar
    @BindView(R.id.module_community_topics_swipe_refresh) lateinit var swipeRefresh: SwipeRefreshLayoutExt
    @BindView(R.id.module_community_topics_recyclerview) lateinit var recyclerView: RecyclerView
    @BindView(R.id.module_community_topics_fab) lateinit var newTopicButton: FloatingActionButton
    @BindView(R.id.module_community_topics_progress_bar) lateinit var progressBar: ProgressBar

    /**
     * Scoped to the activity, so the view model outlives this fragment's views and is shared with
     * others under the same activity. The factory builds it with this fragment's category id,
     * and it is stored under a key holding that id, so each category has its own instance.
     */
    val topicViewModel: CommunityCategoryGroupViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity(), object : ViewModelProvider.Factory {

            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                return CommunityCategoryGroupViewModel(categoryId()).apply {
                    (this as? BaseAndroidViewModel)?.setApplication(requireActivity().application as CareDroidApplication)
                    // Runs only when the provider has no model under this key yet, so listeners
                    // are registered once per category, not on every view creation.
                    registerListeners()
                } as VM
            }
        }).get("$TAG:${categoryId()}", CommunityCategoryGroupViewModel::class.java)
    }

    /**
     * Assigned in onViewCreated before any observer adds or removes it; the retry footer also
     * reads its currentPage.
     */
    private lateinit var onScrollListener: EndlessRecyclerOnScrollListener

    /**
     * Casts on first use, so it fails if the parent fragment is missing or does not implement
     * ModuleCallback.
     */
    val moduleCallback by lazy { parentFragment as ModuleCallback }

    /**
     * True once scrolling asked for another page, and reset on every data update; only while it is
     * true does a failed fetch offer the retry footer.
     */
    private var loadMoreRequested = false
    /**
     * Mirrors allowPagination() as of the last data update and gates whether onLoadMore actually
     * fetches.
     */
    var loadMore = true
    /**
     * Built once per fragment instance from TAG and the current UTC time, so every data update in
     * this instance passes the same id to trackOnce.
     */
    private val trackOnceId: String = Authorities.createTokenConst(TAG, DateUtils.getTimeNowUTCStr())

    private lateinit var fastAdapter: FastAdapter<IItem<*, *>>
    private lateinit var footerAdapter: ItemAdapter<AbstractItem<*, *>>
    /**
     * Topic items live here; footerAdapter is combined after it, so footer items always render
     * below the topics.
     */
    private lateinit var itemAdapter: ItemAdapter<CommunityTopicItem>

    override fun onResume() {
        super.onResume()
        // Runs on every resume and hides any open keyboard after a 300 ms delay.
        ViewUtils.closeKeyboardWithDelay(activity, 300)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_community_topics
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Toolbar
        toolbar.setNavigationOnClickListener { exit() }
        // -1 shows the "all" title and -2 the "home" title; analyticsName() maps the same two ids.
        toolbar.setTitle(when (categoryId()) {
            -1L -> R.string.module_community_categories_all
            -2L -> R.string.module_community_categories_home
            else -> throw IllegalStateException("Unsupported category id")
        })

        // New topic button
        newTopicButton.applyVisibility(false)

        // Pull to refresh
        swipeRefresh.setSwipeableChildren(recyclerView)
        swipeRefresh.setOnRefreshListener {
            // A refresh always restarts from page 0.
            fetchTopics(0)
        }
        // Stays visible until the first data update or any handled view-state event hides it.
        progressBar.show()

        // Recyclerview
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        itemAdapter = ItemAdapter()
        footerAdapter = ItemAdapter()
        // The cast is needed because the two adapters hold different item types under one
        // FastAdapter.
        @Suppress("UNCHECKED_CAST") fastAdapter = FastAdapter.with(mutableListOf(itemAdapter, footerAdapter))
        fastAdapter.withOnClickListener(object : OnClickListener<IItem<*, *>> {
            override fun onClick(view: View?, adapter: IAdapter<IItem<*, *>>?, item: IItem<*, *>?, position: Int): Boolean {
                // Footer items such as the progress or load-more row return false and are not
                // handled here.
                if (item !is CommunityTopicItem) return false
                moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .withSource(analyticsName())
                    .forPerson(uri)
                    .on("community_topics")
                    .withId((item as CommunityTopicItem).topic.id)
                    .build())
                return true
            }
        })
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {

            // Returns null for non-topic holders, so this hook attaches only to the posted-in area
            // of topic rows.
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                return (viewHolder as? CommunityTopicItem.ViewHolder)?.postedInContainer
            }

            override fun onClick(view: View, position: Int, adapter: FastAdapter<IItem<*, *>>, item: IItem<*, *>) {
                // Opens the viewer for the topic's category rather than for the topic itself.
                moduleCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .withSource(analyticsName())
                    .forPerson(uri)
                    .on("community")
                    .withId((item as CommunityTopicItem).topic.categoryId)
                    .build())
            }
        })
        // Requests the page after the highest one loaded so far
        onScrollListener = object : EndlessRecyclerOnScrollListener() {

            // The page argument is ignored; the next page is the highest page among loaded topics
            // plus one, e.g. pages 0, 0, 1 give 2, so at least one topic must be loaded.
            override fun onLoadMore(page: Int) {
                clearFooter()
                // Set even when pagination is off, so a later failure can still offer the retry
                // footer.
                loadMoreRequested = true
                if (loadMore) {
                    loadMore(topicViewModel.categoriesAndTopics.value!!.topics.map { it.page }.max()!! + 1)
                }
            }
        }
        // Lets the RecyclerView keep row identity across the diff updates below.
        fastAdapter.setHasStableIds(true)
        recyclerView.adapter = fastAdapter

        sync(55)

        // Fetch topics
        fetchTopics(0)

        // View model observer
        topicViewModel.categoriesAndTopics.observe(viewLifecycleOwner, Observer {
            val categoriesAndTopics = it!!
            // Removing before adding keeps repeated updates from stacking duplicate scroll
            // listeners.
            loadMore = if (allowPagination()) {
                recyclerView.removeOnScrollListener(onScrollListener)
                recyclerView.addOnScrollListener(onScrollListener)
                true
            } else {
                recyclerView.removeOnScrollListener(onScrollListener)
                false
            }
            // Fires on each update, but always with the same trackOnce id for this instance.
            Analytics.builder()
                .trackOnce(trackOnceId)
                .screenInteraction()
                .name(analyticsName())
                .action("View")
                .source(ModuleUri.getSource(uri))
                .trackEvent()

            // A page arrived, so any pending load-more request and its footer spinner are done.
            loadMoreRequested = false
            clearFooter()
            // Each topic is paired with its category name from categoryNameMap, which is null if
            // the id is missing; the diff callback applies only the changed rows.
            FastAdapterDiffUtil.set<ItemAdapter<CommunityTopicItem>, CommunityTopicItem, CommunityTopicItem>(itemAdapter, categoriesAndTopics.topics.map { topic -> CommunityTopicItem(topic, categoriesAndTopics.categoryNameMap[topic.categoryId]) }, CommunityTopicsDiffCallback())
            progressBar.hide()
        })
        // Reply button: opens the post editor for the tapped topic's id.
        fastAdapter.withEventHook(object : ClickEventHook<IItem<*, *>>() {

            override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? {
                return (viewHolder as? CommunityTopicItem.ViewHolder)?.replyButton
            }

            override fun onClick(view: View?, position: Int, adapter: FastAdapter<IItem<*, *>>?, item: IItem<*, *>?) {
                if (item is CommunityTopicItem) {
                    moduleCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                        .withSource(analyticsName())
                        .forPerson(uri)
                        .on("community_posts")
                        .withId(item.topic.id)
                        .build())
                }
            }
        })

        // View state observer, used to stop animations
        topicViewModel.viewStatusLiveData.observe(viewLifecycleOwner, Observer<ViewStateChange> {
            // Any other state leaves the spinners and footer untouched.
            when (it) {
                ViewStateChange.NoNetwork -> {
                    stopSwiping()
                    // Adds a retry row only if a load-more was pending; a failed refresh just
                    // stops the spinners.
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

    private fun fetchTopics(page: Int) {
        // Page 0 is the first page; later pages come from onLoadMore or the retry row.
        sync(57, TopicsConnector.topicsSyncParamArgument(categoryId(), page))
    }

    private fun showLoadMoreFooter() {
        clearFooter()
        // Clearing first keeps at most one footer row.
        if (loadMoreRequested) {
            footerAdapter.add(LoadMoreItem().withOnItemClickListener { _, _, _, _ ->
                loadMore(onScrollListener.currentPage)
                true
            })
        }
    }

    private fun stopSwiping() {
        // Hides both the initial progress bar and the pull-to-refresh indicator, whichever is
        // active.
        progressBar.hide()
        swipeRefresh.isRefreshing = false
    }

    /**
     * Used as the analytics screen name and as the source on every module action this fragment
     * sends.
     */
    fun analyticsName(): String = when (categoryId()) {
        -2L -> "Favorite categories"
        -1L -> "All categories"
        else -> throw IllegalStateException("Unsupported category id")
    }

    fun categoryId(): Long {
        // Read from the uri on each call rather than cached.
        return ModuleUri.getEntityId(uri)
    }

    fun clearFooter() {
        footerAdapter.clear()
    }

    fun allowPagination(): Boolean {
        // Checked on each data update to decide whether endless scrolling stays attached.
        return CommunityCacheController.hasNextPage(categoryId())
    }

    fun loadMore(page: Int) {
        // Clears any earlier retry or spinner row so the footer holds at most one item.
        clearFooter()
        val controller = NetworkController.getInstance()
        // When offline, no request is sent; the retry row returns only if loadMoreRequested is
        // set, plus a snackbar.
        if (!controller.isOnline) {
            showLoadMoreFooter()
            snackbarCheckInternet()
        } else {
            // This spinner row is removed by the next data update, by FetchSuccess, or replaced by
            // the retry row on failure.
            footerAdapter.add(ProgressItem().withEnabled(true))
            fetchTopics(page)
        }
    }

    fun exit(uri: Uri? = null) {
        // The toolbar's back button calls this with no result uri, so the module closes as
        // cancelled with a null result.
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().withModuleResultUri(uri).forPerson(this.uri).build())
    }
}
