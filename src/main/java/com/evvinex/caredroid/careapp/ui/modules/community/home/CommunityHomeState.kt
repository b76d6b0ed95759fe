/*
 * Models the community home screen as loading or loaded, where loaded carries every category plus
 * the favorites filtered from them.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewState

sealed class CommunityHomeState : CommunityViewState {

    object CategoriesLoading : CommunityHomeState()

    class CategoriesLoaded(val allCategories: List<Category>, val favoriteCategories: List<Category>) : CommunityHomeState()
}
