/*
 * Defines the respiratory rate tracker's edit screen. It offers no default reminder. Its preview
 * shows the rate followed by a space and the unit of the measurement's data type, or empty text
 * when there is no rate.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.respiratoryRate

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

/**
 * [RespiratoryRateEditFragment] for respiratory rate.
 */
class RespiratoryRateEditFragment : BaseTrackerEditFragment(), SampleTypes.RespiratoryRate {

    override fun getDefaultSampleReminder(): SampleReminder? = null

    // --- Preview ---

    override fun bindPreviewView(tracker: Tracker,
                                 previewView: View,
                                 measurements: Map<String, Measurement>) {
        val textView = previewView as TextView
        // getValue throws if "respiratoryRate" is missing from the map, so the caller must always
        // supply it.
        val respiratoryRateMeasurement = measurements.getValue("respiratoryRate")
        val respiratoryRate = respiratoryRateMeasurement.value
        var previewText = ""
        // TextUtils.isEmpty is true for null and "", so the unit is read only when a value exists:
        // "16" becomes "16 " followed by the unit.
        if (!TextUtils.isEmpty(respiratoryRate)) {
            previewText = StringBuilder()
                    .append(respiratoryRate).append(" ")
                    .append(respiratoryRateMeasurement.getDataType<DataType>().unit)
                    .toString()
        }
        // An empty rate still assigns "", which replaces any text the view held before.
        textView.text = previewText
    }
}
