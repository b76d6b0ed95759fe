package com.evvinex.caredroid.careapp.amalia.ui

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.events.lifecycle.LifecycleEventObserver

/**
 * Helper class intended to be used in [AmaliaBackPressDelegator]. Its interceptors are
 * cleared when the observed lifecycle is destroyed.
 */
class AmaliaBackPressInterceptorsCache(lifecycleOwner: LifecycleOwner) : LifecycleEventObserver,
    MutableList<AmaliaBackPressInterceptor> by mutableListOf() {

  /**
   * Registering in init means every instance is tied to its owner's lifecycle from construction,
   * with no separate call to forget.
   */
  init {
    lifecycleOwner.lifecycle.addObserver(this)
  }

  /**
   * Clearing on destroy drops references to destroyed views; a list reused after this starts
   * empty.
   */
  override fun onDestroy(owner: LifecycleOwner) {
    clear()
  }
}
