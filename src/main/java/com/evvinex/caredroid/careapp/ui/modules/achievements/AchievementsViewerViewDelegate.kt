/*
 * Binds an achievement view state to the screen: name, description, image, an optional
 * call-to-action button and a list of criteria rows. Clicks go through ActionClickListener. Code 0
 * from the toolbar navigation closes the module via exit, and code 1 from the button pushes a
 * CtaClicked event built from the stored achievement.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.DiffCallbackImpl
import com.talmetec.amalia.core.ViewState

class AchievementsViewerViewDelegate(
        lifecycleOwner: LifecycleOwner,
        rootView: View
) : BaseCaredroidViewDelegate(lifecycleOwner, rootView) {

    val toolbar = findViewById<Toolbar>(R.id.module_achievements_viewer_toolbar)
    val name = findViewById<TextView>(R.id.module_achievements_viewer_name)
    val image = findViewById<ImageView>(R.id.module_achievements_viewer_image)
    val description = findViewById<TextView>(R.id.module_achievements_viewer_description)
    val criteriaList = findViewById<RecyclerView>(R.id.module_achievements_viewer_criteria_list)
    val cta = findViewById<PillButton>(R.id.module_achievements_viewer_cta)

    /**
     * Set only when an AchievementLoaded state is rendered. ActionClickListener reads it to build
     * the CtaClicked event.
     */
    lateinit var achievement: Achievement

    val itemAdapter = ItemAdapter<AchievementsCriteriaViewItem>()
    /**
     * FastAdapter wraps the single ItemAdapter that holds the criteria rows.
     */
    val fastAdapter: FastAdapter<IItem<*, *>> = FastAdapter.with(mutableListOf(itemAdapter))
    val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

    override fun renderViewState(state: ViewState) {
        when (state) {
            is AchievementsViewerViewState.AchievementLoaded -> {
                achievement = state.achievement

                name.text = achievement.name
                description.text = achievement.description

                // The button is visible only when the achievement has an action button, and then
                // it shows that button's label.
                cta.applyVisibility(achievement.actionButton != null) {
                    cta.text = achievement.actionButton!!.label
                }

                achievement.actionButton?.apply {
                    cta.text = label
                    cta.show()
                } ?: run {
                    cta.hide()
                }

                CareDroidPicasso.with(context)
                        .load(achievement.imageUri)
                        .into(image)

                // Diffs the new criteria rows against the current ones. A null supportedCriteria
                // gives an empty list, which clears rows left from an earlier state.
                FastAdapterDiffUtil.set<ItemAdapter<AchievementsCriteriaViewItem>, AchievementsCriteriaViewItem, AchievementsCriteriaViewItem>(itemAdapter, (achievement.supportedCriteria
                        ?.map {
                            AchievementsCriteriaViewItem(it)
                        }) ?: emptyList(), DiffCallbackImpl<AchievementsCriteriaViewItem>())
            }
        }
    }

    fun exit(moduleResultUri: Uri? = null) {
        // Asks the module host to close as cancelled for this person, passing the optional result
        // URI, which is null by default.
        moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled()
                        .withModuleResultUri(moduleResultUri)
                        .forPerson(uri).build())
    }

    /**
     * Runs after the view property initializers above, so the views and adapters it wires already
     * exist.
     */
    init {
        this.toolbar.setNavigationOnClickListener(ActionClickListener(0, this))
        this.fastAdapter.setHasStableIds(true)
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent.
        this.criteriaList.isNestedScrollingEnabled = false
        this.criteriaList.layoutManager = linearLayoutManager
        this.criteriaList.adapter = fastAdapter
        this.cta.setOnClickListener(ActionClickListener(1, this))
    }
}
