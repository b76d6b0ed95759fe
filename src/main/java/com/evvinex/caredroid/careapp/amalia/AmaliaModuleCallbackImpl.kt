package com.evvinex.caredroid.careapp.amalia

import android.net.Uri

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleData
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Default implementation of [AmaliaModuleCallback]
 *
 * Intended to be used via the class delegation pattern.
 */
class AmaliaModuleCallbackImpl : AmaliaModuleCallback {
    /**
     * Both properties must be set before moduleData is read, or lateinit access throws.
     */
    override lateinit var uri: Uri
    override lateinit var moduleCallback: ModuleCallback
    /**
     * Built afresh on every read from the current uri and moduleCallback.
     */
    override val moduleData: AmaliaModuleData
        get() = AmaliaModuleData(uri, moduleCallback)
}
