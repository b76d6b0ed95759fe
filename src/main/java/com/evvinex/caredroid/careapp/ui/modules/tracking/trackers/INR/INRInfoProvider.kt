/*
 * Reports a sample's INR reading for display and limits charts to periods of three months or
 * longer, defaulting to three months, with timestamps turned off.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.INR

import android.content.res.Resources

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

class INRInfoProvider : TrackerInfoProvider, SampleTypes.Inr {

    override fun getMeasurementInfo(resources: Resources, sample: Sample): MutableList<MeasurementInfo> {
        val entries = mutableListOf<MeasurementInfo>()

        // A sample without an "INR" measurement yields an empty list, so nothing is listed for it.
        if (sample.getMeasurement("INR") != null) {
            entries.add(MeasurementInfo(sample, "INR"))
        }

        return entries
    }

    override fun getSupportedTimePeriods() = mutableSetOf(TimePeriod.THREE_MONTHS, TimePeriod.SIX_MONTHS, TimePeriod.ONE_YEAR, TimePeriod.ALL)

    override fun getDefaultTimePeriod() = TimePeriod.THREE_MONTHS

    override fun disableTimestamp(): Boolean {
        return true
    }
}
