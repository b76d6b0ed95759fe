/*
 * Shows the current and best streak as numbers with bars whose lengths come from two guidelines,
 * plus a refresh button with a loading state. The constructors inflate the layout, take a
 * ConstraintSet snapshot of it and look up the child views. setStreak reapplies that snapshot
 * inside a delayed transition and then sets the visibilities and guideline percents, so changes
 * animate from the previous state. showRefreshButton controls the refresh button and its progress
 * bar and works independently of setStreak.
 */
package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.transition.TransitionManager

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.inflate
import com.evvinex.caredroid.ktx.setInvisible
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.careapp.model.Streak

import kotlin.math.ln
import kotlin.math.min

/**
 * Guideline percent used for an empty bar and as the lower end of normalize.
 */
const val ZERO_GUIDELINE = 0.11F

/**
 * Displays the current and best adherence streak stats
 */
class StreakStatsView : ConstraintLayout {

    /**
     * Cloned from the freshly inflated layout, so applying it later returns the constraints to
     * their inflated form before setStreak adjusts them.
     */
    private val constraintSet: ConstraintSet

    private val activeGuideline: Guideline
    private val activeValue: TextView
    private val activeProgress: ImageView
    @Suppress("unused")
    private val activeGroup: Group
    private val bestGuideline: Guideline
    private val bestValue: TextView
    private val bestTitle: TextView
    private val bestProgress: ImageView
    private val bestGroup: Group
    private val refresh: TextView
    private val refreshProgress: ProgressBar

    constructor(context: Context) : super(context) {
        context.inflate(R.layout.view_streak_stats, this, true)
        constraintSet = ConstraintSet()
        // The clone must come after inflation; before it the layout has no children to copy
        // constraints from.
        constraintSet.clone(this)
        activeGuideline = findViewById(R.id.view_streak_stats_active_guideline)
        activeValue = findViewById(R.id.view_streak_stats_active_value)
        activeProgress = findViewById(R.id.view_streak_stats_active_progress_bar)
        activeGroup = findViewById(R.id.view_streak_stats_best_group)
        bestGuideline = findViewById(R.id.view_streak_stats_best_guideline)
        bestValue = findViewById(R.id.view_streak_stats_best_value)
        bestTitle = findViewById(R.id.view_streak_stats_best_title)
        bestProgress = findViewById(R.id.view_streak_stats_best_progress_bar)
        bestGroup = findViewById(R.id.view_streak_stats_best_group)
        refresh = findViewById(R.id.view_streak_stats_refresh)
        refreshProgress = findViewById(R.id.view_streak_stats_refresh_progress)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        context.inflate(R.layout.view_streak_stats, this, true)
        constraintSet = ConstraintSet()
        constraintSet.clone(this)
        activeGuideline = findViewById(R.id.view_streak_stats_active_guideline)
        activeValue = findViewById(R.id.view_streak_stats_active_value)
        activeProgress = findViewById(R.id.view_streak_stats_active_progress_bar)
        activeGroup = findViewById(R.id.view_streak_stats_best_group)
        bestGuideline = findViewById(R.id.view_streak_stats_best_guideline)
        bestValue = findViewById(R.id.view_streak_stats_best_value)
        bestTitle = findViewById(R.id.view_streak_stats_best_title)
        bestProgress = findViewById(R.id.view_streak_stats_best_progress_bar)
        bestGroup = findViewById(R.id.view_streak_stats_best_group)
        refresh = findViewById(R.id.view_streak_stats_refresh)
        refreshProgress = findViewById(R.id.view_streak_stats_refresh_progress)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        context.inflate(R.layout.view_streak_stats, this, true)
        constraintSet = ConstraintSet()
        constraintSet.clone(this)
        activeGuideline = findViewById(R.id.view_streak_stats_active_guideline)
        activeValue = findViewById(R.id.view_streak_stats_active_value)
        activeProgress = findViewById(R.id.view_streak_stats_active_progress_bar)
        activeGroup = findViewById(R.id.view_streak_stats_best_group)
        bestGuideline = findViewById(R.id.view_streak_stats_best_guideline)
        bestValue = findViewById(R.id.view_streak_stats_best_value)
        bestTitle = findViewById(R.id.view_streak_stats_best_title)
        bestProgress = findViewById(R.id.view_streak_stats_best_progress_bar)
        bestGroup = findViewById(R.id.view_streak_stats_best_group)
        refresh = findViewById(R.id.view_streak_stats_refresh)
        refreshProgress = findViewById(R.id.view_streak_stats_refresh_progress)
    }

    /**
     * Sets the onClickListener of the refresh button
     */
    fun setOnRefreshClickListener(listener: View.OnClickListener) {
        refresh.setOnClickListener(listener)
    }

    /**
     * Updates the visual representation of a streak stats model
     */
    fun setStreak(streak: Streak) {
        Log.d(getTagId(), streak.toString())

        // An expired current streak counts as 0 for both the shown number and the bar lengths
        // below.
        val currentStreak = if (streak.isCurrentExpired()) 0 else streak.current
        activeValue.text = currentStreak.toString()
        bestValue.text = streak.best.toString()

        // Started before applyTo and the guideline changes so that all of them animate together.
        TransitionManager.beginDelayedTransition(this)
        constraintSet.applyTo(this)

        // applyTo also returns every view to its inflated visibility, so the visibilities are set after it.
        bestProgress.applyVisibility(streak.best != 0)
        bestGroup.applyVisibility(streak.best != 0)

        activeProgress.applyVisibility(currentStreak != 0)

        // Three cases: both streaks zero gives two minimal bars; a current streak above the best
        // fills the active bar and scales the best bar against it; otherwise the best bar is full
        // and the active bar is scaled against it.
        when {
            currentStreak == 0 && streak.best == 0 -> {
                activeGuideline.setGuidelinePercent(ZERO_GUIDELINE)
                bestGuideline.setGuidelinePercent(ZERO_GUIDELINE)
                bestTitle.setText(R.string.module_adherence_streak_best)
            }
            currentStreak > streak.best -> {
                if (streak.best == 0) {
                    // With no best streak the active bar grows logarithmically: current 5 gives
                    // log10(6) ≈ 0.78, and from current 9 on it is capped at 1.0.
                    activeGuideline.setGuidelinePercent(min((ln(currentStreak + 1.0) / ln(10.0)).toFloat(), 1.0f))
                    // The best streak is 0 here, so this is normalize(0) = 0.11.
                    bestGuideline.setGuidelinePercent(normalize(streak.best / currentStreak.toFloat()))
                } else {
                    // Example: current 10 and best 4 give a full active bar and a best bar of
                    // normalize(0.4) = 0.11 + 0.4 × 0.89 ≈ 0.47.
                    activeGuideline.setGuidelinePercent(1.0f)
                    bestGuideline.setGuidelinePercent(normalize(streak.best / currentStreak.toFloat()))
                }
                // The current streak has passed the best, so the stored best is labelled as the
                // previous best.
                bestTitle.setText(R.string.module_adherence_streak_previous_best)
            }
            // Reached only when the best streak is above 0, because both-zero is handled first, so
            // the division is by a non-zero value. Example: current 4 and best 8 give
            // normalize(0.5) ≈ 0.56; current 0 and best 5 give 0.11.
            currentStreak <= streak.best -> {
                bestGuideline.setGuidelinePercent(1.0f)
                activeGuideline.setGuidelinePercent(normalize(currentStreak / streak.best.toFloat()))
                bestTitle.setText(R.string.module_adherence_streak_best)
            }
        }
    }

    /**
     * Linearly scales input between [0, 1] to [0.11, 1]
     */
    private fun normalize(value: Float): Float {
        // Computed in Double and returned as Float; 0 maps to 0.11, 0.5 to 0.555 and 1 to 1.0.
        return (ZERO_GUIDELINE + value * (1.0 - ZERO_GUIDELINE)).toFloat()
    }

    /**
     * Enumeration used to set the state of the refresh button
     */
    enum class RefreshState {
        /**
         * SHOW shows the button, HIDE hides the button and the progress bar, and LOADING shows the
         * progress bar in place of the button.
         */
        SHOW, HIDE, LOADING
    }

    /**
     * Shows or hides the refresh button and progress bar following the given state
     */
    fun showRefreshButton(state: RefreshState) {
        when (state) {
            RefreshState.SHOW -> {
                refreshProgress.hide()
                refresh.show()
            }
            RefreshState.HIDE -> {
                refreshProgress.hide()
                refresh.hide()
            }
            RefreshState.LOADING -> {
                // Marked invisible rather than hidden, following the ktx helper names, so the
                // button's slot is set differently from the HIDE case.
                refresh.setInvisible()
                refreshProgress.show()
            }
        }
        // These calls run after the when block, so for every state they set the final visibility
        // from the state alone: the button only for SHOW and the progress bar only for LOADING.
        refresh.applyVisibility(state == RefreshState.SHOW)
        refreshProgress.applyVisibility(state == RefreshState.LOADING)
    }
}
