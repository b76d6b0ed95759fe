package com.evvinex.caredroid.careapp.amalia.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

/**
 * Lifecycle owner for Android UI elements that don't have their own lifecycle.
 */
class AndroidViewLifecycleOwner : LifecycleOwner {
  /**
   * Exposed as a plain field so Java callers and the view can drive events on the registry
   * directly.
   */
  @JvmField
  var lifecycleRegistry = LifecycleRegistry(this)

  override fun getLifecycle(): Lifecycle = lifecycleRegistry
}
