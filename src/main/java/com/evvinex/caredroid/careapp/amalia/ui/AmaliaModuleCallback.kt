package com.evvinex.caredroid.careapp.amalia.ui

import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Class that marks view with module uri & callback.
 */
interface AmaliaModuleCallback : AmaliaModuleUri {
  /**
   * Mutable so the host can attach the callback after the view is created.
   */
  var moduleCallback: ModuleCallback
  val moduleData: AmaliaModuleData
}
