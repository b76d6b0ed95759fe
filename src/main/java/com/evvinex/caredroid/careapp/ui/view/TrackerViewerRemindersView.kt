/*
 * A reminders section for a tracker viewer that shows either an add-reminder prompt or a text
 * summary of the reminders. The init block inflates the layout into this view and binds three
 * children. setOnEditClickListener routes both the edit icon and the add prompt to one listener,
 * and setReminders swaps their visibility and fills the summary.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder

public class TrackerViewerRemindersView : ConstraintLayout {
    val addReminders: TextView
    val editButton: ImageView
    val details: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Runs after the super call of whichever constructor is used, so every constructor assigns the
     * three vals.
     */
    init {
        context.inflate(R.layout.view_tracker_viewer_reminders, this, true, false)

        addReminders = findViewById(R.id.view_tracker_viewer_reminders_add_reminder)
        editButton = findViewById(R.id.view_tracker_viewer_reminders_edit_button)
        details = findViewById(R.id.view_tracker_viewer_reminders_details)
    }

    fun setOnEditClickListener(listener: View.OnClickListener?) {
        editButton.setOnClickListener(listener)
        addReminders.setOnClickListener(listener)
    }

    fun setReminders(reminders: List<SampleReminder>) {
        // The prompt and the details use the same isPresent check with opposite sense, so only one
        // of them is visible.
        addReminders.applyVisibility(!isPresent(reminders), null)
        details.applyVisibility(isPresent(reminders), null)

        // ExpandedReminder is built only to reach its consolidated formatted reminders; the
        // provider ignores the item and always returns this list.
        val formattedRemindersMap = ExpandedReminder<Sample>(
                context, null, null,
                object : ExpandedReminder.ReminderProvider<Sample> {
                    override fun getReminders(item: Sample?): List<SampleReminder> {
                        return reminders
                    }
                })
                .mConsolidatedFormattedReminders

        // Only the map keys are shown, one per line, in the map's iteration order; an empty map
        // gives an empty string.
        val formattedReminders = formattedRemindersMap.keys.joinToString(separator = "\n")
        details.text = formattedReminders
    }
}
