package com.evvinex.caredroid.careapp.amalia.ui

/**
 * Class that gives Android UI elements that don't have their own lifecycle
 * an [AndroidViewLifecycleOwner].
 */
interface AndroidViewLifecycleHandler {
  /**
   * Read-only so holders keep a single owner for the whole life of the view.
   */
  val viewLifecycleOwner: AndroidViewLifecycleOwner
}
