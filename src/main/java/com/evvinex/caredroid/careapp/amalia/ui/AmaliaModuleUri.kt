package com.evvinex.caredroid.careapp.amalia.ui

import android.net.Uri

/**
 * Class that marks view with module uri.
 */
interface AmaliaModuleUri {
  /**
   * Mutable so the module uri can be assigned after the view is built.
   */
  var uri: Uri
}
