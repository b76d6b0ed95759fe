/*
 * Builds cholesterol display rows and chart settings by walking the fixed CHOLESTROL_TYPES list
 * for labels, sub-series and axis formatting. Averages are hidden, periods start at three months
 * and timestamps are off.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.cholesterol

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils

import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.tracking.MeasurementConfig
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TimePeriod
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.TrackerInfoProvider
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes

class CholesterolInfoProvider : TrackerInfoProvider, SampleTypes.Cholestrol {

    override fun getMeasurementInfo(resources: Resources, sample: Sample): MutableList<MeasurementInfo> {
        val entries = mutableListOf<MeasurementInfo>()

        SampleTypes.Cholestrol.CHOLESTROL_TYPES.forEach {
            sample.getMeasurement(it)?.let {
                // The measurement's data type must be a DataType or the cast throws; it formats
                // the raw value, and the label pairs the unit with the sub-type name.
                val valueAsString = (it.getDataType() as DataType).getFormattedValue(it.value)
                val typeAsString = "${it.unit} (${it.type})"
                entries.add(MeasurementInfo(valueAsString, typeAsString))
            }
        }

        return entries
    }

    override fun getSupportedTimePeriods() = mutableSetOf(TimePeriod.THREE_MONTHS, TimePeriod.SIX_MONTHS, TimePeriod.ONE_YEAR, TimePeriod.ALL)

    override fun getDefaultTimePeriod() = TimePeriod.THREE_MONTHS

    override fun disableTimestamp(): Boolean {
        return true
    }

    override fun shouldShowAverage(): Boolean = false

    /**
     * The argument is ignored: all cholesterol sub-types are always returned as the chart series.
     */
    override fun getSubMeasurementTypesOrDefault(defaultType: String?): Array<String> {
        return SampleTypes.Cholestrol.CHOLESTROL_TYPES
    }

    override fun getMeasurementConfig(tracker: Tracker, context: Context): MeasurementConfig {
        return MeasurementConfig(listOf("cholesterol"), null, "cholesterol")
    }

    /**
     * When the base formatter returns null or empty text, the value is formatted with the
     * tracker's "total" data type instead.
     */
    override fun getYAxisFormattedValue(tracker: Tracker, typeEnum: String?, value: Float): String {
        val formatted = super.getYAxisFormattedValue(tracker, typeEnum, value)
        return if (TextUtils.isEmpty(formatted)) {
            tracker.getDataType<DataType>("total").getFormattedValue(value)
        } else {
            formatted
        }
    }
}
