/*
 * Outcomes of a favorite change that the presenter pushes to the view; each carries the affected
 * category, and the failure state also carries a message to display.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.favorite

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewState

sealed class CommunityFavoriteState : CommunityViewState {

    class FavoriteChangeSuccess(val category: Category) : CommunityFavoriteState()
    class FavoriteChangeFailed(val category: Category, val errorMsg: String) : CommunityFavoriteState()
    class FavoriteRequiresCommunityUser(val category: Category) : CommunityFavoriteState()
}
