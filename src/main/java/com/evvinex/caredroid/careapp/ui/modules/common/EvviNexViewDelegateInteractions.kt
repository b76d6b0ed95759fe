/*
 * Lets view delegates navigate by passing a target Uri straight to their moduleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.common

import android.net.Uri

import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

interface EvviNexViewDelegateInteractions {
    val uri: Uri
    val moduleCallback: ModuleCallback

    fun navigateTo(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }
}
