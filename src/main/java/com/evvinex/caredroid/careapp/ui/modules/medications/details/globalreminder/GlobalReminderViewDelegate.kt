/*
 * Shows the global medication reminders as a header (status message, title, custom add button)
 * above a list of reminder rows, and handles the events those rows raise. A DataLoaded state sets
 * the status text and rebuilds the rows. It then waits for the last row's time view to be laid
 * out, and gives every row the same time width. An edit click opens one time-picker dialog, found
 * again by tag or newly created. The dialog receives the row's reminder, the other rows' server
 * times and this delegate. ReminderTimeSaved copies the chosen local time onto the row with the
 * same label, checks that row and sets the widths again.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.px
import com.evvinex.caredroid.ktx.showAllowingStateLoss
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.utils.activity
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.ui.modules.reminders.MedicationStatus
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState
import com.talmetec.amalia.ui.ListViewDelegate

class GlobalReminderViewDelegate(lifecycleOwner: LifecycleOwner, rootView : View) :
    ListViewDelegate(lifecycleOwner, rootView, R.id.module_medication_global_reminder_list) {

    private val status : TextView
    val title : TextView
    val customTimeAdd : TextView
    private lateinit var globalReminderRoot : ViewGroup

    init {
        // Root layout containing header (status, title etc.) + list of bucket reminders
        globalReminderRoot = context.inflate(R.layout.fragment_module_medication_global_reminder, rootView as ViewGroup, true, false) as ViewGroup
        status = globalReminderRoot.findViewById(R.id.module_medication_global_reminder_status)
        title = globalReminderRoot.findViewById(R.id.module_medication_global_reminder_title)
        customTimeAdd = globalReminderRoot.findViewById(R.id.module_medication_global_reminder_custom_add_btn)
        // Hands view events to onViewEventSent, so EditClicked pushed by a row reaches
        // handleEditReminder.
        propagateEventsTo(::onViewEventSent)
    }

    private fun getReminderItems() : List<GlobalReminderViewItem> {
        // The cast holds because createViewItem builds only GlobalReminderViewItem instances.
        return viewItems as List<GlobalReminderViewItem>
    }

    /**
     * Copies every reminder item's widget state into its reminder.
     */
    fun updateDataFromView() = getReminderItems().forEach { it.updateDataFromView() }

    private fun handleEditReminder(item: GlobalReminderViewItem) {
        val activity = rootView.activity()
        val fragmentManager = activity.supportFragmentManager
        // Reusing a picker already registered under TIME_PICKER_FRAGMENT keeps one dialog instance
        // per manager instead of stacking a new one on each click.
        val dialog = (fragmentManager.findFragmentByTag(TIME_PICKER_FRAGMENT) as GlobalReminderTimePickerDialogFragment?)
            ?: GlobalReminderTimePickerDialogFragment()

        val fragment = dialog
        val globalReminder = item.globalReminder
        // Rows are compared by equality with the clicked one, so with four buckets, editing one
        // passes the three other server times.
        val otherReminderTimes = getReminderItems().filter{ it != item }.map { it.globalReminder.serverTime }

        fragment.applyData(globalReminder, ArrayList(otherReminderTimes), this)

        fragment.showAllowingStateLoss(fragmentManager, TIME_PICKER_FRAGMENT)
    }

    private fun handleSaveReminder(reminder: GlobalReminder) {
        // Find corresponding viewItem
        val correspondingViewItem =
            getReminderItems().first { it.globalReminder.label == reminder.label }
        // The row's reminder object is changed in place. Saving a time also switches that reminder
        // on.
        correspondingViewItem.globalReminder.localTime = reminder.localTime
        correspondingViewItem.globalReminder.reminderChecked = true

        correspondingViewItem.refreshView()

        // The new time text can be wider or narrower, so all rows are measured again.
        resetTimeBucketWidth()
    }

    private fun onViewEventSent(viewEvent: ViewEvent) {
        // The when has no else, so any other event is ignored.
        when (viewEvent) {
            is GlobalReminderViewEvent.EditClicked -> handleEditReminder(viewEvent.viewItem)
            is GlobalReminderViewEvent.ReminderTimeSaved -> handleSaveReminder(viewEvent.data)
        }
    }

    private fun refreshStatusMessage(globalReminders : GlobalReminders) {
        // 0 stands for no message, because 0 is never a valid string resource id.
        val messageStrId = when (globalReminders.status) {
            MedicationStatus.DIRTY, MedicationStatus.NOT_SYNCED -> R.string.module_medication_global_reminder_status_sync_required
            MedicationStatus.NETWORK_EDIT_NOT_ALLOWED -> R.string.module_medication_global_reminder_status_edit_not_allowed
            MedicationStatus.GLOBAL_REMINDER_NOT_SYNCED -> R.string.module_medication_global_reminder_status_global_reminders_sync_required
            else -> 0 // Other statuses, don't show anything
        }

        if ( messageStrId != 0 ) {
            status.setText(messageStrId)
        }
        // The status view is hidden for every status that has no message, so it never shows stale
        // text.
        status.applyVisibility(messageStrId != 0)
    }

    private fun refreshView(globalReminders : GlobalReminders) {
        refreshStatusMessage(globalReminders)
        refreshViewItems(globalReminders.globalReminders)

        // Wait until the last time view is measured before resizing the time buckets
        val lastViewItem = getReminderItems().last()
        with (lastViewItem.reminderTime) {
            // Global layout fires many times. Measuring before the view has a real size would
            // return zero widths and skip the resize.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (measuredHeight > 0 && measuredWidth > 0) {
                        // The listener removes itself on the first layout with a non-zero size, so
                        // the resize runs once per refresh.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        resetTimeBucketWidth()
                    }
                }
            })
        }
    }

    /*
        Computes max width of reminder time views and applies it to all reminder time views
    */
    internal fun resetTimeBucketWidth() {
        // UNSPECIFIED lets each time view report the width its text needs, with no limit from the
        // parent.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val itemsMaxWidth =
            getReminderItems().map {
                // Measure the width the content needs, independent of any width applied earlier
                // (an applied width pins the view's min and max width, so these are cleared first)
                it.reminderTime.minWidth = 0
                it.reminderTime.maxWidth = Int.MAX_VALUE
                it.reminderTime.measure(unspecified, unspecified)
                it.reminderTime.measuredWidth
            }.maxBy { it } ?: 0
        // 0 means nothing could be measured, so the widths applied earlier stay as they are.
        if (itemsMaxWidth > 0) {
            getReminderItems().forEach {
                // Pick the width that fits content of all items and add some margin between the time bucket and the image
                val idealWidth = itemsMaxWidth+16.px
                it.applyIdealTimeBucketWidth(idealWidth)
            }
        }
    }


    /////////////////////////////////
    ///////// ViewDelegate //////////
    /////////////////////////////////
    override fun renderViewState(viewState: ViewState) {
        // Only DataLoaded is rendered; other states change nothing here.
        when (viewState) {
            is GlobalReminderState.DataLoaded -> refreshView(viewState.data)
        }
    }

    override fun createViewItem(viewItemData: Any): GlobalReminderViewItem {
        // The row is inflated with no parent, so the list that hosts it decides its layout.
        val reminderView = context.inflate(R.layout.item_global_reminder, null, false, false) as LinearLayout
        return GlobalReminderViewItem(this, reminderView, viewItemData as GlobalReminder)
    }

    companion object {
        /**
         * One tag is used both to look up and to show the picker, which is what lets
         * handleEditReminder reuse it.
         */
        const val TIME_PICKER_FRAGMENT = "time_picker"
    }
}
