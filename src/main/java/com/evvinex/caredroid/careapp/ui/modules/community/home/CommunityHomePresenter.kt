/*
 * Loads all cached categories on a background dispatcher, sorts them by position, and pushes a
 * loaded state holding the full list and its favorites subset. Construction pushes the loading
 * state first and then starts the load. Any change to cached Category content reruns the same
 * load. View events only feed analytics: a favorite toggle is tracked with its action and the
 * category's numeric id.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteEvent
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.talmetec.amalia.core.ViewEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CommunityHomePresenter : BaseCareDroidPresenter() {

    init {
        pushState(CommunityHomeState.CategoriesLoading)

        loadCategories()
    }

    private fun loadCategories() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            val cachedCategories = Content.get().getBaseDao(Category::class.java).queryForAll()
            // Sorting is ascending, so positions 3, 1, 2 become 1, 2, 3.
            val categories = cachedCategories.sortedBy { category -> category.position }

            // An empty cache pushes nothing, so the view stays in its current state until content
            // changes.
            if (categories.isNotEmpty()) {
                val favorites = categories.filterTo(ArrayList()) { category -> category.isFavorite }
                pushState(CommunityHomeState.CategoriesLoaded(categories, favorites))
            }
        }
    }

    override fun observableModels(): List<Class<Category>> {
        return listOf(Category::class.java)
    }

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
        loadCategories()
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is CommunityFavoriteEvent.FavoriteCategoryRequested -> {
                Analytics.builder().featureUsed("Favorite category")
                    .action(if (event.favorite) "Favorite" else "Unfavorite")
                    .source("Community home")
                    .category(event.category.numericId)
                    .trackEvent()
            }
        }
    }
}
