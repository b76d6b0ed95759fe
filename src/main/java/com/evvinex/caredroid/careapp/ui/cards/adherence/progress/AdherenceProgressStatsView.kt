package com.evvinex.caredroid.careapp.ui.cards.adherence.progress

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.evvinex.caredroid.careapp.R
import kotlin.math.roundToInt

/**
 * The week's adherence: share of the doses due so far that were taken, as text and as a bar, and
 * how many were missed today.
 */
class AdherenceProgressStatsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val description = TextView(context)
    private val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private val missed = TextView(context)

    init {
        orientation = VERTICAL
        progressBar.max = 100
        addView(description)
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(missed)
    }

    fun updateView(viewModel: AdherenceProgressCardViewModel) {
        val counts = viewModel.weekDosesUntilNowCount
        if (!viewModel.medicationsAvailable || counts.mDosesTotal <= 0) {
            description.text = context.getString(R.string.adherence_progress_card_description_empty)
            progressBar.visibility = View.GONE
            missed.visibility = View.GONE
            return
        }
        // mPercentTaken is set for a non-empty count (0..100)
        val percent = counts.mPercentTaken.roundToInt()
        description.text = context.getString(R.string.adherence_progress_card_description, "$percent%")
        progressBar.visibility = View.VISIBLE
        progressBar.progress = percent
        when (viewModel.dayDosesMissed) {
            0 -> missed.visibility = View.GONE
            1 -> {
                missed.visibility = View.VISIBLE
                missed.text = context.getString(R.string.adherence_progress_card_single_dose_missed_today)
            }
            else -> {
                missed.visibility = View.VISIBLE
                missed.text = context.getString(R.string.adherence_progress_card_doses_missed_today, viewModel.dayDosesMissed.toString())
            }
        }
    }
}
