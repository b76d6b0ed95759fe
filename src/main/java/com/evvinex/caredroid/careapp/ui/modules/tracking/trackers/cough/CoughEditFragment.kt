/*
 * Defines the cough tracker's edit screen. It offers no default sample reminder. Its preview joins
 * the readable cough type name and the severity text into one TextView, placing each part on its
 * own line.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cough

import android.view.View
import android.widget.TextView

import com.evvinex.caredroid.ktx.isPresent

import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.SampleReminder
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.BaseTrackerEditFragment
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

/**
 * [CoughEditFragment] for cough.
 */
class CoughEditFragment : BaseTrackerEditFragment(), SampleTypes.Cough {

    /**
     * Returning null means no default reminder is offered for cough samples.
     */
    override fun getDefaultSampleReminder(): SampleReminder? = null

    // --- Preview ---

    override fun bindPreviewView(tracker: Tracker,
                                 previewView: View,
                                 measurements: Map<String, Measurement>) {
        val textView = previewView as TextView
        // getValue throws NoSuchElementException if a key is absent, so the map must hold both
        // "type" and "severity".
        val typeMeasurement = measurements.getValue("type")
        val severityMeasurement = measurements.getValue("severity")
        val typeEnum = typeMeasurement.value
        val severityText: String = severityMeasurement.value
        val previewBuilder = StringBuilder()
        if (typeEnum.isPresent()) {
            // The stored enum value is not shown directly: the tracker's info provider maps it to
            // a display name for this trackerType.
            previewBuilder.append(tracker.infoProvider.getTypeNameFromEnum(trackerType, typeEnum))
        }
        if (severityText.isPresent()) {
            // The separator goes in only after a type line, so severity alone gets no leading
            // newline: type and "Mild" give "<type name>\nMild", and severity alone gives "Mild".
            if (previewBuilder.isNotEmpty()) {
                previewBuilder.append("\n")
            }
            previewBuilder.append(severityText)
        }
        textView.text = previewBuilder.toString()
    }

}
