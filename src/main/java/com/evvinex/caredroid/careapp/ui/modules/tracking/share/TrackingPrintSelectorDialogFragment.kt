/*
 * Dialog that asks the user for a time range of tracking data to print and reports the choice to
 * its parent fragment. The parent must implement Callback. It supplies the tracker type used in
 * the dialog title, and it receives either a cancel notice or an end date, optional period and
 * label. The layout is inflated and bound in onCreateDialog, so radioGroup exists only after the
 * dialog has been created.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.share

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.app.AlertDialog

import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseDialogFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry

import org.joda.time.LocalDate
import org.joda.time.Period

class TrackingPrintSelectorDialogFragment : BaseDialogFragment() {

    @BindView(R.id.module_tracking_print_selector_dialog_radio_group) lateinit var radioGroup: RadioGroup

    // The hosting parent fragment receives the selection callbacks.
    private val listener: Callback by lazy { parentFragment as Callback }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activityContext = requireContext()

        val inflater = CareDroidTheme.from(activityContext)
        val layout = inflater.inflate(R.layout.fragment_module_tracking_print_selector_dialog, null)
        mUnbinder = ButterKnife.bind(this, layout)

        // Reading listener performs the lazy cast of parentFragment, so a parent that is missing
        // or not a Callback fails here. The !! throws if the registry has no tracker for that
        // type.
        val tracker = TrackingRegistry.getInstance().getTracker(listener.trackerType)!!
        val trackerTitle = getString(tracker.nameResId)

        val builder = AlertDialog.Builder(context!!)
                .setView(layout)
                .setTitle(getString(R.string.module_tracking_print_selector_dialog_title, trackerTitle))
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok) { _, _ -> onOkayClicked() }
                .setNegativeButton(android.R.string.cancel) { _, _ -> onCancelClicked() }

        return builder.create()
    }

    /**
     * Back press or an outside touch arrives here instead of through the negative button, and is
     * sent to the same listener call.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelClicked()
    }

    internal fun onCancelClicked() {
        listener.onCancelClicked()
    }

    internal fun onOkayClicked() {
        val end = LocalDate.now().plusDays(1)
        // A null period stands for the "all" option. Any id not listed here falls back to 30 days.
        val period = when (radioGroup.checkedRadioButtonId) {
            R.id.module_tracking_print_selector_dialog_1_year    -> Period.years(1)
            R.id.module_tracking_print_selector_dialog_60_days   -> Period.months(2)
            R.id.module_tracking_print_selector_dialog_30_days   -> Period.months(1)
            R.id.module_tracking_print_selector_dialog_all       -> null
            else                                                 -> Period.days(30)
        }

        // The label passed back is the checked button's displayed text, so it follows the current
        // locale's strings.
        val radioButton = radioGroup.findViewById(radioGroup.checkedRadioButtonId) as RadioButton
        listener.onTimeRangeSelected(end, period, radioButton.text.toString())
    }

    interface Callback {

        val trackerType: String

        fun onCancelClicked()

        fun onTimeRangeSelected(end: LocalDate, period: Period?, label: String)
    }

    companion object {

        val TAG = TrackingPrintSelectorDialogFragment::class.java.canonicalName
    }
}
