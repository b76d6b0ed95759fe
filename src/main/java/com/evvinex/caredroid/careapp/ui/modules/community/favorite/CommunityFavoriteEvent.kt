/*
 * Defines the view event that asks for a community category to be marked or unmarked as a
 * favorite.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.favorite

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewEvent

sealed class CommunityFavoriteEvent : CommunityViewEvent {

    class FavoriteCategoryRequested(val category: Category, val favorite: Boolean) : CommunityFavoriteEvent()
}
