/*
 * Marks or unmarks a community category as a favorite by sending a notification level to the
 * categories API, then reports the outcome as view states. A FavoriteCategoryRequested event goes
 * through onViewEvent to markFavorite. That method checks connectivity first and community
 * membership second, and it stops after pushing a failure state if either check fails. Otherwise
 * the API call runs in a new coroutine on the IO pool. On success, the category's level is changed
 * locally and saved through its DAO before FavoriteChangeSuccess is pushed; API errors and
 * exceptions both end in FavoriteChangeFailed.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.favorite

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.CategoriesApi
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteEvent.FavoriteCategoryRequested
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState.FavoriteChangeFailed
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState.FavoriteChangeSuccess
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState.FavoriteRequiresCommunityUser
import com.evvinex.caredroid.careapp.ui.modules.community.isCommunityUser
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.perform
import com.talmetec.amalia.core.ViewEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class CommunityFavoritePresenter : BaseCareDroidPresenter() {

    /**
     * Returns the membership result unchanged and pushes FavoriteRequiresCommunityUser as a side
     * effect only when it is false.
     */
    private fun ensureCommunityUser(category: Category): Boolean {
        return isCommunityUser().also { isCommunityUser ->
            if (!isCommunityUser) {
                pushState(FavoriteRequiresCommunityUser(category))
            }
        }
    }

    private fun ensureNetworkConnectivity(category: Category): Boolean {
        return hasNetworkConnectivity().also { hasNetworkConnectivity ->
            if (!hasNetworkConnectivity) {
                pushState(FavoriteChangeFailed(category, getString(R.string.error_no_internet)))
            }
        }
    }

    fun markFavorite(category: Category, favorite: Boolean, @Category.NotificationLevel notificationLevel: Int = 2) {
        // The && short-circuits, so with no network only the no-internet failure is pushed and
        // membership is never checked.
        if (ensureNetworkConnectivity(category) && ensureCommunityUser(category)) {
            CoroutineScope(IO_POOL_DISPATCHER).launch {
                // Removing a favorite sets the notification level to 1
                val level = if (favorite) notificationLevel else 1
                // The category is changed and stored only inside the success callback, so a
                // rejected or failed call leaves its saved level as it was.
                CategoriesApi.instance.perform { updateNotificationLevel(category.numericId, level) }
                    .result({ _: ResponseBody ->
                        category.notificationLevel = level
                        val baseDao = Content.get().getBaseDao(Category::class.java)
                        baseDao.setContributeToLoaderChanges(true)
                        baseDao.update(category)
                        pushState(FavoriteChangeSuccess(category))
                    }, { errors ->
                        pushState(FavoriteChangeFailed(category, errors[0]))
                    }, { e ->
                        CareDroidBugReport.report(e)
                        // Unexpected exceptions are reported and shown with a generic message
                        // rather than their own text.
                        pushState(FavoriteChangeFailed(category, getString(R.string.error_something_went_wrong)))
                    })
            }
        }
    }

    fun markFavoriteWithNotifications(category: Category, favorite: Boolean) {
        markFavorite(category, favorite, 4)
    }

    override fun onViewEvent(event: ViewEvent) {
        when (event) {
            is FavoriteCategoryRequested -> {
                // Every requested change uses level 4, so favorite=true sends 4 and favorite=false
                // sends 1.
                markFavoriteWithNotifications(event.category, event.favorite)
            }
        }
    }
}
