package com.evvinex.caredroid.careapp.ui.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.ktx.px
import kotlin.properties.Delegates

/**
 * Detects whether the soft keyboard is displayed on the activity
 *
 * This adapter ensures the height difference check is made only while the lifecycle is not destroyed, to avoid leaks.
 *
 * This works because the soft keyboard shrinks the visible window frame
 */
internal class KeyboardVisibilityListener(
    activity: FragmentActivity,
    viewLifecycleOwner: androidx.lifecycle.LifecycleOwner = activity,
    val visibilityListener: (keyboardShown: Boolean) -> Unit
) :
    DefaultLifecycleObserver {

  override fun onResume(owner: androidx.lifecycle.LifecycleOwner) {
    disable()
    enable()
  }

  /**
   * The layout listener stays attached through pause and is removed only on destroy.
   */
  override fun onDestroy(owner: androidx.lifecycle.LifecycleOwner) {
    disable()
  }

  private val heighDiffThreadhold = (128).px // minimum height difference, in px, that counts as a shown keyboard
  //need a drawing root view on which to listen to changes
  private val decorView: View = activity.window.decorView
  private var visibleScreenRect = Rect()
  //full display height in pixels
  private var fullScreenHeight = 0
  //bottom of the currently visible window frame
  private var visibleScreenHeight = 0
  //height hidden by the keyboard, if any
  var suspectedKeyboardSize = 0

  private val onGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
      decorView.getWindowVisibleDisplayFrame(visibleScreenRect)
      visibleScreenHeight = visibleScreenRect.bottom
      fullScreenHeight = decorView.context.resources.displayMetrics.heightPixels

      //if the difference between heights reaches the threshold, the keyboard is probably displayed
      suspectedKeyboardSize = fullScreenHeight - visibleScreenHeight
      // E.g. a 1920 px display with the visible frame ending at 1200 gives 720, which counts as
      // shown if the threshold is at most 720.
      keyboardShown = (suspectedKeyboardSize >= heighDiffThreadhold)
    }
  }

  fun disable() = decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
  fun enable() = decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)

  /**
   * Notifies only on a change, so repeated layouts in the same state stay silent; nothing fires
   * until the first change from false.
   */
  var keyboardShown: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
    if (oldValue != newValue) {
      visibilityListener.invoke(newValue)
    }
  }

  /**
   * Kept last: addObserver replays past lifecycle events at once, so onResume may call enable()
   * here and needs decorView and the listener already set.
   */
  init {
    viewLifecycleOwner.lifecycle.addObserver(this)
  }
}
