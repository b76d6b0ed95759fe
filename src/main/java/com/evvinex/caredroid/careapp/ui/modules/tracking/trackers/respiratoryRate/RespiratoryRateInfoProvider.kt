/*
 * Summarises a respiratory rate sample as at most one display entry. The entry is added only when
 * the sample holds a "respiratoryRate" measurement, so an empty list means there is no reading.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.respiratoryRate

import android.content.res.Resources

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

/**
 * [TrackerInfoProvider] for respiratory rate.
 */
class RespiratoryRateInfoProvider : TrackerInfoProvider, SampleTypes.RespiratoryRate {

    override fun getMeasurementInfo(resources: Resources, sample: Sample): List<MeasurementInfo> {
        val measurements = arrayListOf<MeasurementInfo>()
        // Rate
        if (sample.getMeasurement("respiratoryRate") != null) {
            // The sample and key are passed as they are rather than a preformatted value, unlike
            // the cough provider.
            measurements += MeasurementInfo(
                    sample,
                    "respiratoryRate")
        }

        return measurements
    }
}
