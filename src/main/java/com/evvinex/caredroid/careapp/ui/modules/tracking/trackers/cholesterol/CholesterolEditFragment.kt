/*
 * Cholesterol edit screen whose preview joins every present cholesterol sub-measurement into
 * multi-line text; the time picker is off and no default reminder is offered.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cholesterol

import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

class CholesterolEditFragment : BaseTrackerEditFragment(), SampleTypes.Cholestrol {

    override fun bindPreviewView(tracker: Tracker, previewView: View, measurements: Map<String, Measurement>) {
        var previewString = ""
        (previewView as TextView).let {
            // Lines follow the CHOLESTROL_TYPES order and skip types that are absent or have a
            // null value; value 5, unit u and type total give "5 u (total) + " plus a newline.
            SampleTypes.Cholestrol.CHOLESTROL_TYPES.forEach { type ->
                measurements.get(type)?.let { measurement ->
                    measurement.value?.let { value ->
                        previewString += "$value ${measurement.unit} ($type) + \n"
                    }
                }
            }
        }

        // With no matching measurements the preview is set to an empty string.
        previewView.text = previewString
    }

    override fun disableTimePicker() = true

    override fun getDefaultSampleReminder(): SampleReminder? {
        return null
    }
}
