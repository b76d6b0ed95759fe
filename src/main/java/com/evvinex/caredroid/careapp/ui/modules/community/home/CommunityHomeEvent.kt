/*
 * Defines the actions the community home view can report: a category group clicked by id, a
 * category clicked, or guidelines clicked.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.home

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.modules.community.CommunityViewEvent

sealed class CommunityHomeEvent : CommunityViewEvent {

    class CategoryGroupClicked(val id: Long) : CommunityHomeEvent()

    class CategoryClicked(val category: Category) : CommunityHomeEvent()

    object GuidelinesClicked : CommunityHomeEvent()
}
