/*
 * One reminder row, tying a GlobalReminder to its checkbox, label, icon, time text and settings
 * button. refreshView copies the reminder into the widgets when the row is built and whenever the
 * delegate asks. updateDataFromView copies the checkbox back into reminderChecked on each check
 * change and before an edit event. Clicks on the time or the settings button push EditClicked to
 * the delegate, and a click on the icon toggles the checkbox. Each of these clicks is refused with
 * a toast while the reminder is not enabled. The delegate sets the time width through
 * applyIdealTimeBucketWidth.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.toast
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.talmetec.amalia.ui.ViewItem

class GlobalReminderViewItem(val viewDelegate: GlobalReminderViewDelegate, view: View, var globalReminder: GlobalReminder) :
    ViewItem(view), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Public because the delegate measures and resizes this view to line up all rows.
     */
    val reminderTime : TextView
    private val reminderCheckbox : CheckBox
    private val reminderLabel : TextView
    private val reminderIcon : ImageView
    private val reminderSettingsBtn : ImageButton


    init {
        reminderTime = view.findViewById(R.id.item_global_reminder_bucket_time)
        reminderCheckbox = view.findViewById(R.id.item_global_reminder_checkbox)
        reminderLabel = view.findViewById(R.id.item_global_reminder_bucket_label)
        reminderIcon = view.findViewById(R.id.item_global_reminder_bucket_icon)
        reminderSettingsBtn = view.findViewById(R.id.item_global_reminder_bucket_settings)
        // Binding runs before the checked-change listener is attached, so the first isChecked
        // assignment does not call back into updateDataFromView.
        refreshView()

        reminderSettingsBtn.setOnClickListener(this)
        reminderTime.setOnClickListener(this)
        reminderIcon.setOnClickListener(this)
        reminderCheckbox.setOnCheckedChangeListener(this)
    }

    // If the global reminder can't be edited, show a feedback msg
    private fun ensureEditAllowed() : Boolean {
        // Returns enabled unchanged; the toast is only a side effect shown when editing is
        // refused.
        if (!globalReminder.enabled) {
            rootView.context.toast(textRes = R.string.module_medication_global_reminder_status_edit_not_allowed)
        }
        return globalReminder.enabled
    }

    fun applyIdealTimeBucketWidth(width : Int) {
        reminderTime.width = width
        // The icon is shown together with the width being applied.
        reminderIcon.show()
    }


    override fun onCheckedChanged(cbtn: CompoundButton?, isChecked: Boolean) {
        // Every change writes straight back to the reminder, whether it comes from a touch, from
        // the icon toggle or from a later refreshView. The data follows the box with no separate
        // save step.
        if (cbtn == reminderCheckbox) {
            updateDataFromView()
        }
    }

    override fun onClick(viewClicked: View) {
        when(viewClicked) {
            reminderTime, reminderSettingsBtn -> {
                if(!ensureEditAllowed()) { return }
                // The reminder is brought up to date before the delegate passes it to the time
                // picker.
                updateDataFromView()
                viewDelegate.pushEvent(GlobalReminderViewEvent.EditClicked(this))
            }

            reminderIcon -> {
                if(ensureEditAllowed()) {
                    // toggle fires onCheckedChanged, so the new state reaches the reminder through
                    // the usual path.
                    reminderCheckbox.toggle()
                }
            }
        }
    }

    fun refreshView() {
        reminderCheckbox.isChecked = globalReminder.reminderChecked
        reminderTime.text = globalReminder.userVisibleTimeStr // Display userVisibleTime
        // Only the four known labels are supported; any other label throws IllegalStateException
        // while binding. "bedtime" uses the night label string.
        val labelStringRes = when (globalReminder.label) {
            "morning" -> R.string.item_global_reminder_bucket_morning_label
            "afternoon" -> R.string.item_global_reminder_bucket_afternoon_label
            "evening" -> R.string.item_global_reminder_bucket_evening_label
            "bedtime" -> R.string.item_global_reminder_bucket_night_label
            else -> throw IllegalStateException("Unsupported reminder label: ${globalReminder.label}")
        }
        reminderLabel.text = getString(labelStringRes)

        val reminderIconRes = when (globalReminder.label) {
            "morning" -> R.drawable.reminder_bucket_morning
            "afternoon" -> R.drawable.reminder_bucket_afternoon
            "evening" -> R.drawable.reminder_bucket_evening
            "bedtime" -> R.drawable.reminder_bucket_bedtime
            else -> throw IllegalStateException("Unsupported reminder label: ${globalReminder.label}")
        }

        reminderIcon.setImageResource(reminderIconRes)
        // A disabled checkbox ignores touches, and the icon path checks enabled separately, so a
        // locked reminder cannot be toggled either way.
        reminderCheckbox.isEnabled = globalReminder.enabled // Update checkbox button status

        // Color everything in "greyish" when global reminder is locked
        if (globalReminder.enabled) {
            reminderIcon.setColorFilter(getColor(R.color.mango_500))
            reminderTime.setTextColor(getColor(R.color.colorPrimary))
        }
        else {
            reminderTime.setTextColor(getColor(R.color.grey_500))
            reminderIcon.setColorFilter(getColor(R.color.grey_500))
        }
    }

    override fun updateDataFromView() {
        // Only the checked flag is read back; the time is changed only through the picker and
        // handleSaveReminder.
        globalReminder.reminderChecked = reminderCheckbox.isChecked
    }
}
