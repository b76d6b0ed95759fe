/*
 * Smoothly scrolls the ScrollView until the view sits topClearancePx below the window top, as far
 * as the scroll range allows, then focuses the view after focusDelay ms.
 */
package com.evvinex.caredroid.ktx

import android.view.View
import android.widget.ScrollView

internal class ScrollToRunnable(
    private val scrollView: ScrollView,
    private val view: View,
    private val topClearancePx: Int, private val focusDelay: Long
) : Runnable {
    override fun run() {
        val coords = intArrayOf(0, 0)

        view.getLocationInWindow(coords)
        val toScrollBy = coords[1] - topClearancePx
        scrollView.smoothScrollBy(0, toScrollBy)

        view.postDelayed({
            view.requestFocus()
        }, focusDelay)
    }
}
