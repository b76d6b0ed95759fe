/*
 * Shows a progress fraction by inflating a layout into itself and moving a percent guideline.
 * Every constructor inflates and looks up the guideline, so setProgress can be called right after
 * construction.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.ktx.inflate

/**
 * Multi-use progress indicator. Progress (from 0 to 1) is accessible through [setProgress]
 */
class ProgressIndicatorView : ConstraintLayout
{

    // Views in the inflated layout that are constrained to this guideline follow its position.
    private val percentGuideline: Guideline

    constructor(context: Context) : super(context)
    {
        // attachToRoot = true adds the inflated children to this view, so the findViewById below
        // finds the guideline.
        this.context.inflate(R.layout.view_progress_indicator, this, attachToRoot = true)
        percentGuideline = findViewById(R.id.view_progress_indicator_percent_guideline)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    {
        this.context.inflate(R.layout.view_progress_indicator, this, attachToRoot = true)
        percentGuideline = findViewById(R.id.view_progress_indicator_percent_guideline)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context,
            attrs, defStyleAttr)
    {
        this.context.inflate(R.layout.view_progress_indicator, this, attachToRoot = true)
        percentGuideline = findViewById(R.id.view_progress_indicator_percent_guideline)
    }

    /**
     * @param progress progress [0;1]
     */
    fun setProgress(progress: Float)
    {
        // The value is passed on as given; for example, 0.25 places the guideline at 25% of the
        // layout along its axis.
        percentGuideline.setGuidelinePercent(progress)
    }

}
