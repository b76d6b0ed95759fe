/*
 * Shows one achievement criterion as a FastAdapter list row, as either a progress-bar row or a
 * checkmark row chosen by criteria.isTypeProgressBar(). getLayoutRes, getType and getViewHolder
 * all branch on that same check, so a row's layout, view type and holder class always agree. Each
 * holder looks up its views once when it is created, then fills them from item.criteria in
 * bindView. unbindView does nothing for either kind of row.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.AchievementCriteria
import com.evvinex.caredroid.careapp.ui.view.ProgressIndicatorView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.setInvisible
import com.evvinex.caredroid.ktx.show

class AchievementsCriteriaViewItem(
    val criteria: AchievementCriteria
) : AbstractItem<AchievementsCriteriaViewItem, AchievementsCriteriaViewItem.ViewHolder>() {

    /**
     * The id is the criteria's hashCode widened to Long, so two criteria with the same hash get
     * the same identifier.
     */
    override fun getIdentifier(): Long = criteria.hashCode().toLong()

    override fun getLayoutRes(): Int =
        if (criteria.isTypeProgressBar()) R.layout.list_item_achievement_criteria_progress_bar else R.layout.list_item_achievement_criteria_checkmark

    /**
     * 1 means progress bar and 0 means checkmark; keeping this in step with getLayoutRes means a
     * recycled view is only reused by a holder built for the same layout.
     */
    override fun getType(): Int = if (criteria.isTypeProgressBar()) 1 else 0

    /*
     * View holder binding
     */

    override fun getViewHolder(v: View): ViewHolder {
        return if (criteria.isTypeProgressBar()) {
            ProgressBarViewHolder(
                v
            )
        } else {
            CheckmarkViewHolder(
                v
            )
        }
    }

    /*
     * View holder
     */

    abstract class ViewHolder(
        view: View
    ) : FastAdapter.ViewHolder<AchievementsCriteriaViewItem>(view) {
        /**
         * Nothing is cleared here; every field a holder sets is written again on the next
         * bindView, except progress when it is null.
         */
        override fun unbindView(item: AchievementsCriteriaViewItem) {
        }
    }

    class ProgressBarViewHolder(
        view: View
    ) : ViewHolder(view) {

        val label: TextView = view.findViewById(R.id.list_item_achievement_criteria_label)
        val progress: ProgressIndicatorView = view.findViewById(R.id.list_item_achievement_criteria_proress)
        val progressLabel: TextView = view.findViewById(R.id.list_item_achievement_criteria_proress_label)

        override fun bindView(item: AchievementsCriteriaViewItem, payloads: MutableList<Any>) {
            val criteria = item.criteria
            label.text = criteria.label
            progressLabel.text = criteria.progressLabel
            // When progress is null the indicator is left as it was; an Int such as 40 is passed
            // on as 40.0f.
            criteria.progress?.also { progress.setProgress(it.toFloat()) }
        }
    }

    class CheckmarkViewHolder(
        view: View
    ) : ViewHolder(view) {

        val label: TextView = view.findViewById(R.id.list_item_achievement_criteria_label)
        val checkmark: ImageView = view.findViewById(R.id.list_item_achievement_criteria_checkmark)
        val icon: ImageView = view.findViewById(R.id.list_item_achievement_criteria_icon)

        /**
         * Context and resources are taken once per holder and used for the icon lookup on every
         * bind.
         */
        val context: Context = itemView.context
        val resources: Resources = context.resources

        override fun bindView(item: AchievementsCriteriaViewItem, payloads: MutableList<Any>) {
            val criteria = item.criteria

            label.text = criteria.label
            // A null completed flag counts as false, so the checkmark is hidden for it.
            checkmark.applyVisibility(criteria.completed == true)

            // the icon name is looked up as a drawable resource of this package
            val iconId = criteria.icon?.let { resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
            // getIdentifier returns 0 when the package has no drawable of that name, and a null
            // icon also becomes 0; in both cases the icon is hidden and no drawable is built.
            if (iconId != 0) {
                icon.show()
                val drawable = context.createVectorTintedDrawable(iconId)
                icon.setImageDrawable(drawable)
            } else {
                icon.setInvisible()
            }
        }
    }
}
