/*
 * A target section for a tracker viewer that shows either a set-target prompt or one line per
 * configured target. setTarget keeps only targets that have a value, shows the prompt or the
 * details depending on isPresent, and orders the targets by where their type sits in the tracker's
 * measurement config. It then formats each one through its data type's value and unit text into a
 * string resource. Both views share one edit listener.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.inflate

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.TrackerSettings
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.getUnitText
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.getValueText

class TrackerViewerTargetView : ConstraintLayout {
    val setTarget: TextView
    val editButton: ImageView
    val details: TextView

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        context.inflate(R.layout.view_tracker_viewer_target, this, true, false)

        setTarget = findViewById(R.id.view_tracker_viewer_target_set_target)
        editButton = findViewById(R.id.view_tracker_viewer_target_edit_button)
        details = findViewById(R.id.view_tracker_viewer_target_details)
    }

    fun setOnEditClickListener(listener: View.OnClickListener?) {
        editButton.setOnClickListener(listener)
        setTarget.setOnClickListener(listener)
    }

    fun setTarget(tracker: Tracker, settings: TrackerSettings?) {
        // Targets with a null value are dropped, and a null settings or targets list becomes an
        // empty list.
        val targets = settings?.targets?.filter { it.value != null } ?: emptyList()
        val measurementConfig = tracker.infoProvider.getMeasurementConfig(tracker, context)

        setTarget.applyVisibility(!isPresent(targets), null)
        details.applyVisibility(isPresent(targets), null)

        // Targets follow the order of the tracker's measurement types
        val lines = targets
                .sortedBy { measurementConfig.measurementTypes.indexOf(it.type) }
                .map {
                    // Sorting ran first; a type missing from measurementTypes gets index -1 and so
                    // comes first, while sortedBy is stable, so targets with equal index keep
                    // their original order.
                    val dataType = tracker.getDataType<DataType>(it.type)
                    // The !! cannot fail because null values were filtered out above.
                    val valueText = dataType.getValueText(it.value!!)
                    val unitText = dataType.getUnitText()

                    // The format string receives the type's name, value text and unit text, in
                    // that order.
                    context.getString(R.string.module_tracking_viewer_target_measurement, dataType.mName, valueText, unitText)
                }

        // With no targets the details text becomes an empty string.
        details.text = lines.joinToString("\n")
    }
}
