package com.evvinex.caredroid.ktx

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.annotation.ColorInt

/**
 * The colour of the view's background when it is a plain colour; transparent otherwise.
 */
@ColorInt
fun View.getBackgroundColor(): Int = (background as? ColorDrawable)?.color ?: Color.TRANSPARENT

/**
 * Starts fading the background from [fromColor] to [toColor] over [duration] ms and returns the
 * running animator, so the caller can cancel it.
 */
fun View.animateBackgroundColor(@ColorInt fromColor: Int, @ColorInt toColor: Int, duration: Long): ValueAnimator =
    ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
        this.duration = duration
        addUpdateListener { setBackgroundColor(it.animatedValue as Int) }
        start()
    }
