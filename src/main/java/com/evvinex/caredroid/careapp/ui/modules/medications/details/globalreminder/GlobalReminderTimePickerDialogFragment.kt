/*
 * Shows a dialog for picking a new time for one global reminder bucket, and reports the saved
 * reminder through a view delegate. The caller must call applyData before the dialog is shown; it
 * sets the reminder, the restricted times and the delegate, and caches the hour and minute. After
 * recreation, onAttach gets the delegate again from the parent fragment, and onCreate restores the
 * reminder and the restricted times from the bundle. Picker changes go only into hourSet and
 * minuteSet. Save checks that time against restrictedTimes, writes it into the reminder, pushes
 * ReminderTimeSaved and dismisses.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.details.globalreminder

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.toast

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.reminders.GlobalReminder
import com.evvinex.caredroid.careapp.utils.DateUtils
import com.evvinex.caredroid.pods.dialog.PatchedDialogFragment
import com.talmetec.amalia.ui.BaseViewDelegate

import org.joda.time.LocalTime

/**
 * Fragment dealing with global reminder time picking.
 *
 * Parent fragment MUST implement [GlobalReminderTimePickerDelegateProvider]
 */
class GlobalReminderTimePickerDialogFragment : PatchedDialogFragment(), TimePicker.OnTimeChangedListener {

  /**
   * The 8:00 default holds only until cacheTime copies the reminder's time.
   */
  private var hourSet = 8
  private var minuteSet = 0

  private lateinit var globalReminder: GlobalReminder
  private lateinit var restrictedTimes: ArrayList<String>

  private lateinit var viewDelegate: BaseViewDelegate

  /**
   * Starts from the current clock and replaces only the hour and minute, so seconds and
   * milliseconds come from the moment of the call.
   */
  private val localTime: LocalTime
    get() = LocalTime().withHourOfDay(hourSet).withMinuteOfHour(minuteSet)

  private fun cacheTime() {
    hourSet = globalReminder.localTime.hourOfDay
    minuteSet = globalReminder.localTime.minuteOfHour
  }

  /**
   * This is an exact string match: the picked time is formatted with DateUtils.HH_mm and must
   * equal an entry exactly to count as taken.
   */
  private fun isRestrictedTime(): Boolean {
    val currentSetTime = localTime.toString(DateUtils.HH_mm)
    return restrictedTimes.contains(currentSetTime)
  }

  internal fun onCancelClicked() {
    dismiss()
  }

  /**
   * A taken time keeps the dialog open with a toast and leaves the reminder unchanged. A free time
   * is written into the reminder object before the event carries it out.
   */
  internal fun onSaveClicked() {
    if (isRestrictedTime()) {
      requireContext().toast(null, R.string.module_medication_global_reminder_duplicate_time_bucket)
    } else {
      updateGlobalReminder()
      viewDelegate.pushEvent(GlobalReminderViewEvent.ReminderTimeSaved(globalReminder))
      dismiss()
    }
  }

  private fun updateGlobalReminder() {
    globalReminder.localTime = localTime
  }

  /**
   * A null parent gives null, but a parent that does not implement the provider interface makes
   * the cast throw.
   */
  private fun viewDelegateFromProvider(): BaseViewDelegate? = (parentFragment as GlobalReminderTimePickerDelegateProvider?)?.viewDelegateProvider()

  fun applyData(currentReminder: GlobalReminder, restrictedTimes: ArrayList<String>, viewDelegate: GlobalReminderViewDelegate) {
    this.globalReminder = currentReminder
    this.restrictedTimes = restrictedTimes
    this.viewDelegate = viewDelegate

    // Cache time at first opening
    cacheTime()
  }

  /**
   * When the parent provides a delegate, it replaces the one set by applyData.
   */
  override fun onAttach(context: Context) {
    super.onAttach(context)
    viewDelegateFromProvider()?.let {
      viewDelegate = it
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // This applies only on recreation. Without a delegate, the lateinit viewDelegate would throw
    // when Save pushes its event.
    if (savedInstanceState != null && viewDelegateFromProvider() == null) {
      // The parent fragment no longer provides a view delegate, we cannot work anymore, dismiss.
      dismissAllowingStateLoss()
      return
    }
    savedInstanceState?.getParcelable<GlobalReminder>(KEY_GLOBAL_REMINDER)?.let {
      globalReminder = it
      cacheTime()
    }
    savedInstanceState?.getStringArrayList(KEY_RESTRICTED_TIMES)?.let {
      restrictedTimes = it
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val rootView: View = requireContext().inflate(R.layout.global_reminder_time_picker_layout)

    // Setting up the TimePicker component
    rootView.findViewById<TimePicker>(R.id.time_picker_layout).apply {
      currentHour = hourSet
      currentMinute = minuteSet
      setIs24HourView(DateFormat.is24HourFormat(context))
      setOnTimeChangedListener(this@GlobalReminderTimePickerDialogFragment)
    }

    // Setups the ui
    val headlineTextView = rootView.findViewById<TextView>(R.id.global_reminder_time_picker_headline)
    val medicationTextView = rootView.findViewById<TextView>(R.id.global_reminder_time_picker_medications)
    val labelTextView = rootView.findViewById<TextView>(R.id.global_reminder_time_picker_medications_title)

    // The labels are fixed strings, and any other label throws, so dialog creation fails.
    val bucketLabel: String = when (globalReminder.label) {
      "morning" -> getString(R.string.item_global_reminder_bucket_morning_label)
      "afternoon" -> getString(R.string.item_global_reminder_bucket_afternoon_label)
      "evening" -> getString(R.string.item_global_reminder_bucket_evening_label)
      "bedtime" -> getString(R.string.item_global_reminder_bucket_night_label)
      else -> throw IllegalStateException("Unsupported reminder label: ${globalReminder.label}")
    }

    headlineTextView.text = getString(R.string.time_picker_global_reminder_title, bucketLabel)
    medicationTextView.text = if (globalReminder.associatedMedicationNames.isEmpty()) {
      labelTextView.hide()
      getString(R.string.time_picker_global_reminder_meds_affected_none)
    } else {
      labelTextView.show()
      globalReminder.associatedMedicationNames.joinToString(separator = "\n")
    }

    // Builds ui and returns
    val dialog = AlertDialog.Builder(requireContext()).apply {
      setView(rootView)
      setCancelable(true)
      // The null listeners are replaced in the show listener below. This keeps the default
      // auto-dismiss from closing the dialog when a taken time is rejected.
      setPositiveButton(R.string.save_label, null)
      setNegativeButton(R.string.cancel_label, null)
    }.create()

    dialog.setOnShowListener({
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onSaveClicked() }
      dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener { onCancelClicked() }
    })

    return dialog
  }

  /**
   * Writing the pick into the reminder first means that, after recreation, cacheTime restores the
   * user's unsaved time rather than the reminder's original one.
   */
  override fun onSaveInstanceState(outState: Bundle) {
    // Save changes before state change
    updateGlobalReminder()

    outState.putParcelable(KEY_GLOBAL_REMINDER, globalReminder)
    outState.putStringArrayList(KEY_RESTRICTED_TIMES, restrictedTimes)
  }

  /**
   * The picked values stay here until Save or state saving copies them into the reminder.
   */
  override fun onTimeChanged(view: TimePicker, hour: Int, minute: Int) {
    hourSet = hour
    minuteSet = minute
  }

  companion object {
    const val KEY_GLOBAL_REMINDER = "key_global_reminder"
    const val KEY_RESTRICTED_TIMES = "key_restricted_times"
  }

}
