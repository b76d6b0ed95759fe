package com.evvinex.caredroid.careapp.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

/**
 * Pager that pages itself on a timer and swallows all touches.
 */
class CarouselContainerViewExtViewGroup : HorizontalPagerViewGroup {
	constructor(context: Context) : super(context)
	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

	companion object {
		val TAG: String = CarouselContainerViewExtViewGroup::class.java.simpleName
	}

	private val mAutoScrollHandler = Handler(Looper.getMainLooper())

	private val mAutoScrollRunnable = Runnable { this.scrollAndRepeat() }

	override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
		return false
	}

	/**
	 * Returning true without dispatching keeps touches away from the children, so cards cannot be
	 * swiped or tapped.
	 */
	override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
		return true
	}

	/**
	 * Switches to the next card after a short period of
	 * time, only if we are attached to a window
	 */
	internal fun scrollAndRepeat() {
		// Once detached, no new post happens, so the loop stops by itself.
		if (this.isAttachedToWindow) {

			// Scroll bundles
			val time = DateTimeFormat.forPattern("HH:mm:ss").print(LocalTime.now())
			// Wraps to the first card after the last, e.g. with 3 cards it goes 0, 1, 2, 0.
			this@CarouselContainerViewExtViewGroup.setCurrentScreen(if (this@CarouselContainerViewExtViewGroup.currentScreen + 1 < this@CarouselContainerViewExtViewGroup.childCount) this@CarouselContainerViewExtViewGroup.currentScreen + 1 else 0, true)

			// Send delayed message
			this.mAutoScrollHandler.postDelayed(this.mAutoScrollRunnable, SCROLLDELAY)
		}
	}

	/**
	 * Allows to enable or disable the automatic scroll
	 *
	 * @param enable If true, enable the auto scroll, disable it otherwise
	 */
	fun toggleAutoScroll(enable: Boolean) {
		// Always remove any existing scheduled tasks
		this.mAutoScrollHandler.removeCallbacks(this.mAutoScrollRunnable)

		// If requesting to re-enable it
		if (enable) {
			// Removing callbacks first means repeated enabling never runs two loops at once.
			this.mAutoScrollHandler.postDelayed(this.mAutoScrollRunnable, SCROLLDELAY)
		}
	}
}
