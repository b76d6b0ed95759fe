/*
 * Binds the achievements screen: a toolbar whose navigation closes the module, and a three-column
 * grid of achievement items shown through a FastAdapter. Item clicks become AchievementClicked
 * events pushed with the module callback. Each AchievementsLoaded state is sorted and diffed into
 * the item adapter.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.net.Uri
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.talmetec.amalia.core.ViewState

class AchievementsViewViewDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View
) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    val toolbar: Toolbar = findViewById(R.id.module_achievements_toolbar)
    val recyclerView: RecyclerView = findViewById(R.id.module_achievements_recycler_view)
    val itemAdapter = ItemAdapter<AchievementsViewItem>()
    /**
     * The single itemAdapter is wrapped as IItem, so the click listener must cast items back to
     * AchievementsViewItem.
     */
    val fastAdapter: FastAdapter<IItem<*, *>> = FastAdapter.with<IItem<*, *>, ItemAdapter<*>>(listOf(itemAdapter))
    val gridLayoutManager = GridLayoutManager(context, 3)

    init {
        toolbar.setNavigationOnClickListener { exit() }

        // Item views are kept by id across diff updates rather than rebound from scratch.
        fastAdapter.setHasStableIds(true)
        fastAdapter.withOnClickListener(OnClickListener<IItem<*, *>> { _, _, item, _ ->
            val achievement = (item as AchievementsViewItem).achievement
            pushEvent(AchievementsViewViewEvent.AchievementClicked(moduleCallback, achievement))
            // Returning true marks the click as handled.
            true
        })

        recyclerView.layoutManager = gridLayoutManager
        recyclerView.adapter = fastAdapter

        // Tracked once per delegate construction, not per state render.
        Analytics.builder().indexViewed().type("Achievement").trackEvent()
    }

    /**
     * Closes the module as cancelled for this person; the toolbar passes no result, so resultUri
     * stays null.
     */
    fun exit(resultUri: Uri? = null) {
        moduleCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled()
                .withModuleResultUri(resultUri)
                .forPerson(uri)
                .build())
    }

    override fun renderViewState(state: ViewState) {
        // Any other state is ignored and leaves the grid unchanged.
        if (state is AchievementsViewViewState.AchievementsLoaded) {
            // Achievements with sortOrder 3, 1, 2 are shown in the order 1, 2, 3.
            val items = state.achievements.sortedBy { it.sortOrder }
                    .map { AchievementsViewItem(it) }

            // Only rows the diff callback reports as changed are updated.
            FastAdapterDiffUtil.set<ItemAdapter<AchievementsViewItem>, AchievementsViewItem, AchievementsViewItem>(itemAdapter, items, AchievementsViewDiffCallback())
        }
    }

}
