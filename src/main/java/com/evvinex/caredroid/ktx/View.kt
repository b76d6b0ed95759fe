/*
 * View helpers set visibility, read a solid background colour, build snackbars, fill TextViews
 * from text or a resource, and fake a press. applyText hides the view when it has neither usable
 * text nor a resource. A simulated touch dispatches a down event, then cancels it half a second
 * later.
 */
package com.evvinex.caredroid.ktx

import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/**
 * Returns null when the background is not a ColorDrawable, such as a gradient or no background;
 * backgroundColor then throws.
 */
internal fun View.colorDrawable() = background as? ColorDrawable

// throws
internal val View.backgroundColor: Int
    get() = colorDrawable()?.color ?: throw IllegalStateException("Unable to obtain colour from Color Drawable")

internal fun View.hide() {
    this.visibility = View.GONE
}

internal fun View.isVisibile(): Boolean {
    return this.visibility == View.VISIBLE
}

internal fun View.show() {
    this.visibility = View.VISIBLE
}

internal fun View.setInvisible() {
    this.visibility = View.INVISIBLE
}

internal fun View.applyVisibility(isVisible: Boolean, onVisible: (() -> Unit)? = null) {
    if (isVisible) show() else hide()
    if (isVisible) onVisible?.invoke()
}

/**
 * message takes priority; with no message and the default resId 0, getString(0) throws
 * Resources.NotFoundException.
 */
internal fun View.attachSnackbar(@StringRes resId: Int = 0, message: String? = null, duration: Int = Snackbar.LENGTH_LONG) =
    Snackbar.make(this, message ?: resources.getString(resId), duration)

fun applyText(
        view: TextView?,
        text: String? = null,
        @StringRes textRes: Int = 0)
{
    when {
        // Blank text such as "  " falls back to textRes; non-blank text is trimmed, so " Hi "
        // shows "Hi".
        text == null || text.isBlank() -> {
            if (textRes != 0) {
                view?.show()
                view?.setText(textRes)
            } else {
                view?.hide()
            }
        }
        else -> {
            view?.show()
            view?.setText(text?.trim())
        }
    }
}

fun TextView?.applyText(text: String?) = applyText(this, text)

fun TextView?.applyText(@StringRes text: Int) = applyText(this, textRes = text)

fun View.simulateTouch() {
    val downTime = SystemClock.uptimeMillis()
    dispatchTouchEvent(
            MotionEvent.obtain(downTime, downTime + 100L,
                    MotionEvent.ACTION_DOWN, x, y, 0))
    // ACTION_CANCEL ends the gesture instead of ACTION_UP, so the press state shows but no click
    // is performed.
    postDelayed({
        val upTime = SystemClock.uptimeMillis()
        dispatchTouchEvent(
                MotionEvent.obtain(upTime, upTime,
                        MotionEvent.ACTION_CANCEL, x, y, 0))
    }, 500)
}
