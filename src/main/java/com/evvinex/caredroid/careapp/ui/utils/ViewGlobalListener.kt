/*
 * Intercepts touch events dispatched to the activity window, tells the listeners whether each one
 * fell inside or outside the victim view's visible bounds, then forwards it to the wrapped
 * callback. It only sees events after enable() makes it the window callback; disable() restores
 * the callback captured at construction.
 */
package com.evvinex.caredroid.careapp.ui.utils

import android.annotation.SuppressLint
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.appcompat.view.WindowCallbackWrapper
import com.evvinex.caredroid.careapp.utils.activity

/**
 * Wraps the window callback of the victim view's activity to know whether a touch on the window
 * occurred inside or outside the victim view
 */
@SuppressLint("RestrictedApi")
class ViewGlobalListener(private val victimView: View,
                         private val touchOutsideListener: (victim: View) -> Unit = {},
                         private val touchInsideListener: (victim: View) -> Unit = {}) :
    WindowCallbackWrapper(victimView.activity().window.callback) {
  companion object {
    val TAG: String = ViewGlobalListener::class.java.simpleName
  }

  private var victimViewRect: Rect = Rect()
  private var window: Window = victimView.activity().window
  private var previousWindowCallback: Window.Callback = window.callback

  fun enable() {
    window.callback = this
  }

  fun disable() {
    window.callback = previousWindowCallback
  }

  override fun dispatchTouchEvent(event: MotionEvent): Boolean {
    victimView.getGlobalVisibleRect(victimViewRect)
    // Compares the raw touch coordinates against the view's global visible rect. For example, with
    // a rect of (0,100)-(200,300), a touch at (50,350) is outside and fires touchOutsideListener.
    if (!victimViewRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
      touchOutsideListener.invoke(victimView)
    } else {
      touchInsideListener.invoke(victimView)
    }
    return super.dispatchTouchEvent(event)
  }
}
