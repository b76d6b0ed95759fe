/*
 * Pairs a module's Uri with the ModuleCallback that serves it.
 */
package com.evvinex.caredroid.careapp.amalia.ui

import android.net.Uri
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

data class AmaliaModuleData(val uri: Uri, val moduleCallback: ModuleCallback)
