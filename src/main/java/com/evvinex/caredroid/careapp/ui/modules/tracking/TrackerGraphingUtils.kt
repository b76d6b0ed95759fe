/*
 * Builds MPAndroidChart line data for one tracker from its samples. The tracker's info provider
 * supplies the measurement config, the sub-types, and the float value for each measurement.
 * prepareGraphInfo picks which measurement type to graph. createGraphInfo turns the samples into
 * per-sub-type entry series. prepareDataset sorts, colors and styles those series into
 * LineDataSets. produceLineData is the entry point, and firstTimeStamp and
 * requestedMeasurementType should be set before calling it.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface

import com.evvinex.caredroid.ktx.getFont
import com.evvinex.caredroid.ktx.isNotPresent

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.ContextHolder
import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.GraphInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.MeasurementSet
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.Parameters
import com.evvinex.caredroid.careapp.ui.modules.tracking.trackers.PreparedGraphInfo
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DurationDataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ScaleDataType
import com.evvinex.caredroid.careapp.utils.StringExt
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.EntryXComparator

import java.util.ArrayList
import java.util.Collections

class TrackerGraphingUtils(val parameters: Parameters,
                           val tracker: Tracker,
                           val samples: List<Sample>,
                           val trackerSettings: TrackerSettings?,
                           val appContext: Context) {

    /**
     * Baseline subtracted from sample millis to form chart x values; left at 0, x is the raw epoch
     * millis.
     */
    var firstTimeStamp: Long = 0
    private val defaultMeasurementType: String
    private val measurementConfig: MeasurementConfig

    private val measurementTypes: List<String>

    /**
     * When non-null, disables the automatic pick of the first measurement type that has data, so
     * this type is graphed instead.
     */
    var requestedMeasurementType: String? = null
    /**
     * Written only when prepareGraphInfo auto-picks a type with data; otherwise it keeps its
     * previous value.
     */
    var selectedMeasurementTypeIndex: Int = 0

    /**
     * The config is fetched once here, so changes to the tracker afterwards are not seen by this
     * instance.
     */
    init {
        measurementConfig = tracker.infoProvider.getMeasurementConfig(tracker, appContext)
        defaultMeasurementType = measurementConfig.defaultMeasurementType
        measurementTypes = measurementConfig.measurementTypes
    }

    /**
     * Style for measurement series; isTracker only toggles the area fill, and the single caller
     * passes false.
     */
    private fun applyStyleToLineDataSet(set: LineDataSet, isTracker: Boolean) {
        set.disableDashedLine()
        set.lineWidth = 2f
        set.setDrawFilled(isTracker)
        set.fillAlpha = 64

        set.circleRadius = 4f
        set.setDrawCircleHole(false)
        set.setCircleColorHole(Color.WHITE)
        set.valueTextSize = 15f
        set.setValueTypeface(CHART_TYPE_FACE)

        val values = CareDroidTheme.getInstance()

        set.setValueTextColor(values.getColorAccent())
        set.setDrawValues(parameters.mGraphShowValues)
        set.setDrawHighlightIndicators(false)

        // The whole-number formatter is installed only when values are actually drawn.
        if (parameters.mGraphShowValues)
            set.valueFormatter = VALUE_FORMATTER
    }

    /**
     * Target lines are dashed (20 on, 10 off) without circles, values or highlighting.
     */
    private fun applyTargetStyleToLineDataSet(aSet: LineDataSet) = with(aSet) {
        lineWidth = 2f
        enableDashedLine(20f, 10f, 0f)
        setDrawCircles(false)
        setDrawCircleHole(false)
        setDrawValues(false)
        isHighlightEnabled = false
    }

    /**
     * Creates one labelled series per requested sub-type, then adds an entry for every sample
     * whose value for that sub-type is a number.
     */
    private fun createGraphInfo(vararg measurementTypes: String): GraphInfo {
        val result = GraphInfo()

        //Measurement types and labels
        for (graphedMeasurementType in measurementTypes) {
            val dataType = tracker.getDataType<DataType>(graphedMeasurementType)
            val label: String

            // Scale and duration types, and types without a unit, are labelled by name only;
            // otherwise the unit is appended, e.g. name "Weight" with unit "kg" gives "Weight,
            // kg".
            if (dataType is ScaleDataType || dataType is DurationDataType)
                label = dataType.getName()
            else if (dataType.unit.isNotPresent())
                label = dataType.getName()
            else
                label = dataType.getName() + ", " + dataType.unit


            result.series[graphedMeasurementType] = MeasurementSet(label)
        }

        //Load measurement values
        for (i in samples.indices.reversed()) {
            val sample = samples[i]

            val sampleMillis = sample.millis

            for (graphedMeasurementType in measurementTypes) {
                val measurement = sample.getMeasurement(graphedMeasurementType)

                val entryValue = getValueForMeasurement(measurement, sample.getDataType(graphedMeasurementType))

                // A NaN from the info provider marks a missing or unplottable value, and no point
                // is added for it.
                if (entryValue.isNaN()) {
                    continue
                }

                // The Measurement is kept as the entry's data so it stays reachable from the chart
                // entry.
                val entry = Entry(toEntryX(sampleMillis), entryValue, measurement)
                result.series.getValue(graphedMeasurementType).yValues.add(entry)
            }
        }

        return result
    }

    private fun getValueForMeasurement(measurement: Measurement?, type: DataType): Float {
        return tracker.infoProvider.getValueForMeasurement(measurement, type)
    }

    private fun prepareChartLineData(info: PreparedGraphInfo): LineData {
        val chartData = LineData()

        for (dataSet in info.series) {
            chartData.addDataSet(dataSet as ILineDataSet)
        }

        return chartData
    }

    /**
     * Each series yields up to two LineDataSets, one for the measured values and one for the
     * target values; any with no entries are left out.
     */
    private fun prepareDataset(info: GraphInfo): PreparedGraphInfo {
        val dataSets = ArrayList<DataSet<*>>()
        var curColor = 0

        for (s in info.series.values) {
            // Series of the actual measurement
            val yValues = s.yValues
            // The chart expects entries in ascending x order, which the reversed loop in
            // createGraphInfo does not guarantee.
            Collections.sort(yValues, EntryXComparator())

            val lineDataSet = LineDataSet(yValues, s.name)

            val registry = TrackingRegistry.getInstance()

            // The color index advances for every series, even one dropped below for being empty,
            // so colors stay tied to series position.
            val color = registry.getGraphColor(curColor++)


            lineDataSet.setColor(color)
            lineDataSet.setFillColor(color)
            lineDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT)

            lineDataSet.setCircleColor(color)

            if (lineDataSet.entryCount != 0) {
                applyStyleToLineDataSet(lineDataSet, false)
                dataSets.add(lineDataSet)
            }


            // Series of the target measurement
            val yValuesTarget = s.yValuesTarget
            Collections.sort(yValuesTarget, EntryXComparator())

            val lineDataSetTarget = LineDataSet(yValuesTarget, null)

            val registry2 = TrackingRegistry.getInstance()

            val targetColor = registry2.targetColor

            if (lineDataSetTarget.entryCount != 0) {
                applyTargetStyleToLineDataSet(lineDataSetTarget)
                dataSets.add(lineDataSetTarget)
            }

            // Target series use the registry's target color
            lineDataSetTarget.color = targetColor
        }

        return PreparedGraphInfo(dataSets)
    }

    private fun toEntryX(millis: Long): Float {
        return (millis - firstTimeStamp).toFloat()
    }

    /**
     * Tries each configured type in order and returns the first whose sub-types have any entry,
     * e.g. types [A, B] where only B has samples gives index 1 and B's graph. If nothing matches,
     * or a type was requested, it graphs the requested type or the default.
     */
    fun prepareGraphInfo(): PreparedGraphInfo {
        for (i in 0..measurementConfig.measurementTypes.size - 1) {
            val measurementType = measurementConfig.measurementTypes[i]
            val subMeasurementTypes = tracker.infoProvider.getSubMeasurementTypesOrDefault(measurementType)

            val info = createGraphInfo(*subMeasurementTypes)
            for (s in info.series.values) {
                val yValues = s.yValues
                if (!yValues.isEmpty() && requestedMeasurementType == null) {
                    selectedMeasurementTypeIndex = i
                    return prepareDataset(info)
                }
            }
        }

        // Reached when no type had data or a type was requested; an empty dataset can result.
        val subMeasurementTypes = tracker.infoProvider.getSubMeasurementTypesOrDefault(requestedMeasurementType ?: defaultMeasurementType)

        return prepareDataset(createGraphInfo(*subMeasurementTypes))
    }

    fun produceLineData(): LineData {
        return prepareChartLineData(prepareGraphInfo())
    }

    companion object {

        /**
         * Loaded once when the companion object is first used, from the application context.
         */
        val CHART_TYPE_FACE: Typeface = ContextHolder.application.getFont(0)

        /**
         * Whole values such as 72.0 pass their string "72.0" through StringExt.trimZeros, while
         * fractional values such as 72.5 print as "72.5".
         */
        val VALUE_FORMATTER: IValueFormatter = IValueFormatter { value, entry, dataSetIndex, viewPortHandler -> if (value == Math.round(value).toFloat()) StringExt.trimZeros(value.toString()) else value.toString() }
    }

}
