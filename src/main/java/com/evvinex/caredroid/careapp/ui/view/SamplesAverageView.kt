/*
 * Shows one row per measurement type with its average and its low and high values, or empty rows
 * when there are no samples, under a title that can carry a suffix. Each constructor inflates the
 * layout and looks up the title, the row container and a themed inflater. setSamples clears the
 * container and rebuilds every row through buildMeasurementView, so it can be called again with
 * new data. setTitleSuffix is independent of the rows and can be called in any order.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.model.Measurement
import com.evvinex.caredroid.careapp.model.Sample
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.getUnitText
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.getValueText

class SamplesAverageView : ConstraintLayout {

    /**
     * Looked up after inflation in every constructor; it is the only target of setTitleSuffix.
     */
    private val title: TextView
    /**
     * Holds the generated rows; setSamples clears it before adding rows, so repeated calls replace
     * rows rather than append to them.
     */
    private val measurementsContainer: LinearLayout
    /**
     * Obtained from CareDroidTheme for the current context and used only to inflate the per-type
     * rows, while the view's own layout is inflated through context.inflate.
     */
    private val inflater: LayoutInflater

    constructor(context: Context) : super(context) {
        // The layout is attached to this view first, because the findViewById calls below only
        // find children after inflation.
        context.inflate(R.layout.view_samples_average, this, true)
        measurementsContainer = findViewById(R.id.view_samples_average_measurements_container)
        title = findViewById(R.id.view_samples_average_title)
        inflater = CareDroidTheme.from(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.inflate(R.layout.view_samples_average, this, true)
        measurementsContainer = findViewById(R.id.view_samples_average_measurements_container)
        title = findViewById(R.id.view_samples_average_title)
        inflater = CareDroidTheme.from(getContext())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        context.inflate(R.layout.view_samples_average, this, true)
        measurementsContainer = findViewById(R.id.view_samples_average_measurements_container)
        title = findViewById(R.id.view_samples_average_title)
        inflater = CareDroidTheme.from(getContext())
    }

    /**
     * Builds a detached row for one data type of the tracker; the caller adds it to the container.
     * Average, low and high default to null, which is how setSamples builds placeholder rows when
     * there are no samples. Each value is turned into text by the data type's getValueText and
     * combined with its name and unit text through string resources.
     */
    private fun buildMeasurementView(tracker: Tracker, type: String, avg: Float? = null, low: Float? = null, high: Float? = null): View {
        // attachToRoot is false so the container's layout params are applied without adding the
        // row; adding is left to setSamples.
        val view = inflater.inflate(R.layout.view_samples_average_measurement, measurementsContainer, false)
        val txtAverage: TextView = view.findViewById(R.id.view_samples_average)
        val txtLowHigh: TextView = view.findViewById(R.id.view_samples_low_high)

        val subMeasurementType = tracker.getDataType<DataType>(type)
        val unit = subMeasurementType.mUnit
        val avgText = subMeasurementType.getValueText(avg)
        val unitText = subMeasurementType.getUnitText()

        txtAverage.text = context.getString(R.string.module_tracking_viewer_average_measurement, subMeasurementType.mName, avgText, unitText)
        // Low and high share one unit text, so a row reads as a single range in that data type's
        // unit.
        txtLowHigh.text = context.getString(R.string.module_tracking_viewer_low_high_measurement, subMeasurementType.getValueText(low), subMeasurementType.getValueText(high), unitText)
        return view
    }

    @SuppressLint("SetTextI18n")
    fun setSamples(tracker: Tracker, samples: List<Sample>) {
        measurementsContainer.removeAllViews()

        // With no samples, one row is still built for each sub-type of each configured measurement
        // type, all without values, so the list of types stays visible.
        if (samples.isEmpty()) {
            val infoProvider = tracker.getInfoProvider()
            val measurementConfig = infoProvider.getMeasurementConfig(tracker, context)
            val measurementTypes = measurementConfig.measurementTypes
            measurementTypes.forEach { measurementType ->
                tracker.getInfoProvider().getSubMeasurementTypesOrDefault(measurementType).forEach { subMeasurementType ->
                    val view = buildMeasurementView(tracker, subMeasurementType)
                    measurementsContainer.addView(view)
                }
            }
        } else {
            // Measurements from all samples are pooled and grouped by type; groupBy keeps types in
            // order of first appearance, which sets the row order. For values 120, 130 and 140 of
            // one type the row shows average 130, low 120 and high 140.
            samples.asSequence()
                .map(Sample::getMeasurements)
                .flatten()
                .groupBy(Measurement::getType)
                .map { (measurementType, measurements) -> measurementType to measurements.map { it.value.toFloat() } }
                .forEach { (measurementType, values) ->
                    val avg = values.average().toFloat()
                    // Each group built by groupBy holds at least one measurement, so minOrNull and
                    // maxOrNull return a value here.
                    val min = values.minOrNull()!!
                    val max = values.maxOrNull()!!
                    val view = buildMeasurementView(tracker, measurementType, avg, min, max)
                    measurementsContainer.addView(view)
                }
        }
    }

    fun setTitleSuffix(suffix: String?) {
        if (suffix.isPresent()) {
            title.text = context.getString(R.string.view_samples_average_title_with_suffix, suffix)
        } else {
            title.text = context.getString(R.string.view_samples_average_title)
        }
    }
}
