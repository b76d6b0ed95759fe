/*
 * Supplies default sync behaviour for implementers that provide a context and a module Uri. The
 * no-argument and name overloads look up a module config and pass its content types to the vararg
 * overload. That overload and the argument overload act only for module Uris, and they also send
 * the person id when the Uri is a people Uri.
 */
package com.evvinex.caredroid.careapp.ui.utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider

/*
 * Define default behaviour when syncing with a given module
 */
interface ModuleSync {
  fun moduleSyncContext(): Context

  fun moduleSyncUri(): Uri

  fun sync() {
    sync(ModulesProvider.getInstance().get(moduleSyncUri()))
  }

  /**
   * An empty name triggers nothing.
   */
  fun sync(moduleName: String) {
    if (!TextUtils.isEmpty(moduleName)) {
      sync(ModulesProvider.getInstance().get(moduleName))
    }
  }

  /**
   * Unlike the vararg form, this passes the argument along with the content type.
   */
  fun sync(contentType: Int, argument: SyncParameters.Argument) {
    if (ModuleUri.isModuleUri(moduleSyncUri())) {
      if (ModuleUri.isPeopleUri(moduleSyncUri())) {
        UiUtils.sync(moduleSyncContext(), ModuleUri.getPersonId(moduleSyncUri()), contentType, argument)
      } else {
        UiUtils.sync(moduleSyncContext(), argument, contentType)
      }
    }
  }

  fun sync(vararg contentTypes: Int) {
    if (ModuleUri.isModuleUri(moduleSyncUri())) {
      if (ModuleUri.isPeopleUri(moduleSyncUri())) {
        UiUtils.sync(moduleSyncContext(), ModuleUri.getPersonId(moduleSyncUri()), *contentTypes.toTypedArray())
      } else {
        UiUtils.syncWithContentType(moduleSyncContext(), *contentTypes.toTypedArray())
      }
    }
  }

  private fun sync(config: ModuleConfig) {
    sync(*config.syncContentTypes.toIntArray())
  }
}
