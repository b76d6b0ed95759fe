/*
 * Drives the community home screen, which has three vertical lists in one scroll container: all
 * categories, favorite categories and category groups. There is also a progress bar and a
 * favorites heading. Clicks on category rows, group rows and the guidelines footer, plus favorite
 * toggles, become events sent through pushEvent. The resulting states come back through
 * renderViewState. A loaded state replaces each list's items through a diff, while the
 * favorite-change states only rebind the affected category row so its toggle shows the item's
 * current data.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import android.view.View
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.CategoriesDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.CategoryGroup
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityCategoryItem
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityGuidelinesItem
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteEvent
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupDiffCallback
import com.evvinex.caredroid.careapp.ui.modules.community.group.CommunityCategoryGroupItem
import com.evvinex.caredroid.careapp.ui.view.eventhooks.CheckChangedEventHook
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.talmetec.amalia.core.ViewState
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.snackbar

/**
 * The owner and root view go straight to the base delegate, and the view lookups and adapter setup
 * below run during construction.
 */
class CommunityHomeViewDelegate(lifecycleOwner: LifecycleOwner, rootView: View)
    : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    private val allCategoriesRecyclerView: RecyclerView = rootView.findViewById(R.id.module_community_recyclerview)
    private val favCategoriesRecyclerView: RecyclerView = rootView.findViewById(R.id.module_community_favorite_categories_recyclerview)
    private val categoryGroupRecyclerView: RecyclerView = rootView.findViewById(R.id.module_community_category_group_recyclerview)
    private val favCategoriesHeading: TextView = rootView.findViewById(R.id.module_community_favorite_categories_heading)
    private val scrollContainer: NestedScrollView = rootView.findViewById(R.id.module_community_scroll_container)
    private val progressBar: ProgressBar = rootView.findViewById(R.id.module_community_progress_bar)

    /**
     * One listener serves both category lists, and the cast assumes the clicked row is a category
     * item. The guidelines footer carries its own item listener, which returns true to consume its
     * clicks.
     */
    private val onCategoryClickListener = OnClickListener<IItem<*, *>> { _, _, item, _ ->
        pushEvent(CommunityHomeEvent.CategoryClicked((item as CommunityCategoryItem).category))
        true
    }
    /**
     * Only the group's categoryId is sent, not the whole group.
     */
    private val onCategoryGroupClickListener = OnClickListener<IItem<*, *>> { _, _, item, _ ->
        pushEvent(CommunityHomeEvent.CategoryGroupClicked((item as CommunityCategoryGroupItem).categoryGroup.categoryId))
        true
    }
    private val onFavoriteCheckChanged = object : CheckChangedEventHook<IItem<*, *>>() {
        // The hook attaches only to the favorite view of category view holders. Any other holder
        // returns null, so footer rows get no check listener.
        override fun onBind(viewHolder: RecyclerView.ViewHolder?): View? {
            return when (viewHolder) {
                is CommunityCategoryItem.ViewHolder -> viewHolder.favorite
                else -> null
            }
        }

        override fun onCheckedChanged(v: View,
                                      position: Int,
                                      fastAdapter: FastAdapter<IItem<*, *>>,
                                      item: IItem<*, *>,
                                      buttonView: CompoundButton,
                                      isChecked: Boolean) {
            // The new checked value is sent as a request. The toggle has already changed on screen
            // by now, and the later favorite states rebind the row to the item's data.
            pushEvent(CommunityFavoriteEvent.FavoriteCategoryRequested((item as CommunityCategoryItem).category, isChecked))
        }
    }

    /**
     * These adapters are assigned in init, which is why they have no initializer here.
     */
    private val allCategoriesItemAdapter: ItemAdapter<CommunityCategoryItem>
    private val allCategoriesFooterAdapter: ItemAdapter<AbstractItem<*, *>>
    private val allCategoriesFastAdapter: FastAdapter<IItem<*, *>>

    private val favCategoriesItemAdapter: ItemAdapter<CommunityCategoryItem>
    private val favCategoriesFooterAdapter: ItemAdapter<AbstractItem<*, *>>
    private val favCategoriesFastAdapter: FastAdapter<IItem<*, *>>

    private val categoryGroupItemAdapter: ItemAdapter<CommunityCategoryGroupItem>
    private val categoryGroupFastAdapter: FastAdapter<IItem<*, *>>

    init {
        // All categories recycler view
        with(allCategoriesRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            // Nested scrolling is turned off so the outer NestedScrollView scrolls the whole page,
            // instead of each list scrolling on its own inside it.
            isNestedScrollingEnabled = false
        }
        allCategoriesItemAdapter = ItemAdapter()
        allCategoriesFooterAdapter = ItemAdapter()
        // The order of this list sets the global positions: category items come first and footer
        // items follow, so the guidelines footer sits below the last category.
        allCategoriesFastAdapter = FastAdapter.with<IItem<*, *>, ItemAdapter<*>>(mutableListOf<ItemAdapter<*>>(allCategoriesItemAdapter, allCategoriesFooterAdapter))
            .apply {
                // With stable ids, RecyclerView can match rows by item identifier across the diff
                // updates in renderViewState.
                setHasStableIds(true)
                withOnClickListener(onCategoryClickListener)
                withEventHook(onFavoriteCheckChanged)
            }
            .also { allCategoriesRecyclerView.adapter = it }

        // Favorite/Home categories recycler view
        with(favCategoriesRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
        }
        favCategoriesItemAdapter = ItemAdapter()
        favCategoriesFooterAdapter = ItemAdapter()
        // This is built the same way as the all-categories adapter, with the same click listener
        // and favorite hook, so toggling a favorite behaves the same in both lists.
        favCategoriesFastAdapter = FastAdapter.with<IItem<*, *>, ItemAdapter<*>>(mutableListOf<ItemAdapter<*>>(favCategoriesItemAdapter, favCategoriesFooterAdapter))
            .apply {
                setHasStableIds(true)
                withOnClickListener(onCategoryClickListener)
                withEventHook(onFavoriteCheckChanged)
            }
            .also { favCategoriesRecyclerView.adapter = it }

        // Category group recycler view
        with(categoryGroupRecyclerView) {
            layoutManager = LinearLayoutManager(context)
            isNestedScrollingEnabled = false
        }
        categoryGroupItemAdapter = ItemAdapter()
        // The group list has a single item adapter with no footer and no favorite hook.
        categoryGroupFastAdapter = FastAdapter.with<IItem<*, *>, ItemAdapter<*>>(categoryGroupItemAdapter)
            .apply {
                withOnClickListener(onCategoryGroupClickListener)
                setHasStableIds(true)
            }
            .also { categoryGroupRecyclerView.adapter = it }
    }

    private fun addCommunityGuidelinesFooter() {
        // CategoriesLoaded can render many times, so this guard adds the footer only once. On a
        // second load the count is already 1 and nothing is added.
        if (allCategoriesFooterAdapter.adapterItemCount == 0) {
            allCategoriesFooterAdapter.add(CommunityGuidelinesItem().withOnItemClickListener { _, _, _, _ ->
                pushEvent(CommunityHomeEvent.GuidelinesClicked)
                true
            })
        }
    }

    override fun renderViewState(state: ViewState) {
        when (state) {

            is CommunityHomeState.CategoriesLoading -> {
                // Only the progress bar is shown here, and the scroll container's visibility is
                // left unchanged.
                progressBar.show()
            }

            is CommunityHomeState.CategoriesLoaded -> {
                progressBar.hide()
                scrollContainer.show()
                addCommunityGuidelinesFooter()

                // New items are built from the state on each render, and the diff below decides
                // which rows actually change.
                val allCategoryItems = state.allCategories.map { CommunityCategoryItem(it) }.toMutableList()
                val favoriteCategoryItems = state.favoriteCategories.map { CommunityCategoryItem(it) }.toMutableList()

                // If there are favorites the groups are [Home, All], and with no favorites they
                // are just [All].
                val categoryGroups = mutableListOf<CommunityCategoryGroupItem>().apply {
                    //If favorites, add Home group
                    if (favoriteCategoryItems.isNotEmpty()) add(CommunityCategoryGroupItem(CategoryGroup.Home))
                    add(CommunityCategoryGroupItem(CategoryGroup.All))
                }
                // The heading and the favorites list are shown or hidden together, based on the
                // same check.
                favCategoriesHeading.applyVisibility(favoriteCategoryItems.isNotEmpty())
                favCategoriesRecyclerView.applyVisibility(favoriteCategoryItems.isNotEmpty())

                // Each set call compares the new items with the adapter's current items through
                // its callback and updates only the rows that differ. The footer adapters are not
                // part of this and keep their items.
                FastAdapterDiffUtil.set<ItemAdapter<CommunityCategoryItem>, CommunityCategoryItem, CommunityCategoryItem>(allCategoriesItemAdapter, allCategoryItems, CategoriesDiffCallback())
                FastAdapterDiffUtil.set<ItemAdapter<CommunityCategoryItem>, CommunityCategoryItem, CommunityCategoryItem>(favCategoriesItemAdapter, favoriteCategoryItems, CategoriesDiffCallback())
                FastAdapterDiffUtil.set<ItemAdapter<CommunityCategoryGroupItem>, CommunityCategoryGroupItem, CommunityCategoryGroupItem>(categoryGroupItemAdapter, categoryGroups, CommunityCategoryGroupDiffCallback())
            }

            is CommunityFavoriteState.FavoriteChangeSuccess -> {
                // The category's numericId is looked up as an item identifier to find its position
                // in each list, and that row is rebound in both lists so the toggles match.
                allCategoriesFastAdapter.notifyAdapterItemChanged(allCategoriesItemAdapter.getAdapterPosition(state.category.numericId))
                favCategoriesFastAdapter.notifyAdapterItemChanged(favCategoriesItemAdapter.getAdapterPosition(state.category.numericId))
            }

            is CommunityFavoriteState.FavoriteChangeFailed -> {
                // The error message is shown first, and then both rows are rebound so the toggle
                // returns to the state held by the item data.
                rootView.snackbar(state.errorMsg)
                allCategoriesFastAdapter.notifyAdapterItemChanged(allCategoriesItemAdapter.getAdapterPosition(state.category.numericId))
                favCategoriesFastAdapter.notifyAdapterItemChanged(favCategoriesItemAdapter.getAdapterPosition(state.category.numericId))
            }

            is CommunityFavoriteState.FavoriteRequiresCommunityUser -> {
                // Only the all-categories row is rebound here, and the favorites list is left as
                // it is.
                allCategoriesFastAdapter.notifyAdapterItemChanged(allCategoriesItemAdapter.getAdapterPosition(state.category.numericId))
            }
        }
    }
}
