/*
 * Edit screen for INR samples, where the base edit fragment runs the form and this subclass only
 * shows the "INR" measurement as preview text, turns the time picker off and gives no default
 * reminder.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.INR

import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

class INREditFragment : BaseTrackerEditFragment(), SampleTypes.Inr {

    /**
     * The preview view must be a TextView or the cast throws; a missing "INR" entry or null value
     * sets null text.
     */
    override fun bindPreviewView(tracker: Tracker, previewView: View, measurements: Map<String, Measurement>) {
        (previewView as TextView).text = measurements["INR"]?.value
    }

    override fun disableTimePicker() = true

    override fun getDefaultSampleReminder(): SampleReminder? {
        return null
    }
}
