/*
 * Shows one achievement as a FastAdapter list row. The item wraps an Achievement, and its
 * ViewHolder looks up the row's views and two colors once, when it is created. bindView then
 * copies the name, progress, completion date and image into those views. A completed achievement
 * hides the progress indicator, shows its date and greys the progress label; an unfinished one
 * hides the date and shows progress in the normal text color.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Achievement
import com.evvinex.caredroid.careapp.ui.view.ProgressIndicatorView
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class AchievementsViewItem(

    val achievement: Achievement

) : AbstractItem<AchievementsViewItem, AchievementsViewItem.ViewHolder>() {

    /**
     * The identifier is the hash of the achievement id widened to Long, so equal ids always give
     * equal identifiers.
     */
    override fun getIdentifier() = achievement.id.hashCode().toLong()

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun getLayoutRes() = R.layout.list_item_achievement
    /**
     * The root view id serves as this item's view-type key within the adapter.
     */
    override fun getType() = R.id.list_item_achievement_root

    class ViewHolder(
        view: View
    ) : FastAdapter.ViewHolder<AchievementsViewItem>(view) {

        /**
         * These lookups run once per holder, and the views are reused for every later bind.
         */
        val image: ImageView = view.findViewById(R.id.list_item_achievement_image)
        val name: TextView = view.findViewById(R.id.list_item_achievement_name)
        val progress: ProgressIndicatorView = view.findViewById(R.id.list_item_achievement_progress)
        val progressLabel: TextView = view.findViewById(R.id.list_item_achievement_progress_label)
        val completedDate: TextView = view.findViewById(R.id.list_item_achievement_completed_date)


        // RES //

        @ColorInt
        val colorGrey200: Int = ContextCompat.getColor(view.context, R.color.cz_grey_200)
        /**
         * Both colors are resolved once per holder from the view's context rather than on each
         * bind.
         */
        @ColorInt
        val colorText: Int = ContextCompat.getColor(view.context, R.color.cz_text)


        // UI //

        override fun bindView(item: AchievementsViewItem, payloads: List<Any>) {
            val achievement = item.achievement

            name.text = achievement.name

            // The progress indicator and the date are toggled on the same flag with opposite
            // values, so only one of them is visible at a time.
            progress.applyVisibility(!achievement.isCompleted)
            progress.setProgress(achievement.progress)
            progressLabel.setTextColor(if (!achievement.isCompleted) colorText else colorGrey200)
            progressLabel.text = achievement.progressLabel

            completedDate.applyVisibility(achievement.isCompleted)
            // The timestamp is turned into a local date by DateUtils and formatted as MM_DD_YYYY;
            // the text is set only when a completion timestamp exists.
            achievement.completedAt?.let { date ->
                completedDate.text = DateUtils.getDateTimeFromTimestamp(date).toLocalDate().toString(DateUtils.MM_DD_YYYY)
            }

            // The image is loaded straight into the ImageView, with no completion callback.
            CareDroidPicasso.with(itemView.context)
                .load(achievement.imageUri)
                .into(image, null)
        }

        override fun unbindView(item: AchievementsViewItem) {
        }

    }

}
