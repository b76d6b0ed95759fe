/*
 * A view delegate tied to a lifecycle owner and a root view, whose renderViewState matches the
 * favorite-change success and failure states from CommunityFavoriteState.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.view.View

import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.modules.community.favorite.CommunityFavoriteState
import com.talmetec.amalia.core.ViewState

class CommunityTopicsViewDelegate(owner: LifecycleOwner, view: View) : BaseCaredroidViewDelegate(owner, view) {

    /**
     * The when is a statement, so any state other than the two favorite results passes through
     * without error.
     */
    override fun renderViewState(state: ViewState) {
        when (state) {
            is CommunityFavoriteState.FavoriteChangeSuccess -> {

            }
            is CommunityFavoriteState.FavoriteChangeFailed -> {

            }
        }
    }
}
