package com.evvinex.caredroid.careapp.ui.modules.community

import androidx.annotation.DrawableRes
import com.evvinex.caredroid.careapp.R

/**
 * The two synthetic groups listed above the categories: the latest topics of all categories (-1)
 * and of the favorite categories (-2), the ids the topics connector and the group screen use.
 */
sealed class CategoryGroup(val categoryId: Long, val title: String, val description: String, @DrawableRes val logo: Int) {

    object All : CategoryGroup(-1L, "All categories", "Latest topics from every category", R.drawable.icon_group)

    object Home : CategoryGroup(-2L, "Favorite categories", "Latest topics from your favorite categories", R.drawable.icon_nav_community)
}
