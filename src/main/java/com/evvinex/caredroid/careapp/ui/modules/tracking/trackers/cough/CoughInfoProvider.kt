/*
 * Describes how cough samples are summarised. Averages are switched off. The measurement config
 * uses "severity" in both its list and its last argument, with null in between. getMeasurementInfo
 * reads severity and type from a sample and returns a list of zero, one or two display entries.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cough

import android.content.Context
import android.content.res.Resources

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType

/**
 * [TrackerInfoProvider] for cough.
 */
class CoughInfoProvider : TrackerInfoProvider, SampleTypes.Cough {

    override fun shouldShowAverage(): Boolean = false

    override fun getMeasurementConfig(tracker: Tracker?, context: Context?): MeasurementConfig {
        // Only "severity" is configured; "type" is left out of this config.
        return MeasurementConfig(listOf("severity"),
                                 null,
                                 "severity")
    }

    override fun getMeasurementInfo(resources: Resources, sample: Sample): List<MeasurementInfo> {
        // The order of the appends below sets the display order: severity first, then type; a
        // missing measurement is skipped rather than shown empty.
        val measurements = arrayListOf<MeasurementInfo>()

        // Severity
        sample.getMeasurement("severity")?.let { severity ->
            measurements += MeasurementInfo(ScaleDataType.format(resources, severity))
        }

        // Type
        sample.getMeasurement("type")?.let { type ->
            measurements += MeasurementInfo(type.value, "")
        }

        return measurements
    }
}
